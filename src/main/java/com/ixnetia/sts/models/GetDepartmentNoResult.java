/*
 * Holds an institution query's code, message and list of StsDepartment. Neither constructor sets
 * departmentList, so it stays null until it is assigned.
 */
package com.ixnetia.sts.models;

import java.util.ArrayList;

/**
 * 机构查询结果
 */
public class GetDepartmentNoResult {
    /**
     * 返回码
     */
    public int resultCode;
    /**
     * 返回信息
     */
    public String resultMsg;
    /**
     * 机构列表
     */
    public ArrayList<StsDepartment> departmentList;

    public GetDepartmentNoResult() {
    }

    public GetDepartmentNoResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }
}
