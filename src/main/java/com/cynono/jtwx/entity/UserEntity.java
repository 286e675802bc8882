/*
 * Holds a user's profile, balances, order counters and location as public fields. It is the
 * payload type of several ApiUser responses, and it is Serializable.
 */
package com.cynono.jtwx.entity;

import java.io.Serializable;

public class UserEntity implements Serializable {

    public int id;
    public String grade;
    public String nickname;
    public String phone;
    public String headimg;
    public double balance;
    public String lastLoginTime;
    public String userToken;
    public double zycd;
    public double smsd;
    public double pledgeBalance;
    public double totalCz;
    public int endNum;
    public int djsNum;
    public String workCategory;
    public double fwtd;
    public int ywcNum;
    public int newNum;
    public int dfwNum;
    public int isDel;
    public int role;
    public Object params;
    public String createTime;
    public Object createBy;
    public String updateTime;
    public Object updateBy;
    public String promotTime;
    public String promoter;
    public double freezeBalance;
    public Object remark;
    public Object searchValue;
    public Object areaIds;
    public int dzfNum;
    public int status;
    /**
     * Boxed Double, so latitude and longitude stay null when never set, while the primitive double
     * fields default to 0.0.
     */
    public Double latitude;
    public Double longitude;
    public Object code;
}
