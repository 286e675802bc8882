/*
 * Serializable holder for the fields of a WeChat app-payment request (app id, merchant id, prepay
 * id, package, nonce, timestamp, signature and extra data), all kept as public strings with no
 * validation.
 */
package com.cynono.jtwx.pay.wxapi;

import java.io.Serializable;

public class PayInfo implements Serializable {
    //(应用ID)
    public String appid;
    //(商户号)
    public String partnerid;
    //(预付款ID)
    public String prepayid;
    //(扩展字段：暂填写固定值Sign=WXPay)
    public String packageValue;
    //(随机字符串)
    public String noncestr;
    //(时间戳)
    public String timestamp;
    //(签名)
    public String sign;
    //(商家根据财付通文档填写的数据和签名)
    public String extData;

    /**
     * Lists every field with its value in quotes. A null field prints as null inside the quotes,
     * and the sign value is included as it is.
     */
    @Override
    public String toString() {
        return "PayInfo{" +
                "appid='" + appid + '\'' +
                ", partnerid='" + partnerid + '\'' +
                ", prepayid='" + prepayid + '\'' +
                ", packageValue='" + packageValue + '\'' +
                ", noncestr='" + noncestr + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", sign='" + sign + '\'' +
                ", extData='" + extData + '\'' +
                '}';
    }
}
