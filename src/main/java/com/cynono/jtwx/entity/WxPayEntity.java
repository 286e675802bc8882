/*
 * Payment parameters from wxGoPay and wxBuy; @JSONField maps the JSON key package to packageX,
 * since package is a Java keyword.
 */
package com.cynono.jtwx.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class WxPayEntity implements Serializable {

    public String appid;
    public String partnerid;
    public String prepayid;
    @JSONField(name = "package")
    public String packageX;
    public String noncestr;
    public String timestamp;
    public String sign;
}
