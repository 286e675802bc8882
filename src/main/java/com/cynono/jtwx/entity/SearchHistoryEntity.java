/*
 * One search history entry, with its text held in title.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * 搜索历史
 */
public class SearchHistoryEntity implements Serializable {

    public String title;
}
