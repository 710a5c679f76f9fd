/*
 * Sends a signed logout request for a phone and turns the reply into view calls. logout shows a
 * progress dialog and builds a parameter map of app, push-registration and device fields. It adds
 * a nonce and a millisecond timestamp, then a signature computed from those entries, and hands the
 * map to the shared requester. Each of the three callbacks first dismisses the dialog, then
 * reports through the view.
 */
package app.presenter;

import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import app.cert.net.ApiCallback;
import app.cert.net.ApiRequester;
import app.cert.net.ApiUrls;
import app.security.ui.CacheManager;
import app.security.ui.DeviceUtils;
import app.view.contract.NetworkView;

/**
 * Logs phone out on the server. The outcome arrives through NetworkView's onLoggedOut and
 * onLogoutFailed.
 */
public class CheckAccountPresenter extends BasePresenter<NetworkView> {

    @Inject
    public CheckAccountPresenter() {
    }

    /**
     * Needs an attached view; getView throws before any request is built otherwise, and each
     * callback calls getView again when the reply arrives.
     */
    public void logout(String phone) {
        getView().proDialogShow("");

        HashMap<String, String> params = new HashMap<>();
        params.put("appKey", "YOUR_APP_KEY");
        params.put("version", String.valueOf(11));
        // Both push registration ids are read from the cache at call time, so an id stored after
        // an earlier call is picked up by the next logout.
        params.put("registrationId", CacheManager.getInstance().getString("pushIdTencent"));
        params.put("registrationId_xm", CacheManager.getInstance().getString("pushIdXiaomi"));
        params.put("phone", phone);
        params.put("equipmentId", DeviceUtils.getEquipmentId());
        params.put("equipmentType", "android");
        params.put("nonce", DeviceUtils.getNonce());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // Added last so the signature is computed from every other entry already in the map.
        params.put("signature", DeviceUtils.getSignature(params));

        ApiRequester.getInstance().send(params, ApiUrls.getLogoutUrl(), new ApiCallback() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing so the dialog closes on every path, including a
                // JSONException.
                getView().proDialogDismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    int rtnCode = object.getInt("rtnCode");
                    String rtnMsg = object.getString("rtnMsg");
                    // Codes 200, 403 and 411 all take this branch, with no toast. Every other
                    // code, a parse failure and both network callbacks end in onLogoutFailed.
                    if (rtnCode == 200 || rtnCode == 403 || rtnCode == 411) {
                        getView().onLoggedOut();
                    } else {
                        getView().showToast(rtnMsg);
                        getView().onLogoutFailed();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Reached for a body that is not JSON or lacks rtnCode or rtnMsg, because
                    // getInt and getString throw on missing keys.
                    getView().showToast("服务异常");
                    getView().onLogoutFailed();
                }
            }

            @Override
            public void onNoNetwork() {
                getView().proDialogDismiss();
                getView().showToast("请开启网络");
                getView().onLogoutFailed();
            }

            @Override
            public void onNetworkError() {
                getView().proDialogDismiss();
                getView().showToast("网络异常");
                getView().onLogoutFailed();
            }
        });
    }
}
