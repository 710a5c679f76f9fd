package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.CommonResult;

public interface OnModifyPinResult {
    /**
     * Receives the result of a PIN change.
     */
    void getModifyPinCallBack(CommonResult cr);

    /**
     * The name the SDK calls; it passes the result on to getModifyPinCallBack.
     */
    default void modifyPinCallBack(CommonResult cr) {
        getModifyPinCallBack(cr);
    }
}
