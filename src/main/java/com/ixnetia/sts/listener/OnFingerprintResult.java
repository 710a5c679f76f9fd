package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.CommonResult;

public interface OnFingerprintResult {
    /**
     * Receives the result of switching fingerprint verification on or off.
     */
    void openFingerprintCallBack(CommonResult cr);
}
