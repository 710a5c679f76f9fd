/*
 * Handles four account actions: sending an SMS verification code, logging in with that code,
 * logging in with a certificate signature, and moving an account to a new phone number. Each
 * method shows a progress dialog with its own label and builds a parameter map of app, device and
 * request fields. It signs the map last and sends it to its own endpoint through the shared
 * requester. All four sort replies the same way. 200 calls onUploadSuccess. 403 or 411 shows the
 * message and posts a LoginEvent with autoLogout and refreshInfo set. Anything else shows a toast
 * and calls onUploadFailure with the caller's requestId.
 */
package app.presenter;

import android.content.Context;
import android.os.Build;

import com.ixnetia.cs.ncd.beans.LoginEvent;

import java.util.HashMap;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import app.cert.net.ApiCallback;
import app.cert.net.ApiRequester;
import app.cert.net.ApiUrls;
import app.security.ui.CacheManager;
import app.security.ui.CertUtils;
import app.security.ui.DeviceUtils;
import app.view.contract.UploadView;

public class LoginPresenter extends BasePresenter<UploadView> {

    @Inject
    public LoginPresenter() {
    }

    /**
     * msgType is passed through unchanged; requestId comes back in every view callback so the
     * caller can tell which action finished.
     */
    public void sendVerifyCode(final int requestId, String phone, String msgType) {
        getView().proDialogShow("获取验证码");

        HashMap<String, String> params = new HashMap<>();
        params.put("appKey", "YOUR_APP_KEY");
        params.put("version", String.valueOf(11));
        params.put("phone", phone);
        params.put("msgType", msgType);
        params.put("equipmentId", DeviceUtils.getEquipmentId());
        params.put("equipmentType", "android");
        params.put("nonce", DeviceUtils.getNonce());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // The signature must be the last entry added, since it is computed from the map as it
        // stands at this call.
        params.put("signature", DeviceUtils.getSignature(params));

        // The callbacks run later and each starts with getView, so the view must still be attached
        // when the reply arrives or getView throws.
        ApiRequester.getInstance().send(params, ApiUrls.getSmsSendUrl(), new ApiCallback() {
            @Override
            public void onResponse(String response) {
                // Dismiss comes first so the dialog closes on every branch below, including the
                // catch.
                getView().proDialogDismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    int rtnCode = object.getInt("rtnCode");
                    String rtnMsg = object.getString("rtnMsg");
                    if (rtnCode == 200) {
                        // Success passes back only requestId; no reply fields beyond rtnCode and
                        // rtnMsg are read.
                        getView().onUploadSuccess(requestId);
                    } else if (rtnCode == 403 || rtnCode == 411) {
                        getView().showToast(rtnMsg);
                        LoginEvent event = new LoginEvent();
                        // Both flags are set together; what each one triggers is decided by the
                        // event's subscriber.
                        event.autoLogout = true;
                        event.refreshInfo = true;
                        EventBus.getDefault().post(event);
                    } else {
                        getView().showToast(rtnMsg);
                        getView().onUploadFailure(requestId);
                    }

                } catch (JSONException e) {
                    // A body that is not JSON, or that lacks rtnCode or rtnMsg, ends here because
                    // getInt and getString throw on missing keys.
                    e.printStackTrace();
                    getView().showToast("服务异常");
                    getView().onUploadFailure(requestId);
                }
            }

            @Override
            public void onNoNetwork() {
                // onNoNetwork and onNetworkError differ only in the toast text.
                getView().proDialogDismiss();
                getView().showToast("请开启网络");
                getView().onUploadFailure(requestId);
            }

            @Override
            public void onNetworkError() {
                getView().proDialogDismiss();
                getView().showToast("网络异常");
                getView().onUploadFailure(requestId);
            }
        });
    }

    /**
     * Logs in with an SMS code; the reply is handled exactly like sendVerifyCode's, including the
     * 403/411 event path.
     */
    public void login(final int requestId, String phone, String verifyCode) {
        getView().proDialogShow("登录中···");

        // This map carries push ids, device build details and an empty carrier besides the code,
        // more than sendVerifyCode sends.
        HashMap<String, String> params = new HashMap<>();
        params.put("appKey", "YOUR_APP_KEY");
        params.put("version", String.valueOf(11));
        // Both push registration ids are read from the cache at call time and sent with the login.
        params.put("registrationId", CacheManager.getInstance().getString("pushIdTencent"));
        params.put("registrationId_xm", CacheManager.getInstance().getString("pushIdXiaomi"));
        params.put("phone", phone);
        params.put("equipmentId", DeviceUtils.getEquipmentId());
        params.put("equipmentType", "android");
        params.put("verifyCode", verifyCode);
        // Brand, model, device name and OS release come from android.os.Build; carrier is always
        // sent as an empty string.
        params.put("equipmentBrand", Build.BRAND);
        params.put("equipmentModel", Build.MODEL);
        params.put("equipmentDetailModel", Build.DEVICE);
        params.put("equipmentVersion", Build.VERSION.RELEASE);
        params.put("carrier", "");
        params.put("nonce", DeviceUtils.getNonce());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("signature", DeviceUtils.getSignature(params));

        ApiRequester.getInstance().send(params, ApiUrls.getRegisterUrl(), new ApiCallback() {
            @Override
            public void onResponse(String response) {
                getView().proDialogDismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    int rtnCode = object.getInt("rtnCode");
                    String rtnMsg = object.getString("rtnMsg");
                    // Only the callback fires on 200; any other fields in the login reply are
                    // ignored here.
                    if (rtnCode == 200) {
                        getView().onUploadSuccess(requestId);
                    } else if (rtnCode == 403 || rtnCode == 411) {
                        getView().showToast(rtnMsg);
                        LoginEvent event = new LoginEvent();
                        event.autoLogout = true;
                        event.refreshInfo = true;
                        EventBus.getDefault().post(event);
                    } else {
                        getView().showToast(rtnMsg);
                        getView().onUploadFailure(requestId);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    getView().showToast("服务异常");
                    getView().onUploadFailure(requestId);
                }
            }

            @Override
            public void onNoNetwork() {
                getView().proDialogDismiss();
                getView().showToast("请开启网络");
                getView().onUploadFailure(requestId);
            }

            @Override
            public void onNetworkError() {
                getView().proDialogDismiss();
                getView().showToast("网络异常");
                getView().onUploadFailure(requestId);
            }
        });
    }

    /**
     * Certificate login: signCert, data and signValue are forwarded as signCert, data and
     * signData; context is kept only for the 440 handler.
     */
    public void loginWithSignature(final int requestId, final Context context, String phone, String signCert,
                                    String data, String signValue) {
        getView().proDialogShow("登录中···");

        HashMap<String, String> params = new HashMap<>();
        params.put("appKey", "YOUR_APP_KEY");
        params.put("version", String.valueOf(11));
        params.put("registrationId", CacheManager.getInstance().getString("pushIdTencent"));
        params.put("registrationId_xm", CacheManager.getInstance().getString("pushIdXiaomi"));
        params.put("phone", phone);
        params.put("equipmentId", DeviceUtils.getEquipmentId());
        params.put("equipmentType", "android");
        params.put("signCert", signCert);
        params.put("data", data);
        params.put("signData", signValue);
        params.put("equipmentBrand", Build.BRAND);
        params.put("equipmentModel", Build.MODEL);
        params.put("equipmentDetailModel", Build.DEVICE);
        params.put("equipmentVersion", Build.VERSION.RELEASE);
        params.put("carrier", "");
        params.put("nonce", DeviceUtils.getNonce());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        // This request signature is separate from signValue, which travels untouched under
        // signData.
        params.put("signature", DeviceUtils.getSignature(params));

        ApiRequester.getInstance().send(params, ApiUrls.getCertLoginUrl(), new ApiCallback() {
            @Override
            public void onResponse(String response) {
                getView().proDialogDismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    int rtnCode = object.getInt("rtnCode");
                    String rtnMsg = object.getString("rtnMsg");
                    if (rtnCode == 200) {
                        getView().onUploadSuccess(requestId);
                    } else if (rtnCode == 403 || rtnCode == 411) {
                        getView().showToast(rtnMsg);
                        LoginEvent event = new LoginEvent();
                        event.autoLogout = true;
                        event.refreshInfo = true;
                        EventBus.getDefault().post(event);
                    } else {
                        // Code 440 first hands the context to CertUtils.handleCertLoginError, then
                        // still shows the toast and calls onUploadFailure like any other code.
                        if (rtnCode == 440) {
                            CertUtils.handleCertLoginError(context);
                        }
                        getView().showToast(rtnMsg);
                        getView().onUploadFailure(requestId);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    getView().showToast("服务异常");
                    getView().onUploadFailure(requestId);
                }
            }

            // Network callbacks never post a LoginEvent; they only dismiss, toast and report
            // failure.
            @Override
            public void onNoNetwork() {
                getView().proDialogDismiss();
                getView().showToast("请开启网络");
                getView().onUploadFailure(requestId);
            }

            @Override
            public void onNetworkError() {
                getView().proDialogDismiss();
                getView().showToast("网络异常");
                getView().onUploadFailure(requestId);
            }
        });
    }

    /**
     * Moves an account from oldPhone to newPhone with a verification code; userName and idCard are
     * always sent empty.
     */
    public void updatePhone(final int requestId, String oldPhone, String newPhone, String verifyCode) {
        getView().proDialogShow("更新数据");

        HashMap<String, String> params = new HashMap<>();
        params.put("appKey", "YOUR_APP_KEY");
        params.put("version", String.valueOf(11));
        // oldPhone takes the phone key used by every other method; newPhone goes under phone2.
        params.put("phone", oldPhone);
        params.put("phone2", newPhone);
        params.put("userName", "");
        params.put("idCard", "");
        params.put("verifyCode", verifyCode);
        params.put("equipmentId", DeviceUtils.getEquipmentId());
        params.put("equipmentType", "android");
        params.put("nonce", DeviceUtils.getNonce());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("signature", DeviceUtils.getSignature(params));

        // Reply handling matches the other three methods; 403/411 again skip onUploadFailure.
        ApiRequester.getInstance().send(params, ApiUrls.getModifyUrl(), new ApiCallback() {
            @Override
            public void onResponse(String response) {
                getView().proDialogDismiss();
                try {
                    JSONObject object = new JSONObject(response);
                    int rtnCode = object.getInt("rtnCode");
                    String rtnMsg = object.getString("rtnMsg");
                    if (rtnCode == 200) {
                        getView().onUploadSuccess(requestId);
                    } else if (rtnCode == 403 || rtnCode == 411) {
                        getView().showToast(rtnMsg);
                        LoginEvent event = new LoginEvent();
                        event.autoLogout = true;
                        event.refreshInfo = true;
                        EventBus.getDefault().post(event);
                    } else {
                        getView().showToast(rtnMsg);
                        getView().onUploadFailure(requestId);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    getView().showToast("服务异常");
                    getView().onUploadFailure(requestId);
                }
            }

            @Override
            public void onNoNetwork() {
                getView().proDialogDismiss();
                getView().showToast("请开启网络");
                getView().onUploadFailure(requestId);
            }

            @Override
            public void onNetworkError() {
                getView().proDialogDismiss();
                getView().showToast("网络异常");
                getView().onUploadFailure(requestId);
            }
        });
    }
}
