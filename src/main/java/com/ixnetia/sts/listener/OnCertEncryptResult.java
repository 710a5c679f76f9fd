package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.CertEncryptResult;

public interface OnCertEncryptResult {
    /**
     * Receives the result of a certificate encryption request.
     */
    void certEncryptCallBack(CertEncryptResult cer);
}
