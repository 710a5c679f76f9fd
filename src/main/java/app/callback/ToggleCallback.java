/*
 * Notifies a listener of a changed boolean state.
 */
package app.callback;

/**
 * 开关回调
 */
public interface ToggleCallback {

    void onChanged(boolean status);
}
