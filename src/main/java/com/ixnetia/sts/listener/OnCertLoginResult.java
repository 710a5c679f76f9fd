package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.CertLoginResult;

public interface OnCertLoginResult {
    /**
     * Receives the result of a certificate login signature.
     */
    void certLoginCallBack(CertLoginResult clr);
}
