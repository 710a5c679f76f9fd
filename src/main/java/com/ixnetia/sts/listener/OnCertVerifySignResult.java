package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.CommonResult;

public interface OnCertVerifySignResult {
    /**
     * Receives the result of a signature verification; code 1 means verified.
     */
    void certVerifySignCallBack(CommonResult cr);
}
