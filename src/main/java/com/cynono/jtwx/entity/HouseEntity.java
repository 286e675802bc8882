/*
 * Area record that UserManager stores as JSON and the app lists. The local type field is
 * serialized with it, while getDistance is left out.
 */
package com.cynono.jtwx.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.cynono.jtwx.location.SortManager;
import com.gclibrary.SpUtils;

import java.io.Serializable;

/**
 * 小区；type 只在本地用：-1 分组标题，1 附近可绑定
 */
public class HouseEntity implements Serializable {

    public int id;
    public String name;
    public String addr;
    public double latitude;
    public double longitude;
    public int type;

    /**
     * 当前定位（SpUtils）到小区的距离，单位米；不随请求体发送
     */
    @JSONField(serialize = false)
    public double getDistance() {
        // Recomputed from the last fix saved in SpUtils on every call, so no distance is stored on
        // the object.
        return new SortManager(SpUtils.getInstance().getLat(), SpUtils.getInstance().getLog(), latitude, longitude).getDistance3();
    }
}
