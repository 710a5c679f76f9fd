package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.GetCertResult;

public interface OnGetCertResult {
    /**
     * Receives the result of a certificate query or download.
     */
    void getCertCallBack(GetCertResult gcr);
}
