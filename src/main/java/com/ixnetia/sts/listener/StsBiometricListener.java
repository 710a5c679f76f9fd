/*
 * Reports a biometric check outcome: success, whether the PIN was used, and a message.
 */
package com.ixnetia.sts.listener;

public interface StsBiometricListener {
    void onBiometricResult(boolean isSucceed, boolean isUsePin, String msg);
}
