package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.CommonResult;

public interface OnScanLoginResult {
    /**
     * Receives the result of a scan-to-login request.
     */
    void scanLoginCallBack(CommonResult cr);
}
