// Stand-in for the Tencent XG push SDK (com.tencent.android.tpush), which no registry serves: a
// plain stand-in so the project's code runs here. Only the members the project calls. Messages
// arrive as a local broadcast (see XGPushBaseReceiver) instead of from a push service.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.UUID;

/**
 * Registration. The token is derived from the device (ANDROID_ID, or a random id kept in
 * SharedPreferences when there is none), so it stays the same on one device. registerPush tells
 * the callback and broadcasts a "register" result to the app's own receiver.
 */
public class XGPushManager {
    private static final String PREFS = "xg_push_stand_in";
    private static final String KEY_DEVICE_ID = "deviceId";
    private static final String KEY_REGISTERED = "registered";

    private XGPushManager() {
    }

    public static void registerPush(Context context) {
        registerPush(context, null);
    }

    public static void registerPush(Context context, XGIOperateCallback callback) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        String deviceId = deviceId(app);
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
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        prefs(app).edit().putBoolean(KEY_REGISTERED, false).apply();
        XGPushBaseReceiver.deliver(app, XGPushBaseReceiver.unregisterResultIntent(XGPushBaseReceiver.SUCCESS));
    }

    /** The token once registerPush has run on this device, else null. */
    public static String getToken(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (!prefs(app).getBoolean(KEY_REGISTERED, false)) {
            return null;
        }
        return tokenFor(deviceId(app));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static String deviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException ignored) {
            // no settings provider: fall back to the kept random id
        }
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = prefs(context);
            id = prefs.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_DEVICE_ID, id).apply();
            }
        }
        return id;
    }

    /** 40 hex digits: SHA-1 of the device id. */
    private static String tokenFor(String deviceId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(("xg:" + deviceId).getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
