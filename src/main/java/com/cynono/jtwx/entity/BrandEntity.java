/*
 * Brand tile data: an image url, a name, and skipType, skipUrl and content fields like those on
 * BannerEntity.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * 合作品牌
 */
public class BrandEntity implements Serializable {

    public String sourUrl;
    public String name;
    public int skipType;
    public String skipUrl;
    public String content;
}
