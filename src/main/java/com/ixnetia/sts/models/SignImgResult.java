/*
 * Holds the code, message and raw image bytes returned for a signature image. The two-argument
 * constructor leaves signImg null.
 */
package com.ixnetia.sts.models;

import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * 签名信息
 */
public class SignImgResult {
    /**
     * 返回码
     */
    public int resultCode;

    /**
     * 返回信息
     */
    public String resultMsg;

    /**
     * 签名图片数据
     */
    public byte[] signImg;

    @Override
    @NonNull
    public String toString() {
        // Arrays.toString lists every byte in decimal, so a full image gives a very long string,
        // and a null signImg prints as null.
        return "resultCode = " + resultCode + "\n" +
                "resultMsg = " + resultMsg + "\n" +
                "signImg = " + Arrays.toString(signImg);
    }

    public SignImgResult() {
    }

    public SignImgResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public SignImgResult(int resultCode, String resultMsg, byte[] signImg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.signImg = signImg;
    }
}
