/*
 * Helpers for device identity, digests, PIN storage and small UI and network checks. getDeviceID
 * builds an input string from build data and, when permitted, the phone identifier. It returns the
 * native result for that string or, if the native result is empty, its MD5 hex. getPinHash and
 * checkPin must be used as a pair: the stored text carries its own salt, which checkPin reads back
 * to recompute the hash. sortList joins the map's values into one string, in the order of their
 * sorted keys.
 */
package com.ixnetia.sts.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.ixnetia.sts.jni.NativeLoader;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class StsBaseUtil {

    /**
     * 获取设备唯一标识
     * @param context：Context上下文
     * @return 返回设备唯一标识
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceIdentification(Context context) {
        return getDeviceID(context);
    }

    /**
     * 获取设备唯一标识
     *
     * @param context：Context上下文
     */
    @SuppressLint("HardwareIds")
    public static String getDeviceID(Context context) {
        String source = Build.FINGERPRINT + Build.SERIAL;
        // The phone identifier is added only when READ_PHONE_STATE is granted, so granting or
        // revoking that permission changes the input and thus the result.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (manager != null) {
                // getImei exists from API 26. Older releases use getDeviceId. From Android 10 an
                // ordinary app is refused the IMEI and gets the identifier without it.
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        source += manager.getImei();
                    } else {
                        source += manager.getDeviceId();
                    }
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }
        }

        // A non-empty native result wins; the second argument is a path under the app's files
        // directory named DeviceId.
        String deviceId = NativeLoader.getDeviceIdentification(source, context.getFilesDir() + File.separator + "DeviceId");
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        // On the fallback path the result is the 32-character MD5 hex of the same input.
        return getMd5Str(source);
    }



    /***
     * 获取MD5加密字符串
     * @param msg String: 加密前明文
     * @return String: 加密后摘要
     */
    public static String getMd5Str(String msg) {
        String hex;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] hash = md.digest(msg.getBytes(StandardCharsets.UTF_8));
            StringBuilder hexString = new StringBuilder();
            for (byte aByte : hash) {
                // The mask turns a signed byte into 0 to 255, so byte -1 gives ff and not
                // ffffffff; a single digit is padded, so 0x0a gives 0a, and the hex is always 32
                // characters.
                hex = Integer.toHexString(0xFF & aByte);
                if (hex.length() == 1) {
                    hexString.append('0').append(hex);
                } else {
                    hexString.append(hex);
                }
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        // Reached only when MD5 is unavailable, so callers can get an empty string.
        return "";
    }

    /**
     * The stored form of a PIN: a new random salt and the PBKDF2 hash of the PIN under it, as
     * "salt:hash" in Base64.
     */
    public static String getPinHash(String pin) {
        // A new 16-byte salt is drawn on each call, so two hashes of the same PIN differ and must
        // be compared with checkPin, not with equals.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        return getPinHash(pin, Base64.encodeToString(salt, Base64.NO_WRAP));
    }

    /**
     * Whether pin is the PIN whose stored form (from getPinHash) is stored.
     */
    public static boolean checkPin(String pin, String stored) {
        // A null value or a missing or leading colon gives false without hashing. Otherwise the
        // hash is recomputed with the stored salt text, and the whole salt:hash strings are
        // compared in constant time. A failed hash returns an empty string, which cannot equal a
        // non-empty stored value.
        int i = stored == null ? -1 : stored.indexOf(':');
        return i > 0 && MessageDigest.isEqual(getPinHash(pin, stored.substring(0, i)).getBytes(StandardCharsets.UTF_8),
                stored.getBytes(StandardCharsets.UTF_8));
    }

    private static String getPinHash(String pin, String salt) {
        try {
            // 10000 iterations and a 256-bit key give 32 bytes, which are 44 Base64 characters. A
            // salt that is not valid Base64 throws IllegalArgumentException, caught below. A null
            // pin is not caught and throws at toCharArray.
            PBEKeySpec spec = new PBEKeySpec(pin.toCharArray(), Base64.decode(salt, Base64.NO_WRAP), 10000, 256);
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
            // The salt is kept in its Base64 text form, so checkPin can reuse the prefix exactly
            // as stored.
            return salt + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * 随机生成16位数字
     *
     * @return String: 随机的16位数字字符串
     */
    public static String getRandomNumber() {
        StringBuilder builder = new StringBuilder();
        Random random = new Random();
        for (int i = 0; i < 16; i++) {
            // Each digit is 0 to 9 and leading zeros are kept, so the length is always 16.
            builder.append(random.nextInt(10));
        }
        return builder.toString();
    }

    /**
     * 检查网络状态
     *
     * @param context ： 上下文
     * @return 网络连接状态：true：已连接，false：未连接
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no active network.
        return manager != null && manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isAvailable();
    }

    /**
     * 通用，弹出土司
     *
     * @param context ： 上下文
     * @param msg     ：土司内容
     */
    public static void showToast(Context context, String msg) {
        // Null or empty text shows nothing.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }



    /**
     * 排序生成字符串
     *
     * @param map: 排序前的键值对
     * @return String: 排序后生成的字符串
     */
    public static String sortList(Map<String, String> map) {
        // Keys sort in natural String order and only the values are joined, with no separator:
        // {b=2, a=1} gives 12. A null value adds the text null, and an empty map gives an empty
        // string.
        List<String> keys = new ArrayList<>(map.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            sb.append(map.get(key));
        }
        return sb.toString();
    }

}
