/*
 * A store's consumable: available stock, the nested consumable details, and two local fields the
 * app sets while building a request.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * 门店耗材；count 是申领数量，storeId 是所选门店（本地）
 */
public class StoreClEntity implements Serializable {

    public int stock;
    public JdwxConsumableVoBean jdwxConsumableVo;
    public int count;
    public int storeId;

    /**
     * Consumable details nested under each stock row.
     */
    public static class JdwxConsumableVoBean implements Serializable {
        public int id;
        public String name;
        public double price;
        public String unit;
        public String consumableConfig1Name;
        public String consumableConfig2Name;
        public String consumableConfig3Name;
        public String consumableConfig4Name;
    }
}
