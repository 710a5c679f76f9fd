package com.ixnetia.sts.net;

public interface OnNetConnectListener {
    /**
     * 请求成功的方法
     *
     * @param result 请求结果
     */
    void onResponse(String result);

    /**
     * 请求失败的方法
     *
     * @param error 返回错误原因
     */
    void onFailure(String error);
}
