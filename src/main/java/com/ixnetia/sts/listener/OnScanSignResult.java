package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.CommonResult;

public interface OnScanSignResult {
    /**
     * Receives the result of a scan-to-sign request.
     */
    void scanSignCallBack(CommonResult cr);
}
