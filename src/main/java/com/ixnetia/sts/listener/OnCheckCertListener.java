package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.CommonResult;

public interface OnCheckCertListener {
    /**
     * Receives the certificate check outcome: 10503 the certificate exists, 10502 it does not, other codes are errors.
     */
    void onCheckCertResult(CommonResult cr);
}
