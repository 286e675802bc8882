/*
 * Pairs a bound area id with the nested HouseEntity record for that area.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * 已绑定的小区
 */
public class BindHouseEntity implements Serializable {

    public int areaId;
    public HouseEntity jdwxArea;
}
