/*
 * Local grid or list item. image and content are declared as Object, so readers must check whether
 * they hold an Integer or a String before use.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * 本地的宫格/列表项：image 是图片资源id或图片地址，content 是角标数量、文字或分类
 */
public class CommonTypeEntity implements Serializable {

    public int type;
    public String name;
    public Object image;
    public Object content;

    public CommonTypeEntity(int type, String name, Object image, Object content) {
        this.type = type;
        this.name = name;
        this.image = image;
        this.content = content;
    }
}
