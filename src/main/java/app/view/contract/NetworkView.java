package app.view.contract;

/**
 * Separate callbacks for a failed request and for a disabled network.
 */
public interface NetworkView extends BaseView {
    void onNetworkError();

    void onNetworkDisabled();
}
