/*
 * Holds the code and message of a certificate encryption and, with the three-argument constructor
 * only, the encrypted data; the other constructors leave encryptData null.
 */
package com.ixnetia.sts.models;

/**
 * 证书加密结果
 */
public class CertEncryptResult {
    /**
     * 返回码，1 表示成功
     */
    public int resultCode;
    /**
     * 返回信息
     */
    public String resultMsg;
    /**
     * 加密后的数据
     */
    public String encryptData;

    public CertEncryptResult() {
    }

    public CertEncryptResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public CertEncryptResult(int resultCode, String resultMsg, String encryptData) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.encryptData = encryptData;
    }
}
