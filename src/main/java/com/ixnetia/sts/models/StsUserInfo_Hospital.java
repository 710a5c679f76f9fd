/*
 * Adds job number and openId accessors over inherited fields: jobNum lives in userEmail and openId
 * in userCity, so setting either name also changes the other.
 */
package com.ixnetia.sts.models;

import java.io.Serializable;

/**
 * 医院个人用户传入的信息
 */
public class StsUserInfo_Hospital extends StsUserInfo implements Serializable {
    /**
     * 设置工号
     */
    public void setJobNum(String jobNum) {
        this.setUserEmail(jobNum);
    }
    /**
     * 设置openId
     */
    public void setOpenId(String openId) {
        this.setUserCity(openId);
    }

    /**
     * 获取工号
     * 注意，该字段与getUserEmail()一样
     */
    public String getJobNum() {
        return this.getUserEmail();
    }

    /**
     * 获取openId
     * 注意，该字段与getUserCity()一样
     */
    public String getOpenId() {
        return this.getUserCity();
    }
}
