/*
 * Holds a process-wide biometric listener in a static field and forwards warning logs to
 * StsLogUtil.
 */
package com.ixnetia.sts.util;

import com.ixnetia.sts.listener.StsBiometricListener;

public class StsFingerprintUtil {

    public static StsBiometricListener listener;

    public static void logW(String prompt){
        StsLogUtil.logW(prompt);
    }
}
