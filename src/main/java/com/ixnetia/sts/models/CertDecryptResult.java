/*
 * Plain holder for a decryption outcome. The constructors fill the code and the message, and set
 * decryptData only in the three-argument form; otherwise it stays null.
 */
package com.ixnetia.sts.models;

/**
 * 证书解密结果
 */
public class CertDecryptResult {
    /**
     * 结果代码，0 表示成功
     */
    public int resultCode;
    /**
     * 结果信息
     */
    public String resultMsg;
    /**
     * 解密后的数据
     */
    public String decryptData;

    public CertDecryptResult() {
    }

    public CertDecryptResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }

    public CertDecryptResult(int resultCode, String resultMsg, String decryptData) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
        this.decryptData = decryptData;
    }
}
