/*
 * Runs a certificate login. login(...) stores the caller's activity, data and callback on the
 * shared singleton, rejects empty input or a pending PIN-reset state, and then reads the policy
 * map to choose whether to verify the user first and whether to show the key-cache dialog.
 * Verification uses fingerprint when that flag is cached and falls back to the PIN keyboard on any
 * biometric failure. A successful check continues to pkCache() or straight to the private
 * login(tokenTime, tokenAttach). That final step builds the request from cached credentials and
 * hands it, with the same callback, to StsNetRequest.certLogin.
 */
package com.ixnetia.sts.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;

import com.ixnetia.sts.listener.OnCertLoginResult;
import com.ixnetia.sts.listener.StsBiometricListener;
import com.ixnetia.sts.listener.StsKeyboardDialogListener;
import com.ixnetia.sts.listener.StsPKCacheDialogListener;
import com.ixnetia.sts.models.CertLoginResult;
import com.ixnetia.sts.net.StsNetRequest;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsBiometricUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;
import com.ixnetia.sts.util.StsKeyboardUtil;
import com.ixnetia.sts.util.StsPKCacheUtil;
import com.ixnetia.sts.util.StsToastUtil;

import java.util.HashMap;

public class CertLoginManager {
    /**
     * Single shared instance returned by getInstance(). Every login call reuses it, so its fields
     * always hold the most recent request's values, and the dialog callbacks read them later.
     */
    @SuppressLint("StaticFieldLeak")
    public static CertLoginManager manager = new CertLoginManager();

    /**
     * Activity
     */
    public Activity activity;

    /**
     * 登录返回结果
     */
    public OnCertLoginResult result;

    /**
     * 签名原文
     */
    public String data;

    /**
     * 签名原文编码方式
     */
    public String dataType;

    /**
     * Forwarded unchanged as the "pn" request field.
     */
    public String pn;

    /**
     * Filled from the policy map's "kit" entry in login(...) and passed to the key-cache dialog in
     * pkCache(), so it must be set before pkCache() runs.
     */
    public String kit;

    public static CertLoginManager getInstance() {
        return manager;
    }

    /**
     * @param activity 发起请求的Activity
     * @param data     签名原文
     * @param dataType 原文编码方式
     * @param pn       pn
     * @param result   返回登录结果
     * @param map      后台证书策略
     */
    public void login(Activity activity, String data, String dataType, String pn, OnCertLoginResult result, HashMap<String, String> map) {
        // Fields are assigned before validation because the early-exit callbacks and the
        // asynchronous dialog callbacks below read them from the instance.
        this.activity = activity;
        this.data = data;
        this.dataType = dataType;
        this.pn = pn;
        this.result = result;

        // TextUtils.isEmpty treats null and "" alike, so either missing value ends the flow with
        // code 10501 before any dialog or request.
        if (TextUtils.isEmpty(this.data) || TextUtils.isEmpty(this.dataType)) {
            this.result.certLoginCallBack(new CertLoginResult(10501, "\u53c2\u6570\u4e0d\u5168\u6216\u4e3a\u7a7a"));
            return;
        }

        // A cached reset-apply status equal to the reviewed state refuses the login with code
        // 10506 before any verification starts.
        if (StsCacheUtil.getResetApplyStatus(activity) == StsConTable.reset_pin_status_reviewed) {
            this.result.certLoginCallBack(new CertLoginResult(10506, "\u8bf7\u5b8c\u6210PIN\u7801\u7684\u91cd\u7f6e"));
            return;
        }

        String vpl = map.get("vpl"); //是否验PIN
        String kii = map.get("kii");
        kit = map.get("kit");
        String ksit = map.get("ksit");

        // kii "1" with ksit "0" leads to verification and then the key cache (vpl "1"), or to the
        // key cache alone. kii "1" with any other ksit sends at once with token time "-1".
        // Otherwise vpl "1" verifies and then sends, and anything else sends at once. Literals are
        // compared first, so a missing key just fails the match. For example, kii="1", ksit="0",
        // vpl="0" goes to pkCache().
        if ("1".equals(kii)) {
            if ("0".equals(ksit)) {
                if ("1".equals(vpl)) {
                    keyboard(true);
                } else {
                    pkCache();
                }
            } else {
                login("-1", false);
            }
        } else {
            if ("1".equals(vpl)) {
                keyboard(false);
            } else {
                login("-1", false);
            }
        }
    }

    /**
     * 显示PIN码输入框
     *
     * @param pkCache 验证通过后是否进入密钥缓存
     */
    private void keyboard(boolean pkCache) {
        // The same listener serves the direct PIN path and the biometric fallback: cancel reports
        // 10303, OK continues the flow, and any other pin code reports 10302.
        StsKeyboardDialogListener dialogListener = new StsKeyboardDialogListener() {
            @Override
            public void pinResult(int pinCode) {
                if (pinCode == StsConTable.keyboard_flag_cancel) {
                    result.certLoginCallBack(new CertLoginResult(10303, "\u5931\u8d25\uff0c\u7528\u6237\u70b9\u51fb\u53d6\u6d88"));
                } else if (pinCode == StsConTable.keyboard_flag_ok) {
                    if (pkCache) {
                        pkCache();
                    } else {
                        login("-1", false);
                    }
                } else {
                    result.certLoginCallBack(new CertLoginResult(10302, "\u5931\u8d25\uff0cPIN\u9519\u8bef"));
                }
            }
        };

        // With no fingerprint flag cached, the PIN keyboard opens directly; otherwise the
        // fingerprint prompt is tried first.
        if (!StsCacheUtil.getFingerprintFlag(activity)) {
            //输入PIN码
            new StsKeyboardUtil().init(activity, dialogListener);
        } else {
            //验证指纹
            new StsBiometricUtil().verifyBiometric(activity, new StsBiometricListener() {
                @Override
                public void onBiometricResult(boolean success, boolean resetStatus, String message) {
                    if (success) {
                        if (pkCache) {
                            pkCache();
                        } else {
                            login("-1", false);
                        }
                    } else {
                        // On failure the fingerprint state may be reset, the message is shown as a
                        // toast, and the user is moved to the PIN keyboard with the same listener,
                        // so a biometric failure alone never ends the login.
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
     * 密钥缓存
     */
    private void pkCache() {
        // When the hint flag is set, the cache dialog is skipped and the request goes out with
        // token time "-1" and tokenAttach false; otherwise the dialog's chosen values are sent.
        if (StsCacheUtil.getPKCacheDialogHintFlag(activity)) {
            login("-1", false);
        } else {
            new StsPKCacheUtil().init(activity, kit, new StsPKCacheDialogListener() {
                @Override
                public void pkCacheResult(String tokenTime, boolean tokenAttach) {
                    login(tokenTime, tokenAttach);
                }
            });
        }
    }

    /**
     * 登录请求
     *
     * @param tokenTime   PIN缓存时间
     * @param tokenAttach token_attach标记
     */
    private void login(String tokenTime, boolean tokenAttach) {
        HashMap<String, String> map = new HashMap<>();
        map.put("app_key", StsCacheUtil.getAppKey(activity));
        map.put("secret_key", StsCacheUtil.getSecretKey(activity));
        map.put("unique_id", StsCacheUtil.getUniqueId(activity));
        map.put("sign_private_key", StsCacheUtil.getSignPrivateKey(activity));
        // Both line break characters are stripped, so "ab\r\ncd" is sent as "abcd".
        map.put("data", data.replace("\n", "").replace("\r", "")); //换行符去掉
        map.put("data_type", dataType);
        map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
        map.put("version", StsConTable.sdk_version);
        map.put("equipment_type", StsConTable.equipment_type);
        // The value is "-1" on every path except the key-cache dialog, which supplies its own.
        map.put("token_time", tokenTime);
        map.put("pn", pn);
        map.put("nonce", StsBaseUtil.getRandomNumber());
        map.put("time", String.valueOf(System.currentTimeMillis()));
        // The first segment is always the literal false; only the second follows tokenAttach,
        // giving "false|true" or "false|false".
        map.put("token_attach", String.format("false|%s", tokenAttach ? "true" : "false"));

        // The callback given to login(...) is handed to the network layer together with the
        // request.
        StsNetRequest.certLogin(activity, map, result);
    }
}
