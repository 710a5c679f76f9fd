package com.ixnetia.sts.listener;

public interface StsValidCodeListener {
    /**
     * Receives the result of an SMS verification code request; code 1 means the code was sent.
     */
    void onValidCodeResult(int resultCode, String resultMsg);
}
