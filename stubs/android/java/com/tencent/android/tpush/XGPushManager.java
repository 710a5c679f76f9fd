// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a
// plain stand-in so the project's code runs here. Only the members the project calls. Messages
// arrive as a local broadcast (see XGPushBaseReceiver) instead of from a push service.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import stub.push.PushDevice;

/**
 * Registration. The token is derived from the device (ANDROID_ID, or a random id kept in
 * SharedPreferences when there is none), so it stays the same on one device. registerPush tells
 * the callback and broadcasts a "register" result to the app's own receiver.
 */
public class XGPushManager {
    private static final String PREFS = "xg_push_stand_in";
    private static final String KEY_REGISTERED = "registered";

    private XGPushManager() {
    }

    public static void registerPush(Context context) {
        registerPush(context, null);
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        Context app = PushDevice.appContext(context);
        String deviceId = PushDevice.deviceId(app, PREFS);
        String token = tokenFor(deviceId);
        prefs(app).edit().putBoolean(KEY_REGISTERED, true).apply();
        if (callback != null) {
            callback.onSuccess(token, 0);
        }
        Intent intent = XGPushBaseReceiver.registerResultIntent(XGPushBaseReceiver.SUCCESS, token);
        intent.putExtra(XGPushBaseReceiver.EXTRA_DEVICE_ID, deviceId);
        XGPushBaseReceiver.deliver(app, intent);
    }

    public static void unregisterPush(Context context) {
        Context app = PushDevice.appContext(context);
        prefs(app).edit().putBoolean(KEY_REGISTERED, false).apply();
        XGPushBaseReceiver.deliver(app, XGPushBaseReceiver.unregisterResultIntent(XGPushBaseReceiver.SUCCESS));
    }

    /** The token once registerPush has run on this device, else null. */
    public static String getToken(Context context) {
        Context app = PushDevice.appContext(context);
        if (!prefs(app).getBoolean(KEY_REGISTERED, false)) {
            return null;
        }
        return tokenFor(PushDevice.deviceId(app, PREFS));
    }

    private static SharedPreferences prefs(Context context) {
        return PushDevice.prefs(context, PREFS);
    }

    /** 40 hex digits: SHA-1 of the device id. */
    private static String tokenFor(String deviceId) {
        StringBuilder sb = new StringBuilder();
        for (byte b : PushDevice.digest("SHA-1", "xg:" + deviceId)) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
