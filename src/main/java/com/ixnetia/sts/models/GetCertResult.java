/*
 * Holds the code and message of a certificate query or download; the certificates and the info are
 * assigned after construction and stay null otherwise.
 */
package com.ixnetia.sts.models;

/**
 * 获取证书结果
 */
public class GetCertResult {
    /**
     * 返回码，1 表示成功
     */
    public int resultCode;
    /**
     * 返回信息
     */
    public String resultMsg;
    /**
     * 加密证书
     */
    public String enCert;
    /**
     * 签名证书
     */
    public String signCert;
    /**
     * 证书信息（签名证书或加密证书，按请求的证书类型）
     */
    public StsCertInfo stsCertInfo;

    public GetCertResult() {
    }

    public GetCertResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }
}
