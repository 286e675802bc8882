package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * 轮播图：skipType 1 链接，2 富文本，3 应用内页面（appFuncType 1 家装，2 软装，3 商城）
 */
public class BannerEntity implements Serializable {

    /**
     * skipType decides which of skipUrl, content or appFuncType is used.
     */
    public String sourUrl;
    public int skipType;
    public String skipUrl;
    public String content;
    public int appFuncType;
}
