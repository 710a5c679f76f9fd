/*
 * Code and message pair for operations whose outcome carries no data; the empty constructor leaves
 * resultCode 0, which is not success, and resultMsg null.
 */
package com.ixnetia.sts.models;

/**
 * 通用结果
 */
public class CommonResult {
    /**
     * 返回码，1 表示成功
     */
    public int resultCode;
    /**
     * 返回信息
     */
    public String resultMsg;

    public CommonResult() {
    }

    public CommonResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }
}
