/*
 * Holds a company user's details as plain String fields. Each field is public and also reachable
 * through a getter and setter pair, neither of which checks or converts the value, so null and
 * empty strings are kept as given. No constructor is declared, so a new instance starts with every
 * field null. Because the class is Serializable and every field is a String, the whole object can
 * be passed in serialized form.
 */
package com.ixnetia.sts.models;

import java.io.Serializable;

/**
 * 企业用户传入的信息基类
 */
public class StsCompanyInfo implements Serializable{
    /**
     * 企业名称
     */
    public String companyName;
    /**
     * 企业编号
     */
    public String companyNo;
    /**
     * 所在机构编号
     */
    public String departmentNo;
    /**
     * 证件号
     */
    public String cardNum;
    /**
     * 用户姓名
     */
    public String userName;
    /**
     * 电子邮箱
     */
    public String userEmail;
    /**
     * 电话号码
     */
    public String phoneNum;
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
     * The getters return the stored reference directly, so a field that was never set returns
     * null.
     */
    public String getCompanyName() {
        return companyName;
    }

    public String getCompanyNo() {
        return companyNo;
    }

    public String getDepartmentNo() {
        return departmentNo;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserEmail() {
        return userEmail;
    }

    public String getPhoneNum() {
        return phoneNum;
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

    /**
     * The setters overwrite without checks. Reading the public field or calling the getter gives
     * the same value, since both touch one field.
     */
    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public void setCompanyNo(String companyNo) {
        this.companyNo = companyNo;
    }

    public void setDepartmentNo(String departmentNo) {
        this.departmentNo = departmentNo;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserEmail(String userEmail) {
        this.userEmail = userEmail;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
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
}
