package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.ApplyCertResult;

public interface OnApplyCertResult {
    /**
     * Receives the result of a certificate application or device binding.
     */
    void applyCertCallBack(ApplyCertResult acr);
}
