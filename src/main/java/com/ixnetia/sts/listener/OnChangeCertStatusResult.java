package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.CommonResult;

public interface OnChangeCertStatusResult {
    /**
     * Receives the result of a freeze, unfreeze or revoke request.
     */
    void changeCertStatusCallBack(CommonResult cr);
}
