package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.CertSealResult;

public interface OnCertSealResult {
    /**
     * Receives the result of a certificate seal request.
     */
    void certSealCallBack(CertSealResult csr);
}
