package com.ixnetia.sts.net;

/**
 * 网络请求回调接口
 */
public interface StsNetResult {
    /**
     * 请求成功的方法
     *
     * @param resultCode 结果代码
     * @param resultMsg  请求的结果
     */
    void onNetworkSuccess(int resultCode, String resultMsg);

    /**
     * @param errorCode 请求错误代码
     * @param errorMsg  请求返回错误原因
     */
    void onNetworkFailure(int errorCode, String errorMsg);
}
