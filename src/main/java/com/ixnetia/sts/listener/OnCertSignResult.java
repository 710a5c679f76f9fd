package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.CertSignResult;

public interface OnCertSignResult {
    /**
     * Receives the result of a certificate signing request.
     */
    void certSignCallBack(CertSignResult csr);
}
