package com.ixnetia.sts.listener;

public interface StsAuthListener {
    /**
     * Receives the result code, message and unique mark of a real-name authentication request.
     */
    void onAuthResult(int resultCode, String resultMsg, String uniqueMark);
}
