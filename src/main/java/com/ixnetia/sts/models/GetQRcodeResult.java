/*
 * Holds the code and message of an unbinding QR code request; qrCode is assigned after
 * construction and stays null until then.
 */
package com.ixnetia.sts.models;

/**
 * 获取解绑二维码结果
 */
public class GetQRcodeResult {
    /**
     * 返回码，1 表示成功
     */
    public int resultCode;
    /**
     * 返回信息
     */
    public String resultMsg;
    /**
     * 二维码内容
     */
    public String qrCode;

    public GetQRcodeResult() {
    }

    public GetQRcodeResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }
}
