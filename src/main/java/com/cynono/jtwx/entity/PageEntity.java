/*
 * Generic page wrapper. Only the rows list is mapped, with items typed by T.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 分页数据：data 下的 rows
 */
public class PageEntity<T> implements Serializable {

    public List<T> rows;
}
