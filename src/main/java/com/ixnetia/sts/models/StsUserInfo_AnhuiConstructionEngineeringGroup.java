/*
 * Adds account and password accessors that keep the account in userCity and the password in
 * userEmail, so each pair of names reads and writes the same field.
 */
package com.ixnetia.sts.models;

import java.io.Serializable;

/**
 * 个人用户传入的信息，账号和密码复用城市和邮箱字段
 */
public class StsUserInfo_AnhuiConstructionEngineeringGroup extends StsUserInfo implements Serializable {
    /**
     * 设置账号
     */
    public void setAccount(String account) {
        this.setUserCity(account);
    }
    /**
     * 设置密码
     */
    public void setPassword(String password) {
        this.setUserEmail(password);
    }
    /**
     * 获取账号
     */
    public String getAccount() {
        return this.getUserCity();
    }
    /**
     * 获取密码
     */
    public String getPassword() {
        return this.getUserEmail();
    }
}
