/*
 * Sends two signed requests for a SignView: requestSign fetches signing data and uploadSignData
 * posts the signed result. Each method builds a parameter map from fixed keys, the caller's
 * baseMap, device values from DeviceUtils, a nonce and a timestamp, then adds a signature computed
 * over that map and hands it to ApiRequester. Replies arrive through ApiCallback, whose handlers
 * all dismiss the progress dialog shown at the start. They then report through onSignResult,
 * onSignError, a toast, or a LoginEvent posted on the EventBus for codes 403 and 411.
 */
package app.presenter;

import android.content.Context;

import com.ixnetia.cs.ncd.beans.LoginEvent;
import com.ixnetia.sts.STShield;

import java.util.HashMap;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import app.cert.net.ApiCallback;
import app.cert.net.ApiRequester;
import app.security.ui.DeviceUtils;
import app.view.contract.SignView;

public class SignPresenter extends BasePresenter<SignView> {
    @Inject
    public SignPresenter() {
    }

    /**
     * signType is never sent to the server. It is only passed back to the view in each callback,
     * so the view can tell which signing flow an outcome belongs to.
     */
    public void requestSign(final int signType, HashMap<String, String> baseMap, String url, final String phone, String signCert, String signImg) {
        getView().proDialogShow("请求数据中···");

        HashMap<String, String> map = new HashMap<>();
        map.put("appKey", "YOUR_APP_KEY");
        map.put("version", String.valueOf(11));

        // Because baseMap is merged after appKey and version, it can replace those two entries.
        // Every key put after this line replaces any same-named entry that came from baseMap.
        map.putAll(baseMap);

        map.put("signImg", signImg);
        map.put("signCert", signCert);
        map.put("phone", phone);
        map.put("equipmentId", DeviceUtils.getEquipmentId());
        map.put("equipmentType", "android");
        map.put("nonce", DeviceUtils.getNonce());
        map.put("time", String.valueOf(System.currentTimeMillis()));
        // The signature is computed over every entry added above. A parameter added or changed
        // after this line would be sent but left out of the signature input.
        map.put("signature", DeviceUtils.getSignature(map));

        ApiRequester.getInstance().send(map, url, new ApiCallback() {
            @Override
            public void onNoNetwork() {
                getView().proDialogDismiss();
                getView().showToast("请开启网络");
                getView().onSignError(signType);
            }

            @Override
            public void onNetworkError() {
                getView().proDialogDismiss();
                getView().showToast("网络异常");
                getView().onSignError(signType);
            }

            @Override
            public void onResponse(String response) {
                // Dismissing before parsing closes the dialog whatever the outcome, including a
                // reply that fails to parse.
                getView().proDialogDismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    // getInt and getString throw JSONException when a key is absent. A reply
                    // without rtnMsg therefore ends in the catch block even when its code is 200.
                    int rtnCode = json.getInt("rtnCode");
                    String rtnMsg = json.getString("rtnMsg");

                    // On success the view receives a map with rtnCode "200", data, and the
                    // server's putSignDataUrl stored under "url".
                    if (rtnCode == 200) {
                        String data = json.getString("data");
                        String putSignDataUrl = json.getString("putSignDataUrl");

                        HashMap<String, String> signResultMap = new HashMap<>();
                        signResultMap.put("rtnCode", String.valueOf(rtnCode));
                        signResultMap.put("data", data);
                        signResultMap.put("url", putSignDataUrl);
                        getView().onSignResult(signType, signResultMap);

                    } else if (rtnCode == 315) {
                        // Code 315 also goes to onSignResult, but with grade, projectNo and
                        // projectKindNo instead of data and url. The view must read the "rtnCode"
                        // entry to know which keys are present.
                        HashMap<String, String> signResultMap = new HashMap<>();

                        String grade = json.getString("grade");
                        String projectNo = json.getString("projectNo");
                        String projectKindNo = json.getString("projectKindNo");

                        signResultMap.put("rtnCode", String.valueOf(rtnCode));
                        signResultMap.put("grade", grade);
                        signResultMap.put("projectNo", projectNo);
                        signResultMap.put("projectKindNo", projectKindNo);
                        getView().onSignResult(signType, signResultMap);

                    } else if (rtnCode == 403 || rtnCode == 411) {
                        // On this path the view gets neither onSignError nor onSignResult. The
                        // only follow-up is the LoginEvent with autoLogout and refreshInfo set.
                        getView().showToast(rtnMsg);
                        LoginEvent event = new LoginEvent();
                        event.autoLogout = true;
                        event.refreshInfo = true;
                        org.greenrobot.eventbus.EventBus.getDefault().post(event);

                    } else {
                        // Any other code, for example 500, shows the server's message and reports
                        // an error for this signType.
                        getView().showToast(rtnMsg);
                        getView().onSignError(signType);
                    }
                } catch (JSONException e) {
                    // This branch catches malformed JSON and any of the required keys read above
                    // being missing.
                    e.printStackTrace();
                    getView().showToast("服务异常");
                    getView().onSignError(signType);
                }
            }
        });
    }

    /**
     * Unlike requestSign, this sends token and signData plus a device ID from STShield, which is
     * why a Context is needed. It does not send signImg.
     */
    public void uploadSignData(final int signType, Context context, HashMap<String, String> baseMap,
                               String phone, String signData, String signCert, String token, String url) {
        getView().proDialogShow("上传结果");

        HashMap<String, String> map = new HashMap<>();
        map.put("appKey", "YOUR_APP_KEY");
        map.put("version", String.valueOf(11));

        map.putAll(baseMap);

        map.put("signCert", signCert);
        map.put("token", token);
        map.put("phone_info", STShield.getInstance().getDeviceID(context));
        map.put("phone", phone);
        map.put("signData", signData);
        map.put("equipmentId", DeviceUtils.getEquipmentId());
        map.put("equipmentType", "android");
        map.put("nonce", DeviceUtils.getNonce());
        map.put("time", String.valueOf(System.currentTimeMillis()));
        // Same signing rule as in requestSign: the signature covers only the entries put before
        // this line.
        map.put("signature", DeviceUtils.getSignature(map));

        ApiRequester.getInstance().send(map, url, new ApiCallback() {
            @Override
            public void onNoNetwork() {
                getView().proDialogDismiss();
                getView().showToast("请开启网络");
                getView().onSignError(signType);
            }

            @Override
            public void onNetworkError() {
                getView().proDialogDismiss();
                getView().showToast("网络异常");
                getView().onSignError(signType);
            }

            @Override
            public void onResponse(String response) {
                getView().proDialogDismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    int rtnCode = json.getInt("rtnCode");
                    String rtnMsg = json.getString("rtnMsg");

                    if (rtnCode == 200) {
                        // Success passes a null map, so any onSignResult implementation has to
                        // handle null as well as the maps from requestSign.
                        getView().onSignResult(signType, null);
                        getView().showToast(rtnMsg);

                    } else if (rtnCode == 403 || rtnCode == 411) {
                        getView().showToast(rtnMsg);
                        LoginEvent event = new LoginEvent();
                        event.autoLogout = true;
                        event.refreshInfo = true;
                        org.greenrobot.eventbus.EventBus.getDefault().post(event);

                    } else {
                        getView().showToast(rtnMsg);
                        getView().onSignError(signType);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    getView().showToast("服务异常");
                    getView().onSignError(signType);
                }
            }
        });
    }
}
