/*
 * Service category entry holding an id, a name and an icon url.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * 服务分类（parentId 0 为一级）
 */
public class FixTypeEntity implements Serializable {

    public int id;
    public String name;
    public String icon;
}
