/*
 * Reports a numeric status together with a message string.
 */
package app.callback;

/**
 * 状态回调
 */
public interface StatusCallback {

    void onStatus(int status, String message);
}
