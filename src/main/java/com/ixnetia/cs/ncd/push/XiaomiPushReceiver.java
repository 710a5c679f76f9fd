/*
 * Receives callbacks from the Xiaomi push library. Arrived and clicked notifications go to
 * handleNotification, which reads JSON from the "msg_content" extra. It branches on a top-level
 * pushType: types 2 and 5 open a certificate screen through pushSign, type 3 logs out or rebinds
 * the user, and type 4 clears notifications meant for another phone. A successful "register"
 * result caches the registration ID under "pushIdXiaomi" from both onCommandResult and
 * onReceiveRegisterResult. The other commands are only logged. The App singleton supplies the
 * logged-in user for the phone checks and the top activity, which decides whether the Intent
 * starts at once or waits in PushAsyncTask.
 */
package com.ixnetia.cs.ncd.push;

import android.app.Activity;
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
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import app.cert.net.CertActions;
import app.security.ui.AppLogger;
import app.security.ui.CacheManager;
import app.security.ui.CertUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理小米推送
 */
public class XiaomiPushReceiver extends PushMessageReceiver {
    private void logI(String log) {
        AppLogger.log(log);
    }

    /**
     * Pass-through messages are only logged and never reach handleNotification.
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        logI(" ");
        logI("小米推送 onReceivePassThroughMessage");
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        logI(" ");
        logI("小米推送 onNotificationMessageClicked");
        handleNotification(context, message);
    }

    /**
     * Arrival runs the same handling as a click, so a single push can act once when it arrives and
     * again when it is tapped.
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        logI(" ");
        logI("小米推送 onNotificationMessageArrived");

        handleNotification(context, message);
    }

    private void handleNotification(Context context, MiPushMessage message) {
        logI("content = " + message.getContent());
        // The payload is read from the "msg_content" entry of the extras map, not from getContent.
        // The fields below are only written to the log.
        String extra = message.getExtra().get("msg_content");
        logI("extra = " + extra);
        logI("alias = " + message.getAlias());
        logI("category = " + message.getCategory());
        logI("description = " + message.getDescription());
        logI("messageid = " + message.getMessageId());
        logI("title = " + message.getTitle());
        logI("topic = " + message.getTopic());
        logI("useraccount = " + message.getUserAccount());
        logI("messagetype = " + message.getMessageType());
        logI("notifyid = " + message.getNotifyId());
        logI("notifytype = " + message.getNotifyType());
        logI("passthrough = " + message.getPassThrough());

        // A message without msg_content is ignored. Malformed JSON or a missing key ends handling
        // in the catch below, where the message is logged.
        if (extra == null) {
            return;
        }
        try {
            JSONObject allObject = new JSONObject(extra);
            // pushType and extrasparam sit at the top level of the JSON, for example
            // {"pushType":2,"extrasparam":"a/b?type=1&pn=9"}. A missing pushType throws into the
            // catch.
            int pushType = allObject.getInt("pushType");
            UserInfo userInfo = App.getInstance().getUserInfo();

            // With no logged-in user, every push type only clears notifications (else branch
            // below).
            if (userInfo != null) {
                String phoneNum = userInfo.phoneNum;
                //消息类型 2签章
                if (pushType == 2) {
                    // Notifications are cleared first, then the link is opened.
                    MiPushClient.clearNotification(context);

                    // If extrasparam is absent the link stays "", and pushSign returns at its
                    // empty check.
                    String url = "";
                    if (allObject.has("extrasparam")) {
                        url = allObject.getString("extrasparam");
                    }

                    pushSign(context, url);
                }
                //消息类型 3 内部功能 登出 或 去绑定
                else if (pushType == 3) {
                    JSONObject extraObject = null;

                    if (allObject.has("extrasparam")) {
                        // For types 3, 4 and 5, extrasparam must be a JSON object. A string value
                        // makes getJSONObject throw, and handling stops in the catch.
                        extraObject = allObject.getJSONObject("extrasparam");
                    }


                    if (extraObject != null) {
                        // getInt and getString throw when a key is missing, so rtnCode, rtnMsg and
                        // phone must all be present.
                        int rtnCode = extraObject.getInt("rtnCode");
                        String rtnMsg = extraObject.getString("rtnMsg");
                        String phone = extraObject.getString("phone");

                        // Acts when the push names no phone or names the logged-in user's phone.
                        // For rtnCode 403 it logs out, and for 412 it rebinds; any other code does
                        // nothing.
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

                    if (allObject.has("extrasparam")) {
                        extraObject = allObject.getJSONObject("extrasparam");
                    }


                    if (extraObject != null) {
                        String phone = extraObject.getString("phone");

                        // Clears only when the local user has a phone number and the push names a
                        // different one.
                        if (!TextUtils.isEmpty(phoneNum) && !phone.equals(phoneNum)) {
                            MiPushClient.clearNotification(context);
                        }
                    }
                } else if (pushType == 5) {
                    JSONObject extraObject = null;

                    if (allObject.has("extrasparam")) {
                        extraObject = allObject.getJSONObject("extrasparam");
                    }


                    if (extraObject != null) {
                        // Cleared before the phone check, so a type 5 push for another user is
                        // removed but opens no screen. The link comes from the object's "url" key.
                        MiPushClient.clearNotification(context);

                        String url = extraObject.getString("url");
                        String phone = extraObject.getString("phone");

                        if (TextUtils.isEmpty(phone) || (!TextUtils.isEmpty(phoneNum) && phone.equals(phoneNum))) {
                            pushSign(context, url);
                        }
                    }


                }
            } else {
                MiPushClient.clearNotification(context);
            }
        } catch (JSONException e) {
            logI("e.printStackTrace() = " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Returns without starting anything when the link is empty, has no query part, lacks "type" or
     * "pn", or has a type outside 1 to 5.
     */
    private void pushSign(Context context, String link) {
        if (TextUtils.isEmpty(link)) {
            return;
        }

        // Expects "path?key=value&key=value". For example, "a/b?type=1&pn=9" gives url "a/b" and
        // map {type=1, pn=9}. A link without a query part opens nothing.
        if (link.split("\\?").length < 2) {
            return;
        }
        // Only the first two pieces around '?' are used. For "a?b?c", url is "a" and "c" is not
        // read.
        String url = link.split("\\?")[0];
        String param = link.split("\\?")[1];
        String[] params = param.split("&");

        HashMap<String, String> map = new HashMap<>();
        for (String s : params) {
            // Splits at the first '=', so values may contain '='. For a repeated key, the last
            // value wins. Values are not URL-decoded. A part without '=' is skipped.
            int position = s.indexOf("=");
            if (position < 0) {
                continue;
            }
            map.put(s.substring(0, position), s.substring(position + 1));
        }

        if (!map.containsKey("type") || !map.containsKey("pn")) {
            return;
        }

        String signType = map.get("type");
        Intent intent = new Intent();
        // Type "1" or "4" opens CertSealActivity, "2" opens CertLoginActivity, and "3" or "5"
        // opens CertSignActivity. For "a/b?type=1&pn=9" the seal screen gets url "a/b" plus the
        // full map.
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

        // A receiver context is not an Activity, so Android needs FLAG_ACTIVITY_NEW_TASK to start
        // a screen from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("serializableMap", serializableMap);
        intent.putExtra("url", url);

        Activity activity = App.getInstance().getTopActivity();

        // With the launch screen on top, PushAsyncTask waits on a background thread until that
        // screen leaves and then starts the Intent, so the target opens after it.
        if (activity != null && activity.getClass() == LaunchActivity.class) {
            logI("App正在启动，推送进入AsyncTask");
            new PushAsyncTask(intent).execute("");
        } else {
            logI("跳转SignActivity");
            context.startActivity(intent);
        }
    }

    /**
     * 去绑定
     */
    private void unbind(String phone, Context context) {
        // The certificate is cleared before the query and stays cleared whatever rtnCode comes
        // back.
        CertUtils.clearCert(context);
        CertActions.queryUserInfo(App.getInstance().getTopActivity(), phone, (callbackContext, rtnCode, msg) -> {
            if (rtnCode == 200) {

                UserInfo userInfo = App.getInstance().getUserInfo();
                // Only grade 1 users are restarted: all activities are finished and MainActivity
                // opens in a new task with updateFlag 1 and autoLogout false.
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
        // Posts a LoginEvent with autoLogout and refreshInfo set on the default EventBus. Its
        // subscribers carry out the logout.
        LoginEvent event = new LoginEvent();
        event.autoLogout = true;
        event.refreshInfo = true;

        EventBus.getDefault().post(event);
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        logI(" ");
        logI("小米推送 onCommandResult");
        // cmdArg1 and cmdArg2 are null when the argument list is missing or too short. A result
        // code of 0 takes the success branch for every command.
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);

        if ("register".equals(command)) {
            if (message.getResultCode() == 0L) {

                String mRegId = cmdArg1;

                // On success, the first argument is cached under "pushIdXiaomi".
                // onReceiveRegisterResult writes the same key, so whichever callback runs last
                // sets the stored value.
                CacheData cacheData = new CacheData("pushIdXiaomi", mRegId);
                CacheManager.getInstance().save(cacheData);
            }
        } else if ("set-alias".equals(command)) {
            // The alias, topic and accept-time commands only log their arguments or a failure
            // message; nothing is stored.
            logI("设置别名");
            if (message.getResultCode() == 0L) {
                String mAlias = cmdArg1;
                logI("mAlias = " + mAlias);
            } else {
                logI("设置失败");
            }
        } else if ("unset-alias".equals(command)) {
            logI("取消别名");
            if (message.getResultCode() == 0L) {
                String mAlias = cmdArg1;
                logI("mAlias = " + mAlias);
            } else {
                logI("取消失败");
            }
        } else if ("subscribe-topic".equals(command)) {
            logI("设置订阅主题");
            if (message.getResultCode() == 0L) {
                String mTopic = cmdArg1;
                logI("mTopic = " + mTopic);
            } else {
                logI("设置失败");
            }
        } else if ("unsubscibe-topic".equals(command)) {
            logI("取消订阅主题");
            if (message.getResultCode() == 0L) {
                String mTopic = cmdArg1;
                logI("mTopic = " + mTopic);
            } else {
                logI("取消失败");
            }
        } else if ("accept-time".equals(command)) {
            logI("设置免打扰时间");
            if (message.getResultCode() == 0L) {
                String mStartTime = cmdArg1;
                String mEndTime = cmdArg2;

                logI("mStartTime = " + mStartTime);
                logI("mEndTime = " + mEndTime);
            } else {
                logI("设置失败");
            }
        }
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        logI(" ");
        logI("小米推送 onReceiveRegisterResult");
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String mRegId = null;

        if ("register".equals(command)) {
            // On success, the same "pushIdXiaomi" key as in onCommandResult is written, and then
            // the ID is logged.
            if (message.getResultCode() == 0L) {
                mRegId = cmdArg1;
                CacheData cacheData = new CacheData("pushIdXiaomi", mRegId);
                CacheManager.getInstance().save(cacheData);

                logI("mRegId = " + mRegId);
            } else {
                logI(" 注册失败 ");
            }
        } else {
            // Any command other than "register" is logged as a registration failure.
            logI(" 注册失败 ");
        }
    }
}
