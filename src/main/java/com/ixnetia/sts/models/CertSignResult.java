/*
 * Holds a signing request's code and message; the signature, certificate and token have no
 * constructor parameters, so they are assigned directly and stay null until then.
 */
package com.ixnetia.sts.models;

/**
 * 证书签名结果
 */
public class CertSignResult {
    /**
     * 返回码，1 表示成功
     */
    public int resultCode;
    /**
     * 返回信息
     */
    public String resultMsg;
    /**
     * 签名值
     */
    public String signData;
    /**
     * 签名证书
     */
    public String signCert;
    /**
     * 令牌
     */
    public String token;

    public CertSignResult() {
    }

    public CertSignResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }
}
