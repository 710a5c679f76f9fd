/*
 * Holds a personal user's details as plain String fields. Each field is public and also reachable
 * through a getter and setter that store and return the value unchanged, null included. No
 * constructor is declared, so a new instance starts with every field null. Both subclasses in this
 * document keep other values in userCity and userEmail through these accessors.
 */
package com.ixnetia.sts.models;

import java.io.Serializable;

/**
 * 个人用户传入的信息基类
 */
public class StsUserInfo implements Serializable {
    /**
     * 用户姓名
     */
    public String userName;

    /**
     * 证件类型
     */
    public String cardType;
    /**
     * 证件号
     * @see #cardType
     */
    public String cardNum;
    /**
     * 机构编号
     */
    public String departmentNo;
    /**
     * 证书扩展 2
     */
    public String certExt2;
    /**
     * 证书扩展 3
     */
    public String certExt3;
    /**
     * 证书扩展 4
     */
    public String certExt4;
    /**
     * 电话号码
     */
    public String phoneNum;
    /**
     * 电子邮箱
     */
    public String userEmail;
    /**
     * 用户所在城市
     */
    public String userCity;

    public String getUserName() {
        return userName;
    }

    public String getCardType() {
        return cardType;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getCertExt2() {
        return certExt2;
    }

    public String getCertExt3() {
        return certExt3;
    }

    public String getCertExt4() {
        return certExt4;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getUserEmail() {
        return userEmail;
    }

    /**
     * Both subclasses read their openId or account through this getter, so changing what it
     * returns changes them too.
     */
    public String getUserCity() {
        return userCity;
    }

    public String getDepartmentNo() {
        return departmentNo;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setCertExt2(String certExt2) {
        this.certExt2 = certExt2;
    }

    public void setCertExt3(String certExt3) {
        this.certExt3 = certExt3;
    }

    public void setCertExt4(String certExt4) {
        this.certExt4 = certExt4;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    /**
     * Both subclasses store a job number or a password through this setter, so whatever it does to
     * the value applies to them as well.
     */
    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setUserCity(String userCity) {
        this.userCity = userCity;
    }

    public void setDepartmentNo(String departmentNo) {
        this.departmentNo = departmentNo;
    }
}
