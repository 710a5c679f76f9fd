/*
 * Serializable pair of an institution's name and number, used as the element type of the list in
 * GetDepartmentNoResult.
 */
package com.ixnetia.sts.models;

import java.io.Serializable;

/**
 * 机构
 */
public class StsDepartment implements Serializable {
    /**
     * 机构名称
     */
    public String departmentName;
    /**
     * 机构编号
     */
    public String departmentNo;

    public StsDepartment() {
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public String getDepartmentNo() {
        return departmentNo;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public void setDepartmentNo(String departmentNo) {
        this.departmentNo = departmentNo;
    }

    /**
     * The argument order is number then name, the reverse of the field declarations, so swapped
     * arguments silently store the wrong values.
     */
    public StsDepartment(String departmentNo, String departmentName) {
        this.departmentNo = departmentNo;
        this.departmentName = departmentName;
    }
}
