/*
 * Reports a failure to the caller as a numeric code and message.
 */
package app.callback;

/**
 * 错误回调
 */
public interface ErrorCallback {

    void onError(int code, String message);
}
