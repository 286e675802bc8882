/*
 * Case record: a cover headImg, the imgs string, title and introduce text, and skip fields.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * 家装/软装案例，imgs 为逗号分隔的图片
 */
public class CaseEntity implements Serializable {

    public String headImg;
    public String imgs;
    public String title;
    public String introduce;
    public int skipType;
    public String skipUrl;
    public String content;
}
