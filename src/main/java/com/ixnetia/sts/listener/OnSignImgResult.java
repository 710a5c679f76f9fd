package com.ixnetia.sts.listener;

import com.ixnetia.sts.models.SignImgResult;

public interface OnSignImgResult {
    /**
     * Receives the result of a signature image request.
     */
    void getSignImgCallBack(SignImgResult sir);
}
