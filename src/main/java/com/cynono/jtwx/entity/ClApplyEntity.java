/*
 * Consumable request row from the server plus one local counter. Whether outTime and confirmTime
 * are set tells how far the request has moved, and realityNum is read alongside outTime.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * 耗材申领：未出库无 outTime，已出库有 outTime 和 realityNum，已确认有 confirmTime
 */
public class ClApplyEntity implements Serializable {

    public int id;
    public int orderId;
    public int storeId;
    public int consumableId;
    public String consumableName;
    public int applyNum;
    public int realityNum;
    public double consumablePrice;
    public double consumableSupplyPrice;
    public String consumableUnit;
    public String consumableConfig1Name;
    public String consumableConfig2Name;
    public String consumableConfig3Name;
    public String consumableConfig4Name;
    public String outTime;
    public String confirmTime;
    /**
     * 本地数量（使用量），不来自接口
     */
    public int count;
}
