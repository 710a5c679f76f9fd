/*
 * Fetches a document and uploads a signature image for it, each through one signed request to its
 * own endpoint. Both methods show a progress dialog, fill a parameter map with phone, project
 * number, tokens, document type and device identity, sign it last and send it through the shared
 * requester. A 200 reply hands the docBase64 field to onMessage. Every other reply, a parse
 * failure or a network callback dismisses the dialog, shows a toast and ends in onComplete. The
 * two callbacks handle replies identically.
 */
package app.presenter;

import android.content.Context;

import com.ixnetia.sts.STShield;

import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import app.cert.net.ApiCallback;
import app.cert.net.ApiRequester;
import app.cert.net.ApiUrls;
import app.security.ui.DeviceUtils;
import app.view.contract.MessageView;

public class DocumentPresenter extends BasePresenter<MessageView> {

    @Inject
    public DocumentPresenter() {
    }

    /**
     * projectId is sent under the key projectNo; context is used only to read the device id sent
     * as phoneInfo.
     */
    public void fetchDocument(Context context, String phone, String projectId,
                                    String tokens, String docType) {
        getView().proDialogShow("");

        HashMap<String, String> params = new HashMap<>();
        params.put("appKey", "YOUR_APP_KEY");
        params.put("version", String.valueOf(11));
        params.put("phone", phone);
        params.put("docType", docType);
        params.put("projectNo", projectId);
        params.put("tokens", tokens);
        params.put("phoneInfo", STShield.getInstance().getDeviceID(context));
        params.put("equipmentId", DeviceUtils.getEquipmentId());
        params.put("equipmentType", "android");
        params.put("nonce", DeviceUtils.getNonce());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // Computed after every other put so the signature covers the full map as it stands.
        params.put("signature", DeviceUtils.getSignature(params));

        // The reply handling in this callback is repeated unchanged in uploadSignDocument.
        ApiRequester.getInstance().send(params, ApiUrls.getSealFixSignUrl(), new ApiCallback() {
            @Override
            public void onResponse(String response) {
                // Dismissed first so the dialog closes whether parsing succeeds or throws.
                getView().proDialogDismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    int rtnCode = object.getInt("rtnCode");
                    String rtnMsg = object.getString("rtnMsg");
                    // Success calls onMessage only; onComplete is not called on this path, so the
                    // view must finish its flow from onMessage.
                    if (rtnCode == 200) {
                        // A 200 reply without docBase64 throws here and falls into the catch,
                        // ending in onComplete with the generic toast.
                        String base64 = object.getString("docBase64");
                        getView().onMessage(base64);
                    } else {
                        getView().showToast(rtnMsg);
                        getView().onComplete();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    getView().showToast("服务异常");
                    getView().onComplete();
                }
            }

            @Override
            public void onNoNetwork() {
                getView().proDialogDismiss();
                getView().showToast("请开启网络");
                getView().onComplete();
            }

            @Override
            public void onNetworkError() {
                getView().proDialogDismiss();
                getView().showToast("网络异常");
                getView().onComplete();
            }
        });
    }

    /**
     * Same parameters as fetchDocument plus signImg, the caller's base64 image; the reply again
     * carries the document as docBase64.
     */
    public void uploadSignDocument(Context context, String phone, String projectId,
                                          String tokens, String base64, String docType) {
        getView().proDialogShow("");

        HashMap<String, String> params = new HashMap<>();
        params.put("appKey", "YOUR_APP_KEY");
        params.put("version", String.valueOf(11));
        params.put("phone", phone);
        params.put("projectNo", projectId);
        params.put("tokens", tokens);
        params.put("signImg", base64);
        params.put("docType", docType);
        params.put("phoneInfo", STShield.getInstance().getDeviceID(context));
        params.put("equipmentId", DeviceUtils.getEquipmentId());
        params.put("equipmentType", "android");
        params.put("nonce", DeviceUtils.getNonce());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("signature", DeviceUtils.getSignature(params));

        ApiRequester.getInstance().send(params, ApiUrls.getSealHwSignUrl(), new ApiCallback() {
            @Override
            public void onResponse(String response) {
                getView().proDialogDismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    int rtnCode = object.getInt("rtnCode");
                    String rtnMsg = object.getString("rtnMsg");
                    // On 200 the returned document goes to onMessage exactly as in fetchDocument.
                    if (rtnCode == 200) {
                        String base64 = object.getString("docBase64");
                        getView().onMessage(base64);
                    } else {
                        getView().showToast(rtnMsg);
                        getView().onComplete();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    getView().showToast("服务异常");
                    getView().onComplete();
                }
            }

            // Both network callbacks follow the parse-failure path: dismiss, toast, then
            // onComplete.
            @Override
            public void onNoNetwork() {
                getView().proDialogDismiss();
                getView().showToast("请开启网络");
                getView().onComplete();
            }

            @Override
            public void onNetworkError() {
                getView().proDialogDismiss();
                getView().showToast("网络异常");
                getView().onComplete();
            }
        });
    }
}
