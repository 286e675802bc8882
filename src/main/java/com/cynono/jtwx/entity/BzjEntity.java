/*
 * Deposit record parsed from JSON. getStatusStr turns its status code into display text.
 */
package com.cynono.jtwx.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 保证金记录：status 1 已结算，其他未结算
 */
public class BzjEntity implements Serializable {

    public String orderNo;
    public double orderAmount;
    public double pledgeAmount;
    public String createTime;
    public String updateTime;
    public int status;

    /**
     * serialize = false stops fastjson from writing a statusStr property when this object is
     * turned into JSON.
     */
    @JSONField(serialize = false)
    public String getStatusStr() {
        return status == 1 ? "已结算" : "未结算";
    }
}
