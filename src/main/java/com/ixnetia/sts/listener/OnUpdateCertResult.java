package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.CommonResult;

public interface OnUpdateCertResult {
    /**
     * Receives the result of a certificate update.
     */
    void updateCertCallBack(CommonResult cr);
}
