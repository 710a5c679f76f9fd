/*
 * Extends BaseView with a message-code callback and a completion callback.
 */
package app.view.contract;

public interface MessageView extends BaseView {
    void onMessage(String messageCode);

    void onComplete();
}
