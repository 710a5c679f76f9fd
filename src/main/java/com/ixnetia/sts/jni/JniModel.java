package com.ixnetia.sts.jni;

/**
 * Carries the outcome of a native file call: code 200 means success, and msg holds the text read.
 */
public class JniModel {
    public int code;
    public String msg;

    public JniModel() {
    }
}
