/*
 * Runs a decryption request with the cached encryption private key. decrypt(...) stores its inputs
 * on the shared singleton, rejects empty data or data type with 10501 and a reviewed reset-apply
 * status with 10506, then either verifies the user or calls the private decrypt() directly.
 * Verification tries fingerprint when its flag is cached and falls back to the PIN keyboard on
 * failure; there is no key-cache step. The private decrypt() builds the request from cached
 * credentials and the stored data and sends it, with the callback, through StsNetRequest.decrypt.
 */
package com.ixnetia.sts.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import com.ixnetia.sts.listener.OnCertDecryptResult;
import com.ixnetia.sts.listener.StsBiometricListener;
import com.ixnetia.sts.listener.StsKeyboardDialogListener;
import com.ixnetia.sts.models.CertDecryptResult;
import com.ixnetia.sts.net.StsNetRequest;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsBiometricUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;
import com.ixnetia.sts.util.StsKeyboardUtil;
import com.ixnetia.sts.util.StsToastUtil;

import java.util.HashMap;

public class DecryptManager {
    /**
     * Single instance from getInstance(). Its fields carry one request's state from decrypt(...)
     * into the later dialog callbacks, so a new call replaces them.
     */
    @SuppressLint("StaticFieldLeak")
    public static DecryptManager manager = new DecryptManager();

    /**
     * Activity
     */
    public Activity activity;

    /**
     * 解密返回结果
     */
    public OnCertDecryptResult result;

    /**
     * 待解密数据
     */
    public String data;

    /**
     * 数据编码方式
     */
    public String dataType;

    public static DecryptManager getInstance() {
        return manager;
    }

    /**
     * @param activity 发起请求的Activity
     * @param data     待解密数据
     * @param dataType 数据编码方式
     * @param result   返回解密结果
     * @param map      后台证书策略
     */
    public void decrypt(Activity activity, String data, String dataType, OnCertDecryptResult result, HashMap<String, String> map) {
        // Assigned first so both the early-exit callbacks and the later asynchronous steps can
        // read them.
        this.activity = activity;
        this.data = data;
        this.dataType = dataType;
        this.result = result;

        // Null and "" both count as empty; either ends the flow with code 10501.
        if (TextUtils.isEmpty(this.data) || TextUtils.isEmpty(this.dataType)) {
            this.result.certDecryptCallBack(new CertDecryptResult(10501, "\u53c2\u6570\u4e0d\u5168\u6216\u4e3a\u7a7a"));
            return;
        }

        // A reviewed reset-apply status blocks decryption with code 10506 before any dialog
        // appears.
        if (StsCacheUtil.getResetApplyStatus(activity) == StsConTable.reset_pin_status_reviewed) {
            this.result.certDecryptCallBack(new CertDecryptResult(10506, "\u8bf7\u5b8c\u6210PIN\u7801\u7684\u91cd\u7f6e"));
            return;
        }

        String vpd = map.get("vpd"); //是否验PIN

        // Only the exact string "1" requires verification; a missing or other vpd value decrypts
        // straight away.
        if ("1".equals(vpd)) {
            keyboard();
        } else {
            decrypt();
        }
    }

    /**
     * 显示PIN码输入框
     */
    private void keyboard() {
        // Shared by the PIN path and the biometric fallback: cancel reports 10303, OK runs
        // decrypt(), and any other pin code reports 10302.
        StsKeyboardDialogListener dialogListener = new StsKeyboardDialogListener() {
            @Override
            public void pinResult(int pinCode) {
                if (pinCode == StsConTable.keyboard_flag_cancel) {
                    result.certDecryptCallBack(new CertDecryptResult(10303, "\u5931\u8d25\uff0c\u7528\u6237\u70b9\u51fb\u53d6\u6d88"));
                } else if (pinCode == StsConTable.keyboard_flag_ok) {
                    decrypt();
                } else {
                    result.certDecryptCallBack(new CertDecryptResult(10302, "\u5931\u8d25\uff0cPIN\u9519\u8bef"));
                }
            }
        };

        // The PIN keyboard opens directly unless the fingerprint flag is cached.
        if (!StsCacheUtil.getFingerprintFlag(activity)) {
            //输入PIN码
            new StsKeyboardUtil().init(activity, dialogListener);
        } else {
            //验证指纹
            new StsBiometricUtil().verifyBiometric(activity, new StsBiometricListener() {
                @Override
                public void onBiometricResult(boolean success, boolean resetStatus, String message) {
                    if (success) {
                        decrypt();
                    } else {
                        // A failed fingerprint check may reset the fingerprint state, toasts the
                        // message, then falls back to the PIN keyboard with the same listener.
                        if (resetStatus) {
                            //重置指纹状态
                            StsBiometricUtil.resetBiometricStatus(activity);
                        }

                        StsToastUtil.showToastLongTime(activity, message);
                        new StsKeyboardUtil().init(activity, dialogListener);
                    }
                }
            });
        }
    }

    /**
     * 利用加密私钥解密
     */
    private void decrypt() {
        HashMap<String, String> map = new HashMap<>();
        map.put("app_key", StsCacheUtil.getAppKey(activity));
        map.put("secret_key", StsCacheUtil.getSecretKey(activity));
        map.put("unique_id", StsCacheUtil.getUniqueId(activity));
        // Uses the encryption private key, not the sign private key that the signing and login
        // requests send.
        map.put("enc_private_key", StsCacheUtil.getEncPrivateKey(activity));
        // CR and LF are stripped before sending, so "x\r\ny" becomes "xy".
        map.put("data", data.replace("\n", "").replace("\r", "")); //换行符去掉
        map.put("data_type", dataType);
        map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
        map.put("nonce", StsBaseUtil.getRandomNumber());
        map.put("time", String.valueOf(System.currentTimeMillis()));

        // The stored callback is handed over together with the request.
        StsNetRequest.decrypt(activity, map, result);
    }
}
