/*
 * Message entry: id, time, text, read state, and skipType, skipUrl and content fields.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;

/**
 * 消息：userReadStatus 0 未读
 */
public class NoticeEntity implements Serializable {

    public int id;
    public String createTime;
    public String details;
    public int userReadStatus;
    public int skipType;
    public String skipUrl;
    public String content;
}
