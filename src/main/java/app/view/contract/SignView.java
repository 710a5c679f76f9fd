/*
 * Receives SignPresenter outcomes; onSignResult's map is null after a successful upload.
 */
package app.view.contract;

import java.util.HashMap;

public interface SignView extends BaseView {
    void onSignError(int signType);

    void onSignResult(int signType, HashMap<String, String> map);
}
