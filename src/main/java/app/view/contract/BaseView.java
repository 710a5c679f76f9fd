/*
 * Common view callbacks: show a toast, or show and dismiss a progress dialog.
 */
package app.view.contract;

public interface BaseView {
    void showToast(String content);

    void proDialogShow(String content);

    void proDialogDismiss();
}
