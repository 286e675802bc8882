/*
 * Plain data holder for one address, filled and read through public fields.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * 收货地址
 */
public class AddrEntity implements Serializable {

    public String name;
    public String phone;
    public String detail;
}
