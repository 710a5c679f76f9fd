/*
 * Runs a certificate seal request. certSeal(activity, pn, result, map) stores its inputs on the
 * shared singleton, refuses with code 10506 when the cached reset-apply status is the reviewed
 * state, and then either verifies the user or goes straight to the private certSeal().
 * Verification tries fingerprint when that flag is cached and falls back to the PIN keyboard on
 * failure; there is no key-cache step here. The private certSeal() builds the request from cached
 * credentials and passes it, with the stored callback, to StsNetRequest.certSeal.
 */
package com.ixnetia.sts.manager;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.ixnetia.sts.listener.OnCertSealResult;
import com.ixnetia.sts.listener.StsBiometricListener;
import com.ixnetia.sts.listener.StsKeyboardDialogListener;
import com.ixnetia.sts.models.CertSealResult;
import com.ixnetia.sts.net.StsNetRequest;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsBiometricUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;
import com.ixnetia.sts.util.StsKeyboardUtil;
import com.ixnetia.sts.util.StsToastUtil;

import java.util.HashMap;

public class CertSealManager {
    /**
     * Shared instance returned by getInstance(). Each call overwrites activity, pn and result,
     * which the later dialog callbacks read.
     */
    @SuppressLint("StaticFieldLeak")
    public static CertSealManager manager = new CertSealManager();

    public Activity activity;
    public OnCertSealResult result;
    public String pn;

    public static CertSealManager getInstance() {
        return manager;
    }

    /**
     * @param activity 发起请求的Activity
     * @param pn       pn
     * @param result   返回签章结果
     * @param map      后台证书策略
     */
    public void certSeal(Activity activity, String pn, OnCertSealResult result, HashMap<String, String> map) {
        this.activity = activity;
        this.pn = pn;
        this.result = result;

        // The reset-status check is the only early exit, and it runs before any dialog is shown.
        if (StsCacheUtil.getResetApplyStatus(activity) == StsConTable.reset_pin_status_reviewed) {
            this.result.certSealCallBack(new CertSealResult(10506, "\u8bf7\u5b8c\u6210PIN\u7801\u7684\u91cd\u7f6e"));
            return;
        }

        String vps = map.get("vps"); //是否验PIN

        // Only the exact string "1" triggers verification; a missing or different vps value sends
        // the request immediately.
        if ("1".equals(vps)) {
            keyboard();
        } else {
            certSeal();
        }
    }

    /**
     * 显示PIN码输入框
     */
    private void keyboard() {
        // Used by both the direct PIN path and the biometric fallback: cancel reports 10303, OK
        // sends the seal request, and any other pin code reports 10302.
        StsKeyboardDialogListener dialogListener = new StsKeyboardDialogListener() {
            @Override
            public void pinResult(int pinCode) {
                if (pinCode == StsConTable.keyboard_flag_cancel) {
                    result.certSealCallBack(new CertSealResult(10303, "\u5931\u8d25\uff0c\u7528\u6237\u70b9\u51fb\u53d6\u6d88"));
                } else if (pinCode == StsConTable.keyboard_flag_ok) {
                    certSeal();
                } else {
                    result.certSealCallBack(new CertSealResult(10302, "\u5931\u8d25\uff0cPIN\u9519\u8bef"));
                }
            }
        };

        // Without a cached fingerprint flag the PIN keyboard opens directly; otherwise fingerprint
        // is tried first.
        if (!StsCacheUtil.getFingerprintFlag(activity)) {
            //输入PIN码
            new StsKeyboardUtil().init(activity, dialogListener);
        } else {
            //验证指纹
            new StsBiometricUtil().verifyBiometric(activity, new StsBiometricListener() {
                @Override
                public void onBiometricResult(boolean success, boolean resetStatus, String message) {
                    if (success) {
                        certSeal();
                    } else {
                        // A failed fingerprint check may reset the fingerprint state, shows the
                        // message as a toast, then opens the PIN keyboard, so the user can still
                        // finish with a PIN.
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
     * 签章请求
     */
    private void certSeal() {
        HashMap<String, String> map = new HashMap<>();
        map.put("app_key", StsCacheUtil.getAppKey(activity));
        map.put("secret_key", StsCacheUtil.getSecretKey(activity));
        map.put("pn", pn);
        map.put("type", "1"); //固定传1
        // The cached unique id and sign private key are sent under the names data_id and
        // data_base64.
        map.put("data_id", StsCacheUtil.getUniqueId(activity));
        map.put("data_base64", StsCacheUtil.getSignPrivateKey(activity));
        map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
        map.put("nonce", StsBaseUtil.getRandomNumber());
        map.put("time", String.valueOf(System.currentTimeMillis()));

        // The callback passed to certSeal(...) goes to the network layer together with the
        // request.
        StsNetRequest.certSeal(activity, map, result);
    }
}
