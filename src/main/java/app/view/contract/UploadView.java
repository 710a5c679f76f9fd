/*
 * Extends BaseView with upload success and failure callbacks keyed by signType.
 */
package app.view.contract;

public interface UploadView extends BaseView {
    void onUploadSuccess(int signType);

    void onUploadFailure(int signType);
}
