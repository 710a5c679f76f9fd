/*
 * Callback interface through which a certificate decryption result reaches the caller.
 */
package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.CertDecryptResult;

public interface OnCertDecryptResult {
    void certDecryptCallBack(CertDecryptResult cdr);
}
