/*
 * Extends BaseView with sign success carrying a map, or failure, per signType.
 */
package app.view.contract;

import java.util.Map;

public interface SignResultView extends BaseView {
    void onSignSuccess(int signType, Map<String, String> map);

    void onSignFailure(int signType);
}
