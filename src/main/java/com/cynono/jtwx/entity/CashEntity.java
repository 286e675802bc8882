/*
 * Withdrawal record whose status code drives both a display label and a text color. Both getters
 * are left out of serialized JSON.
 */
package com.cynono.jtwx.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.cynono.jtwx.R;

import java.io.Serializable;

/**
 * 提现记录：status 1 审核中，2 已到账，3 已驳回
 */
public class CashEntity implements Serializable {

    public double amount;
    public String createTime;
    public String updateTime;
    public int status;

    @JSONField(serialize = false)
    public String getStatusStr() {
        switch (status) {
            case 1:
                return "审核中";
            case 2:
                return "已到账";
            case 3:
                return "已驳回";
            default:
                // Unknown codes show "-" instead of a label.
                return "-";
        }
    }

    @JSONField(serialize = false)
    public int getStatusColor() {
        switch (status) {
            case 1:
                return R.color.text_yellow_FF9900;
            case 3:
                return R.color.text_red_FC3C32;
            default:
                return R.color.text_gray_202020;
        }
    }
}
