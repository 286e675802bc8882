/*
 * Goods item: id, image, name, price and a local cart count.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * 商品；count 是购物车里的数量（本地）
 */
public class ShopEntity implements Serializable {

    public int id;
    public String headimg;
    public String name;
    public double price;
    public int count;
}
