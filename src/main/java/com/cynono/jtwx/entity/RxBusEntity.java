/*
 * Event object for RxBus. UserManager posts type 2 with null data when the area changes.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * RxBus 事件：1 用户信息变了，2 小区变了，3 新的定位
 */
public class RxBusEntity implements Serializable {

    public int type;
    public Object data;

    public RxBusEntity(int type, Object data) {
        this.type = type;
        this.data = data;
    }
}
