/*
 * One cart line as parsed from the server: goods count, unit price, name and image.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * 购物车：id 是商品id，cartId 是购物车行id
 */
public class CartEntity implements Serializable {

    public int id;
    public int cartId;
    public int goodsNum;
    public double price;
    public String name;
    public String headimg;
}
