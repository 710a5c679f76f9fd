// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves: a plain
// stand-in so the project's code runs here. Only the members the project calls. Messages arrive
// as a local broadcast (see PushMessageReceiver) instead of from a push service.
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import stub.push.PushDevice;

/**
 * Registration and notification clearing. The regId is derived from the device (ANDROID_ID, or a
 * random id kept in SharedPreferences when there is none) and the appId, so it stays the same on
 * one device. registerPush broadcasts a "register" result to the app's own receiver.
 */
public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscibe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    private static final String PREFS = "mi_push_stand_in";
    private static final String KEY_REG_ID = "regId";

    private MiPushClient() {
    }

    public static void registerPush(Context context, String appId, String appKey) {
        Context app = PushDevice.appContext(context);
        String regId = regIdFor(PushDevice.deviceId(app, PREFS), appId);
        prefs(app).edit().putString(KEY_REG_ID, regId).apply();
        PushMessageReceiver.deliver(app, PushMessageReceiver.registerResultIntent(0L, regId));
    }

    public static void unregisterPush(Context context) {
        prefs(PushDevice.appContext(context)).edit().remove(KEY_REG_ID).apply();
    }

    /** The regId once registerPush has run on this device, else null. */
    public static String getRegId(Context context) {
        return prefs(PushDevice.appContext(context)).getString(KEY_REG_ID, null);
    }

    /** Removes this app's notifications. */
    public static void clearNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    private static SharedPreferences prefs(Context context) {
        return PushDevice.prefs(context, PREFS);
    }

    /** Base64 (URL-safe, unpadded) of SHA-256 over the app id and device id. */
    private static String regIdFor(String deviceId, String appId) {
        return Base64.encodeToString(PushDevice.digest("SHA-256", "mi:" + appId + ":" + deviceId),
                Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
    }
}
