/*
 * Static helpers that call the server's user endpoints and turn each JSON reply into app state or
 * callbacks. Every request shows a spinner that cannot be cancelled and builds a signed parameter
 * map. It goes through ApiRequester.send, and the reply's rtnCode and rtnMsg decide what happens
 * next. Certificate submission ends by re-querying user info. That query saves the result into
 * App's UserInfo and then posts a LoginEvent on EventBus. The codes 403 and 411 post a logout
 * event instead of calling the caller back.
 */
package app.cert.net;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.beans.LoginEvent;
import com.ixnetia.cs.ncd.greendao.UserInfo;
import com.ixnetia.sts.STShield;

import app.callback.ErrorCallback;
import app.callback.MessageCallback;
import app.callback.StatusCallback;
import app.security.ui.DeviceUtils;
import app.security.ui.ToastUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CertActions {

    /**
     * This is only a second name for refreshUserInfo, with the same behaviour.
     */
    public static void updateUserInfo(Context context, String phone) {
        refreshUserInfo(context, phone);
    }

    public static void refreshUserInfo(Context context, String phone) {
        // The lambda ignores the code, so a refresh event is posted after success, server errors
        // and network errors alike. For 403 and 411, queryUserInfo never calls this lambda and
        // posts its own event.
        queryUserInfo(context, phone, (callbackContext, code, msg) -> {
            LoginEvent event = new LoginEvent();
            event.refreshInfo = true;
            EventBus.getDefault().post(event);
        });
    }

    /**
     * This is the same as showToast, so both names show a toast.
     */
    public static void showMessage(Context context, CharSequence msg) {
        showToast(context, msg);
    }

    public static void showToast(Context context, CharSequence msg) {
        ToastUtil.showToast(context, msg);
    }

    /**
     * 提交三级认证
     */
    public static void submitCertificate(final Activity activity, String signCert, final String phone, String agree,
                                         final ErrorCallback errorCallback) {
        // The dialog can't be dismissed by the user, so every ApiCallback branch below must
        // dismiss it. Each branch checks isShowing first.
        final ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("上传结果中···");
        progressDialog.show();

        HashMap<String, String> param = new HashMap<>();
        param.put("appKey", "YOUR_APP_KEY");
        param.put("signCert", signCert); //三级认证书
        // The version is sent as the string "11".
        param.put("version", String.valueOf(11));
        param.put("phone", phone);
        param.put("agree", agree);
        param.put("equipmentId", DeviceUtils.getEquipmentId());
        param.put("equipmentType", "android");
        param.put("nonce", DeviceUtils.getNonce());
        // The time is in epoch milliseconds, as a decimal string.
        param.put("time", String.valueOf(System.currentTimeMillis()));
        // getSignature is passed the map before the signature key exists. Any field meant to be
        // among its input must be put above this line.
        param.put("signature", DeviceUtils.getSignature(param));
        ApiRequester.getInstance().send(param, ApiUrls.getThreeGradeUrl(), new ApiCallback() {

            @Override
            public void onResponse(String response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("rtnCode");
                    String msg = json.getString("rtnMsg");
                    // A 401 opens a choice dialog instead of calling errorCallback. "否" only
                    // refreshes user info. "是" repeats the whole submission with agree set to
                    // "agree", which shows a new spinner and sends a new request whose reply is
                    // handled here again.
                    if (code == 401) {
                        new AlertDialog.Builder(activity)
                                .setTitle("提示")
                                .setMessage("您已在其他设备做过实名认证,如果在本设备继续做实名认证,其他设备将解绑")
                                .setNegativeButton("否", (dialog, which) -> CertActions.updateUserInfo(activity, phone))
                                .setPositiveButton("是", (dialog, which) -> CertActions.submitCertificate(activity, signCert,
                                        phone, "agree", errorCallback)).create().show();
                    } else if (code == 200) {
                        // Success is also reported through errorCallback.onError, with code 200,
                        // so callers must check the code to tell it from a failure.
                        updateUserInfo(activity, phone);
                        errorCallback.onError(code, msg);
                    } else {
                        updateUserInfo(activity, phone);
                        errorCallback.onError(code, msg);
                    }
                } catch (JSONException e) {
                    // Invalid JSON, or a missing rtnCode or rtnMsg, is reported as code -1.
                    e.printStackTrace();
                    errorCallback.onError(-1, "服务异常");
                }
            }

            @Override
            public void onNetworkError() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Transport failures and a missing network both report code -1, differing only in
                // the message.
                errorCallback.onError(-1, "网络异常");
            }

            @Override
            public void onNoNetwork() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                errorCallback.onError(-1, "请开启网络");
            }
        });
    }

    /**
     * 查询用户信息
     */
    public static void queryUserInfo(final Context context, String phone, MessageCallback messageCallback) {
        // Unlike submitCertificate, the failure paths here also show a toast before calling
        // messageCallback.
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("查询信息");
        progressDialog.show();

        HashMap<String, String> param = new HashMap<>();
        param.put("appKey", "YOUR_APP_KEY");
        param.put("version", String.valueOf(11));
        param.put("phone", phone);
        param.put("equipmentId", DeviceUtils.getEquipmentId());
        param.put("equipmentType", "android");
        param.put("nonce", DeviceUtils.getNonce());
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("signature", DeviceUtils.getSignature(param));
        ApiRequester.getInstance().send(param, ApiUrls.getUserInfoUrl(), new ApiCallback() {

            @Override
            public void onResponse(String response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("rtnCode");
                    String msg = json.getString("rtnMsg");
                    if (code == 200) {
                        // idCard, userName and grade must all be present; any missing one throws
                        // into the -1 branch. These reads happen before the stored UserInfo is
                        // fetched, so nothing is changed on failure.
                        JSONObject userInfo = json.getJSONObject("userInfo");
                        String idCardNum = userInfo.getString("idCard");
                        String idCardName = userInfo.getString("userName");
                        int grade = userInfo.getInt("grade");
                        // The stored UserInfo is reused so its other fields survive. A new one is
                        // made only when none is stored yet.
                        UserInfo info = App.getInstance().getUserInfo();
                        if (info == null) {
                            info = new UserInfo();
                        }
                        info.phoneNum = phone;
                        info.idCardNum = idCardNum;
                        info.idCardName = idCardName;
                        info.grade = grade;
                        // A successful query marks the user as logged in, even when the object was
                        // just created.
                        info.loginStatus = true;
                        App.getInstance().setUserInfo(info);
                        messageCallback.onMessage(context, code, msg);
                    } else if (code == 403 || code == 411) {
                        showMessage(context, msg);
                        LoginEvent event = new LoginEvent();
                        event.autoLogout = true;
                        event.refreshInfo = true;
                        EventBus.getDefault().post(event);
                    } else {
                        showMessage(context, msg);
                        messageCallback.onMessage(context, code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showMessage(context, "服务异常");
                    messageCallback.onMessage(context, -1, "服务异常");
                }
            }

            @Override
            public void onNoNetwork() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showMessage(context, "请开启网络");
                messageCallback.onMessage(context, -1, "请开启网络");
            }

            @Override
            public void onNetworkError() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showMessage(context, "网络异常");
                messageCallback.onMessage(context, -1, "网络异常");
            }
        });
    }

    /**
     * This posts the token and its time to the cache-token endpoint. It reports through
     * StatusCallback and never touches the stored UserInfo.
     */
    public static void refreshToken(Context context, String phone, String token, String tokenTime, String pn,
                                    StatusCallback callback) {
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setMessage("查询信息");
        progressDialog.show();

        HashMap<String, String> param = new HashMap<>();
        param.put("appKey", "YOUR_APP_KEY");
        param.put("version", String.valueOf(11));
        param.put("phone", phone);
        param.put("token", token);
        // phone_info carries a device ID obtained with this context, alongside the equipmentId
        // from DeviceUtils.
        param.put("phone_info", STShield.getInstance().getDeviceID(context)); //ST盾的签名设备ID
        param.put("token_time", tokenTime);
        param.put("pn", pn);
        param.put("equipmentId", DeviceUtils.getEquipmentId());
        param.put("equipmentType", "android");
        param.put("nonce", DeviceUtils.getNonce());
        param.put("time", String.valueOf(System.currentTimeMillis()));
        // This signature is taken before any signature key is in the map, as in the other helpers.
        param.put("signature", DeviceUtils.getSignature(param));
        ApiRequester.getInstance().send(param, ApiUrls.getCacheTokenUrl(), new ApiCallback() {
            @Override
            public void onNetworkError() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                callback.onStatus(-1, "网络异常");
            }

            @Override
            public void onNoNetwork() {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                callback.onStatus(-1, "请开启网络");
            }

            @Override
            public void onResponse(String response) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("rtnCode");
                    String msg = json.getString("rtnMsg");
                    // For 403 and 411 only the logout event fires and callback.onStatus is never
                    // called, so a caller waiting on it gets no reply. Every other code, 200
                    // included, goes to onStatus unchanged.
                    if (code == 403 || code == 411) {
                        LoginEvent event = new LoginEvent();
                        event.autoLogout = true;
                        event.refreshInfo = true;
                        EventBus.getDefault().post(event);
                    } else {
                        callback.onStatus(code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure reaches the caller as status -1 with no toast, unlike in
                    // queryUserInfo.
                    callback.onStatus(-1, "服务异常");
                }
            }
        });
    }
}
