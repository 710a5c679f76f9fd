package com.ixnetia.sts.listener;

public interface StsKeyboardDialogListener {
    /**
     * Receives the PIN dialog outcome: 1 cancelled, 2 correct PIN, any other value wrong PIN.
     */
    void pinResult(int pinCode);
}
