/*
 * Repair order as exchanged with the server. It has flat fields for the problem, address, costs,
 * times and assigned worker, plus a list of consumables used. The area coordinates feed
 * getDistance, which is recomputed from the saved location on each call.
 */
package com.cynono.jtwx.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.cynono.jtwx.location.SortManager;
import com.gclibrary.SpUtils;

import java.io.Serializable;
import java.util.List;

/**
 * 报修订单：type 1 预约，2 快修；id 为 0 是新订单
 */
public class FixOrderEntity implements Serializable {

    public int id;
    public String orderNo;
    public int type;
    public int classify;
    public String classifyName;
    public int status;
    public String questionCon;
    public String questionImgs;
    public String soundUrl;
    public int soundTime;
    public int areaId;
    public String areaAddr;
    /**
     * These coordinates are the far end of the distance measured in getDistance.
     */
    public double areaLatitude;
    public double areaLongitude;
    public double smExpense;
    public double clExpense;
    public double expense;
    public String scheduleTime;
    public String createTime;
    public String submitTime;
    public String fulfilTime;
    public String signInTime;
    public int isComment;
    public int isSh;
    public String userPhone;
    public String workerUserPhone;
    public String workerUserNickname;
    public String workerUserHeadimg;
    public int workMinute;
    public String beforeImgs;
    public String middleImgs;
    public String afterImgs;
    public List<JdwxOrderConsumableVoListBean> jdwxOrderConsumableVoList;

    /**
     * 当前定位（SpUtils）到小区的距离，单位米；不随请求体发送
     */
    @JSONField(serialize = false)
    public double getDistance() {
        // Reads the latest fix that MyLocationListener saved into SpUtils on every call, so the
        // value follows each location update without changing the order itself.
        return new SortManager(SpUtils.getInstance().getLat(), SpUtils.getInstance().getLog(), areaLatitude, areaLongitude).getDistance3();
    }

    /**
     * One consumable line on the order: id, count, sale and supply prices, unit, and up to four
     * config names.
     */
    public static class JdwxOrderConsumableVoListBean implements Serializable {
        public int consumableId;
        public int num;
        public double price;
        public double supplyPrice;
        public String consumableUnit;
        public String consumableConfig1Name;
        public String consumableConfig2Name;
        public String consumableConfig3Name;
        public String consumableConfig4Name;
    }
}
