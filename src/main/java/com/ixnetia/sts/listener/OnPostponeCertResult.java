package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.CommonResult;

public interface OnPostponeCertResult {
    /**
     * Receives the result of a certificate postponement.
     */
    void postponeCertCallBack(CommonResult cr);
}
