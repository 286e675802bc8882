/*
 * Commission record: order number, amount, remark and creation time.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * 提成记录
 */
public class TcjlEntity implements Serializable {

    public String orderNo;
    public double amount;
    public String remark;
    public String createTime;
}
