/*
 * Carries the outcome of a certificate application: a code and message, and on success both
 * certificates, the signing certificate's details and the applicant data passed in. The
 * constructors chain so that code, message, certificates and info are set in one place. The three
 * public six-argument overloads differ only in the type of their last parameter, so exactly one
 * applicant field is set and the other two stay null.
 */
package com.ixnetia.sts.models;

/**
 * 证书申请结果
 */
public class ApplyCertResult {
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
     * 签名证书信息
     */
    public StsCertInfo stsCertInfo;
    /**
     * 申请时传入的个人用户信息
     */
    public StsUserInfo stsUserInfo;
    /**
     * 申请时传入的企业用户信息
     */
    public StsCompanyInfo stsCompanyInfo;
    /**
     * 申请时传入的 VH 用户信息
     */
    public StsVHInfo stsVHInfo;

    public ApplyCertResult() {
    }

    /**
     * Sets only code and message; the certificates, the info and all applicant fields stay null.
     */
    public ApplyCertResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    /** The certificate fields every successful application carries, whatever the applicant. */
    private ApplyCertResult(int resultCode, String resultMsg, String enCert, String signCert, StsCertInfo stsCertInfo) {
        this(resultCode, resultMsg);
        this.enCert = enCert;
        this.signCert = signCert;
        this.stsCertInfo = stsCertInfo;
    }

    /**
     * A null last argument must be cast to StsUserInfo, or the call is ambiguous among the three
     * overloads.
     */
    public ApplyCertResult(int resultCode, String resultMsg, String enCert, String signCert, StsCertInfo stsCertInfo, StsUserInfo stsUserInfo) {
        this(resultCode, resultMsg, enCert, signCert, stsCertInfo);
        this.stsUserInfo = stsUserInfo;
    }

    public ApplyCertResult(int resultCode, String resultMsg, String enCert, String signCert, StsCertInfo stsCertInfo, StsCompanyInfo stsCompanyInfo) {
        this(resultCode, resultMsg, enCert, signCert, stsCertInfo);
        this.stsCompanyInfo = stsCompanyInfo;
    }

    public ApplyCertResult(int resultCode, String resultMsg, String enCert, String signCert, StsCertInfo stsCertInfo, StsVHInfo stsVHInfo) {
        this(resultCode, resultMsg, enCert, signCert, stsCertInfo);
        this.stsVHInfo = stsVHInfo;
    }
}
