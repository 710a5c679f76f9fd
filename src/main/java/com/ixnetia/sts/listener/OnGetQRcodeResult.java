package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.GetQRcodeResult;

public interface OnGetQRcodeResult {
    /**
     * Receives the result of a device-unbinding QR code request.
     */
    void getQRcodeCallBack(GetQRcodeResult gqr);
}
