/*
 * Holds a seal request's code and message; token has no constructor parameter, so it is assigned
 * directly and stays null otherwise.
 */
package com.ixnetia.sts.models;

/**
 * 证书签章结果
 */
public class CertSealResult {
    /**
     * 返回码，1 表示成功
     */
    public int resultCode;
    /**
     * 返回信息
     */
    public String resultMsg;
    /**
     * 令牌
     */
    public String token;

    public CertSealResult() {
    }

    public CertSealResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }
}
