package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.CommonResult;

public interface OnResetPinResult {
    /**
     * Receives the result of a PIN reset.
     */
    void getResetPinCallBack(CommonResult cr);

    /**
     * The name the SDK calls; it passes the result on to getResetPinCallBack.
     */
    default void resetPinCallBack(CommonResult cr) {
        getResetPinCallBack(cr);
    }
}
