/*
 * Runs face-based identity checks against the server and reports each outcome through
 * SignResultView, tagged with the caller's requestId. verifyIdCard posts the image with a name and
 * ID card number. Only on a 200 reply does it chain into verifyFace with the same image and
 * requestId. verifyFace posts the image alone. On 200 it passes a map with status and, when status
 * is 1, the returned name and ID card. Reply fields are read behind has checks, so missing keys
 * give 0 or empty strings rather than a JSONException. Every failure path ends in onSignFailure.
 */
package app.presenter;

import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import app.cert.net.ApiCallback;
import app.cert.net.ApiRequester;
import app.cert.net.ApiUrls;
import app.security.ui.DeviceUtils;
import app.view.contract.SignResultView;

public class IdentityVerifyPresenter extends BasePresenter<SignResultView> {

    @Inject
    public IdentityVerifyPresenter() {
    }

    /**
     * requestId is final so the anonymous callback can echo it back, letting the view match a
     * result to its call.
     */
    public void verifyFace(final int requestId, String image) {
        getView().proDialogShow("");

        HashMap<String, String> params = new HashMap<>();
        params.put("appKey", "YOUR_APP_KEY");
        params.put("bestImage", image);
        params.put("version", String.valueOf(11));
        params.put("equipmentId", DeviceUtils.getEquipmentId());
        params.put("equipmentType", "android");
        params.put("nonce", DeviceUtils.getNonce());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("signature", DeviceUtils.getSignature(params));

        ApiRequester.getInstance().send(params, ApiUrls.getFaceSearchUrl(), new ApiCallback() {
            @Override
            public void onResponse(String response) {
                getView().proDialogDismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    // A missing rtnCode stays 0, which fails the 200 test and leads to
                    // onSignFailure.
                    int rtnCode = 0;
                    if (object.has("rtnCode")) {
                        rtnCode = object.getInt("rtnCode");
                    }
                    String rtnMsg = "";
                    if (object.has("rtnMsg")) {
                        rtnMsg = object.getString("rtnMsg");
                    }
                    // The server message is shown for every parsed reply, success or not, and is
                    // empty when rtnMsg is absent.
                    getView().showToast(rtnMsg);

                    if (rtnCode == 200) {
                        int status = 0;
                        if (object.has("status")) {
                            status = object.getInt("status");
                        }

                        // Values are stored as strings: status 1 with userName and idCard gives
                        // {status=1, userName=..., idCard=...}, while status 2 gives just
                        // {status=2}, and an absent status gives {status=0}.
                        HashMap<String, String> results = new HashMap<>();
                        results.put("status", String.valueOf(status));

                        if (status == 1) {
                            String userName = "";
                            String idCard = "";
                            if (object.has("userName")) {
                                userName = object.getString("userName");
                            }
                            if (object.has("idCard")) {
                                idCard = object.getString("idCard");
                            }
                            results.put("userName", userName);
                            results.put("idCard", idCard);
                        }

                        // Every 200 reply reaches onSignSuccess whatever the status, so callers
                        // must check the status entry themselves.
                        getView().onSignSuccess(requestId, results);
                    } else {
                        getView().onSignFailure(requestId);
                    }
                } catch (JSONException e) {
                    // Reached if the body is not a JSON object or a present field has a type
                    // getInt cannot convert.
                    e.printStackTrace();
                    getView().showToast("服务异常");
                    getView().onSignFailure(requestId);
                }
            }

            @Override
            public void onNoNetwork() {
                getView().proDialogDismiss();
                getView().showToast("请开启网络");
                getView().onSignFailure(requestId);
            }

            @Override
            public void onNetworkError() {
                getView().proDialogDismiss();
                getView().showToast("网络异常");
                getView().onSignFailure(requestId);
            }
        });
    }

    /**
     * image is final because the success path reuses it for the follow-up verifyFace call.
     */
    public void verifyIdCard(final int requestId, final String image, String userName, String idCard) {
        getView().proDialogShow("");

        HashMap<String, String> params = new HashMap<>();
        params.put("appKey", "YOUR_APP_KEY");
        params.put("bestImage", image);
        params.put("userName", userName);
        params.put("idCard", idCard);
        params.put("version", String.valueOf(11));
        params.put("equipmentId", DeviceUtils.getEquipmentId());
        params.put("equipmentType", "android");
        params.put("nonce", DeviceUtils.getNonce());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("signature", DeviceUtils.getSignature(params));

        ApiRequester.getInstance().send(params, ApiUrls.getFaceComparisonUrl(), new ApiCallback() {
            @Override
            public void onResponse(String response) {
                getView().proDialogDismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    int rtnCode = object.has("rtnCode") ? object.getInt("rtnCode") : 0;
                    String rtnMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : "";
                    // This toast runs before the chained verifyFace, which shows its own progress
                    // dialog and toast.
                    getView().showToast(rtnMsg);

                    if (rtnCode == 200) {
                        // The first dialog is already dismissed, so verifyFace opens a fresh one;
                        // across the chain the view gets one onSignSuccess or onSignFailure per
                        // requestId.
                        verifyFace(requestId, image);
                    } else {
                        getView().onSignFailure(requestId);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getView().showToast("服务异常");
                    getView().onSignFailure(requestId);
                }
            }

            @Override
            public void onNoNetwork() {
                getView().proDialogDismiss();
                getView().showToast("请开启网络");
                getView().onSignFailure(requestId);
            }

            @Override
            public void onNetworkError() {
                getView().proDialogDismiss();
                getView().showToast("网络异常");
                getView().onSignFailure(requestId);
            }
        });
    }
}
