package app.view.contract;

/**
 * Outcome of the server logout: done, or the request failed.
 */
public interface NetworkView extends BaseView {
    void onLoggedOut();

    void onLogoutFailed();
}
