// Part of the stand-ins for the two push SDKs (Tencent XG, com.tencent.android.tpush, and Xiaomi,
// com.xiaomi.mipush.sdk), which no registry serves: what both need of the device. Their tokens are
// derived from a device id, so a token stays the same on one device.
package stub.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.UUID;

public final class PushDevice {
    private static final String KEY_DEVICE_ID = "deviceId";

    private PushDevice() {
    }

    /** The application context, or the context itself when it has none. */
    public static Context appContext(Context context) {
        return context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** ANDROID_ID, or a random id kept in the named SharedPreferences when there is none. */
    public static String deviceId(Context context, String prefsName) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (RuntimeException ignored) {
            // no settings provider: fall back to the kept random id
        }
        if (TextUtils.isEmpty(id)) {
            SharedPreferences prefs = prefs(context, prefsName);
            id = prefs.getString(KEY_DEVICE_ID, null);
            if (TextUtils.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_DEVICE_ID, id).apply();
            }
        }
        return id;
    }

    /** The digest (e.g. "SHA-1", "SHA-256") of the text's UTF-8 bytes. */
    public static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(Charset.forName("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
