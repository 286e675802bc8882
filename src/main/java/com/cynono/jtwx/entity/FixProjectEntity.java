/*
 * Repair item with a name, descriptive content and a price.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * 维修项目
 */
public class FixProjectEntity implements Serializable {

    public String name;
    public String content;
    public double price;
}
