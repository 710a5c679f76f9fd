/*
 * Reports a boolean outcome together with a message string.
 */
package app.callback;

/**
 * 结果回调
 */
public interface ResultCallback {

    void onResult(boolean result, String message);
}
