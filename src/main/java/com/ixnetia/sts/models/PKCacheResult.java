/*
 * Holds the code and message of setting or clearing the private key cache time; token is assigned
 * after construction and is null otherwise.
 */
package com.ixnetia.sts.models;

/**
 * 私钥缓存时间设置结果
 */
public class PKCacheResult {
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

    public PKCacheResult() {
    }

    public PKCacheResult(int resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }
}
