/*
 * Store record with a contact phone, an address and coordinates.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * 门店
 */
public class StoreEntity implements Serializable {

    public int id;
    public String name;
    public String phone;
    public String addr;
    public double latitude;
    public double longitude;
}
