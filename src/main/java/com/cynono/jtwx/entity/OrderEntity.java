/*
 * Shop order with prices, delivery address, express tracking and the goods lines bought.
 * getStatusStr maps the status code to a label and is left out of serialized JSON.
 */
package com.cynono.jtwx.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

/**
 * 福利商城订单：status 0 待支付，1 已支付，2 已取消
 */
public class OrderEntity implements Serializable {

    public int id;
    public String orderNo;
    public int status;
    public double payPrice;
    public double totalPrice;
    public String addrName;
    public String addrPhone;
    public String addrDetail;
    /**
     * 下单时提交的购物车行id
     */
    public List<Integer> cartIds;
    public String createTime;
    public String expressCompany;
    public String expressNo;
    public List<JdwxShopOrderGoodsListBean> jdwxShopOrderGoodsList;

    @JSONField(serialize = false)
    public String getStatusStr() {
        switch (status) {
            case 0:
                return "待支付";
            case 1:
                return "已支付";
            case 2:
                return "已取消";
            // Any code other than 0, 1 or 2 shows "-".
            default:
                return "-";
        }
    }

    /**
     * One bought goods line: image, name, quantity and unit price as returned with the order.
     */
    public static class JdwxShopOrderGoodsListBean implements Serializable {
        public String goodsHeadimg;
        public String goodsName;
        public int totalNum;
        public double goodsPrice;
    }
}
