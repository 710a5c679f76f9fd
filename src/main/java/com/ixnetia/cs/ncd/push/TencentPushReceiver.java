/*
 * Receives callbacks from the Tencent push library. Unregister, tag and pass-through results are
 * only logged, and a non-empty registration token is cached under "pushIdTencent". Both shown and
 * clicked notifications go to handleNotification, which reads the custom content JSON and branches
 * on pushType: types 2 and 5 open a certificate screen through pushSign, type 3 logs out or
 * rebinds the user, and type 4 clears the notification bar when the push names another phone.
 * State comes from the App singleton: the logged-in user for the phone checks, and the top
 * activity to decide whether to start at once or hand the Intent to PushAsyncTask.
 */
package com.ixnetia.cs.ncd.push;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.beans.LoginEvent;
import com.ixnetia.cs.ncd.beans.SerializableMap;
import com.ixnetia.cs.ncd.beans.UpdateInfo;
import com.ixnetia.cs.ncd.greendao.CacheData;
import com.ixnetia.cs.ncd.greendao.UserInfo;
import com.ixnetia.cs.ncd.ui.MainActivity;
import com.ixnetia.cs.ncd.ui.launch.LaunchActivity;
import com.ixnetia.cs.ncd.ui.scan.CertLoginActivity;
import com.ixnetia.cs.ncd.ui.scan.CertSealActivity;
import com.ixnetia.cs.ncd.ui.scan.CertSignActivity;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import app.cert.net.CertActions;
import app.security.ui.AppLogger;
import app.security.ui.CacheManager;
import app.security.ui.CertUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理信鸽推送
 */
public class TencentPushReceiver extends XGPushBaseReceiver {

    /**
     * The unregister, tag and text-message callbacks only write their arguments to the log;
     * nothing is stored or acted on.
     */
    @Override//接收反注册结果
    public void onUnregisterResult(Context context, int i) {
        logI(" ");
        logI("腾讯推送 onUnregisterResult");
        logI("i = " + i);
    }

    @Override //接收反标签结果
    public void onDeleteTagResult(Context context, int i, String s) {
        logI(" ");
        logI("腾讯推送 onDeleteTagResult");
        logI("i = " + i);
        logI("s = " + s);
    }

    @Override //接收标签设置结果
    public void onSetTagResult(Context context, int i, String s) {
        logI(" ");
        logI("腾讯推送 onSetTagResult");
        logI("i = " + i);
        logI("s = " + s);
    }

    /**
     * Pass-through messages are logged but never passed to handleNotification, so only the two
     * notification callbacks below trigger actions.
     */
    @Override //透传消息
    public void onTextMessage(Context context, XGPushTextMessage xgPushTextMessage) {
        logI(" ");
        logI("腾讯推送 onTextMessage");
        logI("Title = " + xgPushTextMessage.getTitle());
        logI("Content = " + xgPushTextMessage.getContent());
        logI("CustomContent = " + xgPushTextMessage.getCustomContent());
        logI("PushChannel = " + xgPushTextMessage.getPushChannel());
    }

    /**
     * The token is cached whatever the result code i is, as long as it is non-empty.
     */
    @Override
    public void onRegisterResult(Context context, int i, XGPushRegisterResult xgPushRegisterResult) {        //接收注册结果
        logI(" ");
        logI("腾讯推送 onRegisterResult");
        logI("i = " + i);
        logI("Account = " + xgPushRegisterResult.getAccount());
        logI("DeviceId = " + xgPushRegisterResult.getDeviceId());
        String token = xgPushRegisterResult.getToken();
        logI("Token = " + token);
        logI("OtherPushToken = " + xgPushRegisterResult.getOtherPushToken());
        logI("AccessId = " + xgPushRegisterResult.getAccessId());
        logI("PushChannel = " + xgPushRegisterResult.getPushChannel());
        logI("Ticket = " + xgPushRegisterResult.getTicket());
        logI("TicketType = " + xgPushRegisterResult.getTicketType());

        // A null or empty token saves nothing, so this callback leaves any value already cached
        // under "pushIdTencent" in place.
        if (!TextUtils.isEmpty(token)) {
            CacheData cacheData = new CacheData("pushIdTencent", token);
            CacheManager.getInstance().save(cacheData);
        }
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult xgPushClickedResult) {//通知被点击结果
        logI(" ");
        logI("腾讯推送 onNotifactionClickedResult");
        logI("Title = " + xgPushClickedResult.getTitle());
        logI("Content = " + xgPushClickedResult.getContent());
        String customContent = xgPushClickedResult.getCustomContent();
        logI("CustomContent = " + customContent);
        logI("PushChannel = " + xgPushClickedResult.getPushChannel());
        logI("ActivityName = " + xgPushClickedResult.getActivityName());
        logI("MsgId = " + xgPushClickedResult.getMsgId());
        logI("ActionType = " + xgPushClickedResult.getActionType());
        logI("NotificationActionType = " + xgPushClickedResult.getNotificationActionType());

        // The shown callback below runs the same handling on the same content, so one push can act
        // once when it is displayed and again when it is tapped.
        handleNotification(context, customContent);
    }

    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult xgPushShowedResult) {//通知展示结果
        logI(" ");
        logI("腾讯推送 onNotifactionShowedResult");
        logI("Title = " + xgPushShowedResult.getTitle());
        logI("Content = " + xgPushShowedResult.getContent());
        String customContent = xgPushShowedResult.getCustomContent();
        logI("CustomContent = " + customContent);
        logI("PushChannel = " + xgPushShowedResult.getPushChannel());
        logI("Activity = " + xgPushShowedResult.getActivity());
        logI("MsgId = " + xgPushShowedResult.getMsgId());
        logI("NotifactionId = " + xgPushShowedResult.getNotifactionId());
        logI("NotificationActionType = " + xgPushShowedResult.getNotificationActionType());

        handleNotification(context, customContent);
    }

    /**
     * 处理消息
     */
    private void handleNotification(Context context, String message) {
        // A notification without custom content is ignored.
        if (message == null) {
            return;
        }
        try {
            // Expected shape: {"data": {"pushType": 2, "extrasparam": ...}}. If "data" or
            // "pushType" is missing, or the text is not JSON, a JSONException is thrown and the
            // catch at the end stops all handling.
            JSONObject allObject = new JSONObject(message);
            JSONObject dataObject = allObject.getJSONObject("data");
            int pushType = dataObject.getInt("pushType");
            // With no logged-in user, every push type only clears the notification bar (else
            // branch below).
            UserInfo userInfo = App.getInstance().getUserInfo();
            if (userInfo != null) {
                String phoneNum = userInfo.phoneNum;

                //消息类型 2签章
                if (pushType == 2) {
                    //清除所有通知栏通知
                    dismissNotification(context);

                    // For type 2, extrasparam is a plain link string. If the key is absent the
                    // link stays "", and pushSign returns at its empty check.
                    String url = "";
                    if (dataObject.has("extrasparam")) {
                        url = dataObject.getString("extrasparam");
                    }

                    pushSign(context, url);
                }
                //消息类型 3 内部功能 登出 或 去绑定
                else if (pushType == 3) {
                    // For types 3, 4 and 5, extrasparam must be a JSON object. If it is a string,
                    // getJSONObject throws and the catch ends handling.
                    JSONObject extraObject = null;

                    if (dataObject.has("extrasparam")) {
                        extraObject = dataObject.getJSONObject("extrasparam");
                    }


                    if (extraObject != null) {
                        // getInt and getString throw when a key is missing, so rtnCode, rtnMsg and
                        // phone must all be present for either action to run.
                        int rtnCode = extraObject.getInt("rtnCode");
                        String rtnMsg = extraObject.getString("rtnMsg");
                        String phone = extraObject.getString("phone");

                        // Acts when the push names no phone, or names the logged-in user's phone.
                        // With phone "" it acts for any user; with a different phone it does
                        // nothing. Codes other than 403 and 412 are ignored.
                        if (TextUtils.isEmpty(phone) || (!TextUtils.isEmpty(phoneNum) && phone.equals(phoneNum))) {
                            if (rtnCode == 403) {//要求登出
                                logout();
                            } else if (rtnCode == 412) {//去绑定
                                unbind(phoneNum, context);
                            }
                        }
                    }
                }
                //消息类型 4 不是当前用户的消息时清除通知
                else if (pushType == 4) {
                    JSONObject extraObject = null;

                    if (dataObject.has("extrasparam")) {
                        extraObject = dataObject.getJSONObject("extrasparam");
                    }


                    if (extraObject != null) {
                        String phone = extraObject.getString("phone");

                        // Clears only when the local user has a phone number and the push names a
                        // different one; matching phones leave the bar untouched.
                        if (!TextUtils.isEmpty(phoneNum) && !phone.equals(phoneNum)) {
                            //清除所有通知栏通知
                            dismissNotification(context);
                        }
                    }

                }
                //消息类型 5 签批
                else if (pushType == 5) {
                    JSONObject extraObject = null;

                    if (dataObject.has("extrasparam")) {
                        extraObject = dataObject.getJSONObject("extrasparam");
                    }

                    // The bar is cleared before the phone check, so a type 5 push for another user
                    // is still removed but opens no screen. Its link comes from the object's "url"
                    // key.
                    if (extraObject != null) {
                        //清除所有通知栏通知
                        dismissNotification(context);

                        String url = extraObject.getString("url");
                        String phone = extraObject.getString("phone");

                        if (TextUtils.isEmpty(phone) || (!TextUtils.isEmpty(phoneNum) && phone.equals(phoneNum))) {
                            pushSign(context, url);
                        }
                    }
                }
            } else {
                //清除所有通知栏通知
                dismissNotification(context);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void logI(String log) {
        AppLogger.log(log);
    }

    /**
     * Returns without starting anything when the link is empty, has no query part, lacks "type" or
     * "pn", or carries a type outside 1 to 5.
     */
    private void pushSign(Context context, String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }

        // Expects "path?key=value&key=value". For example, "a/b?type=3&pn=7" gives url "a/b" and
        // map {type=3, pn=7}. A link without a query part opens nothing.
        if (link.split("\\?").length < 2) {
            return;
        }
        // Only the first two pieces around '?' are used. For "a?b?c", url is "a", param is "b",
        // and "c" is not read.
        String url = link.split("\\?")[0];
        String param = link.split("\\?")[1];
        String[] params = param.split("&");

        HashMap<String, String> map = new HashMap<>();
        for (String s : params) {
            // Splits at the first '=', so a value may itself contain '='. A repeated key keeps its
            // last value, and values are stored as sent, not URL-decoded. A part without '=' is
            // skipped.
            int position = s.indexOf("=");
            if (position < 0) {
                continue;
            }
            map.put(s.substring(0, position), s.substring(position + 1));
        }

        // "pn" is only checked for presence here. Its value travels to the target screen inside
        // the map.
        if (!map.containsKey("type") || !map.containsKey("pn")) {
            return;
        }

        String signType = map.get("type");
        Intent intent = new Intent();
        // Type "1" or "4" opens CertSealActivity, "2" opens CertLoginActivity, and "3" or "5"
        // opens CertSignActivity. For "a/b?type=3&pn=7" the sign screen receives url "a/b".
        if ("1".equals(signType) || "4".equals(signType)) {
            intent.setClass(context, CertSealActivity.class);
        }
        //登录
        else if ("2".equals(signType)) {
            intent.setClass(context, CertLoginActivity.class);
        }
        else if ("3".equals(signType) || "5".equals(signType)) {
            intent.setClass(context, CertSignActivity.class);
        } else {
            return;
        }

        SerializableMap serializableMap = new SerializableMap();
        serializableMap.map = map;

        // The context here comes from a broadcast receiver, not an Activity. Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The whole parsed query map, including type and pn, goes in the "serializableMap" extra,
        // and the part before '?' goes in "url".
        intent.putExtra("serializableMap", serializableMap);
        intent.putExtra("url", url);

        Activity activity = App.getInstance().getTopActivity();

        // While the launch screen is on top, PushAsyncTask polls on a background thread and starts
        // the Intent from onPostExecute once that screen has left, so the target screen opens
        // after it.
        if (activity != null && activity.getClass() == LaunchActivity.class) {
            logI("App正在启动，推送进入AsyncTask");
            new PushAsyncTask(intent).execute("");
        } else {
            logI("跳转Activity");
            context.startActivity(intent);
        }


    }

    /**
     * 去绑定
     */
    private void unbind(String phone, Context context) {
        // The certificate is cleared before the query is sent, and it stays cleared whatever
        // rtnCode the query returns.
        CertUtils.clearCert(context);
        // The request uses the current top activity as its context. The callback starts
        // MainActivity from the context it is handed.
        CertActions.queryUserInfo(App.getInstance().getTopActivity(), phone, (callbackContext, rtnCode, msg) -> {
            if (rtnCode == 200) {

                UserInfo userInfo = App.getInstance().getUserInfo();
                // Only users with grade 1 get a restart: every activity is finished and
                // MainActivity opens in a new task with updateFlag 1 and autoLogout false. Other
                // grades get nothing further.
                if (userInfo.grade == 1) {
                    App.getInstance().finishAllActivities();

                    Intent intent = new Intent(callbackContext, MainActivity.class);
                    intent.putExtra("updateFlag", 1);
                    intent.putExtra("autoLogout", false);
                    intent.putExtra("updateInfo", new UpdateInfo());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    callbackContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * 退出登录
     */
    private void logout() {
        // Logout is not done here. A LoginEvent with autoLogout and refreshInfo set is posted on
        // the default EventBus for its subscribers to handle.
        LoginEvent event = new LoginEvent();
        event.autoLogout = true;
        event.refreshInfo = true;

        EventBus.getDefault().post(event);
    }

    /**
     * 清除所有通知栏通知
     */
    private void dismissNotification(Context context) {
        // cancelAll removes every notification this app has posted, not only the one from this
        // push.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);

        if (manager != null) {
            manager.cancelAll();
        }
    }
}
