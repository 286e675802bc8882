package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * 基础配置：1 用户协议，2 隐私政策，3 客服电话，9 快修价格
 */
public class AboutEntity implements Serializable {

    /**
     * The only field read from a config item, whatever its type.
     */
    public String content;
}
