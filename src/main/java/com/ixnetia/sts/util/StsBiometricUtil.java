/*
 * Runs fingerprint or biometric authentication to turn a stored biometric sign-in flag on, check
 * it, or turn it off, tying each run to a cipher from StsCipherHelper. Each public entry point
 * sets the mode fields, stores the context and listener, and calls init. If init completed, it
 * starts authentication with BiometricPrompt on API 28 and up, or with FingerprintManagerCompat
 * and a custom dialog below that. On success with a crypto object, dealCipher either encrypts
 * sts_name and saves the ciphertext and IV, or decrypts the saved ciphertext and compares it to
 * sts_name. Results reach the caller through listener.onBiometricResult, and because the state
 * lives in shared public fields, calls on one instance should not overlap.
 */
package com.ixnetia.sts.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.ixnetia.sts.R;
import com.ixnetia.sts.listener.StsBiometricListener;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;

public class StsBiometricUtil {
    public Context context;
    /**
     * Built in init from StsCipherHelper, then replaced by the cipher carried in the crypto object
     * on success; it stays null when decrypting with no stored IV, which makes authentication run
     * without a crypto object.
     */
    public Cipher cipher;
    public boolean encrypt;// 加密、解密标志位
    public FingerprintManagerCompat managerCompat;
    public androidx.core.os.CancellationSignal cancellationSignal_supportV4;
    public FingerprintManagerCompat.AuthenticationCallback fingerprintCallback;
    public AlertDialog alertDialog;
    public CancellationSignal cancellationSignal_os;
    public BiometricPrompt.AuthenticationCallback biometricPromptCallback;
    public BiometricPrompt biometricPrompt;
    public String stsName;
    /**
     * Base64 (NO_WRAP) IV read from the cache in init; an empty value means no encrypted value has
     * been saved.
     */
    public String iv;
    /**
     * True only for closeBiometric; after a matching decrypt, dealCipher then wipes the stored
     * flag, IV and ciphertext.
     */
    public boolean clearStatus;
    public StsBiometricListener listener;
    public boolean isBacked;// 标识用户通过在指纹弹框选择取消 不再回调ErrorCallBack
    private boolean initSuccess;// init 是否完整执行，失败时已回调 listener

    /**
     * Needs context, listener and encrypt set first, as the entry points do, because it uses them
     * at once. Each early return has already reported to the listener and leaves initSuccess
     * false, so callers must check it before authenticating.
     */
    public void init() {
        // Reset on every call so a success left over from an earlier run cannot let a failed init
        // go on to authenticate.
        initSuccess = false;
        // Cleared so a cancel in an earlier prompt does not silence errors in this one.
        isBacked = false;
        stsName = context.getResources().getString(R.string.sts_name);
        // Each of these three unsupported cases also records the fingerprint flag as off in the
        // cache before reporting.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            logE(context, "Android6.0以下系统不支持生物识别功能");
            StsCacheUtil.setFingerprintFlag(context, false);
            listener.onBiometricResult(false, false, "Android6.0以下系统不支持生物识别功能");
            return;
        } else {
            // Hardware and enrollment are checked through FingerprintManagerCompat even on API 28
            // and up, where the prompt itself comes from BiometricPrompt.
            managerCompat = androidx.core.hardware.fingerprint.FingerprintManagerCompat.from(context);
            if (!managerCompat.isHardwareDetected()) {
                logE(context, "此设备不支持生物识别功能");
                StsCacheUtil.setFingerprintFlag(context, false);
                listener.onBiometricResult(false, false, "此设备不支持生物识别功能");
                return;
            }
            if (!managerCompat.hasEnrolledFingerprints()) {
                logE(context, "此设备未注册过生物特征");
                StsCacheUtil.setFingerprintFlag(context, false);
                listener.onBiometricResult(false, false, "此设备未注册过生物特征");
                return;
            }
        }
        // Read before the cipher is set up; the success callbacks also use it when no crypto
        // object comes back.
        iv = StsCacheUtil.getFingerprintIV(context);
        // 初始化cipher
        if (encrypt) {
            // An encryption cipher needs no stored IV; dealCipher reads the IV it generates with
            // getIV() and saves it.
            cipher = StsCipherHelper.getInstance().initEncrypt();
        } else {// 解密
            // Decryption needs the IV saved by an earlier encrypt run; the Base64 flag must match
            // the one used when the IV was saved in dealCipher.
            if (!TextUtils.isEmpty(iv)) {
                cipher = StsCipherHelper.getInstance().initDecrypt(android.util.Base64.decode(iv, android.util.Base64.NO_WRAP));
            } else {
                cipher = null;
            }
        }
        // API 28 and up use the system BiometricPrompt, which supplies its own dialog with a
        // negative button.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            cancellationSignal_os = new CancellationSignal();
            biometricPrompt = new BiometricPrompt.Builder(context)
                    .setTitle(context.getString(R.string.sts_biometric_dialog_title))
                    .setSubtitle(context.getString(R.string.sts_biometric_dialog_subtitle))
                    .setDescription(context.getString(R.string.sts_biometric_dialog_description))
                    .setNegativeButton(context.getString(R.string.sts_cancel), context.getMainExecutor(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Sets isBacked after cancelling, so the error callback that a cancel
                            // can raise returns early and the listener is not told twice.
                            cancellationSignal_os.cancel();
                            // 用户通过在指纹弹框选择取消
                            isBacked = true;
                            listener.onBiometricResult(false, false, "失败，用户点击取消");
                        }
                    }).build();
            biometricPromptCallback = new BiometricPrompt.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    if (isBacked) {// 用户通过在指纹弹框选择取消 不再回调ErrorCallBack
                        return;
                    }
                    String errorMsg;
                    // A null error text is passed on as an empty message.
                    if (errString == null) {
                        errorMsg = "";
                    } else {
                        errorMsg = errString.toString();
                    }
                    logE(context, "生物识别 Error ：错误码 = " + errorCode + " ；提示信息 = " + errorMsg);
                    listener.onBiometricResult(false, false, errorMsg);
                }

                @Override
                public void onAuthenticationFailed() {
                    // A non-matching attempt only logs; the prompt stays open for another try and
                    // the listener is not called.
                    logI("生物识别 Failed");
                }

                @Override
                public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                    // 发生可恢复错误的通知。本机能感知错误，并采取行动恢复例如，当本机太脏时，将显示“清洗传感器”。
                    String helpMsg;
                    if (helpString == null) {
                        helpMsg = "";
                    } else {
                        helpMsg = helpString.toString();
                    }
                    logI("生物识别 Help ：错误码 = " + helpCode + " ；提示信息 = " + helpMsg);
                    // Recoverable hints are shown as a long toast only; the listener is not called
                    // and authentication goes on.
                    StsToastUtil.showToastLongTime(context, helpMsg);
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    logI("生物识别 Succeeded");
                    //result包含有一个CryptoObject，它是我们刚才初始化的Cipher
                    final BiometricPrompt.CryptoObject cryptoObject = result.getCryptoObject();
                    // A crypto object means authentication ran with the cipher, which is now
                    // usable, so dealCipher finishes the encrypt or decrypt.
                    if (cryptoObject != null) {// 使用了加解密
                        logI("cryptoObject != null");
                        cipher = cryptoObject.getCipher();
                        dealCipher();
                    } else {// 未使用加解密
                        logI("cryptoObject == null");
                        // Without a crypto object, an empty IV is reported as plain success, while
                        // a stored IV is reported as failure with the second flag true.
                        if (TextUtils.isEmpty(iv)) {
                            logI("iv == null 未使用加解密");
                            listener.onBiometricResult(true, false, "验证成功");
                        } else {
                            logI("iv != null 验证失败");
                            listener.onBiometricResult(false, true, "验证失败，指纹信息发生改变");
                        }
                    }
                }
            };
        } else {// SDK<28
            // Below API 28 there is no system prompt, so the code builds and shows its own dialog.
            cancellationSignal_supportV4 = new androidx.core.os.CancellationSignal();
            // Any dialog left by an earlier call is dismissed and dropped, so only one is on
            // screen.
            if (alertDialog != null) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                alertDialog = null;
            }
            // Not cancelable, so back or an outside touch cannot close it; only the cancel button
            // or the callbacks dismiss it.
            alertDialog = new AlertDialog.Builder(context).setCancelable(false).create();
            // The dialog is shown first and its window content is then replaced with the
            // fingerprint layout.
            alertDialog.show();
            Window window = alertDialog.getWindow();
            // With no window the run stops with initSuccess false, so authenticate is never
            // called.
            if (window == null) {
                logE(context, "指纹弹框初始化失败");
                listener.onBiometricResult(false, false, "弹框初始化失败");
                return;
            }
            DisplayMetrics d = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                windowManager.getDefaultDisplay().getRealMetrics(d);
                // Width is 80% of the real screen width, for example 1080 px gives 864; without a
                // WindowManager the default layout is kept.
                window.setLayout((int) (d.widthPixels * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
            }
            window.setContentView(R.layout.sts_dialog_fingerprint);
            // 取消的点击事件
            window.findViewById(R.id.fingerprint_dialog_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancels the pending authentication, closes the dialog and sets isBacked, so
                    // the error callback that follows stays silent.
                    cancellationSignal_supportV4.cancel();
                    alertDialog.dismiss();
                    // 用户通过在指纹弹框选择取消
                    isBacked = true;
                    listener.onBiometricResult(false, false, "失败，用户点击取消");
                }
            });

            fingerprintCallback = new FingerprintManagerCompat.AuthenticationCallback() {
                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    if (isBacked) {// 用户通过在指纹弹框选择取消 不再回调ErrorCallBack
                        return;
                    }
                    String errorMsg;
                    if (errString == null) {
                        errorMsg = "";
                    } else {
                        errorMsg = errString.toString();
                    }
                    logE(context, "指纹识别 Error ：错误码 = " + errMsgId + " ；提示信息 = " + errorMsg);
                    // A cancelled error is logged but neither reported nor used to dismiss the
                    // dialog.
                    if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                        return;// 不回调onBiometricResult
                    }
                    // Any other error closes the dialog before the failure is reported.
                    alertDialog.dismiss();
                    listener.onBiometricResult(false, false, errorMsg);
                }

                @Override
                public void onAuthenticationFailed() {
                    logI("指纹识别 Failed");
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    // 发生可恢复错误的通知。本机能感知错误，并采取行动恢复例如，当本机太脏时，将显示“清洗传感器”。
                    String helpMsg;
                    if (helpString == null) {
                        helpMsg = "";
                    } else {
                        helpMsg = helpString.toString();
                    }
                    logI("指纹识别 Help ：错误码 = " + helpMsgId + " ；提示信息 = " + helpMsg);
                    StsToastUtil.showToastLongTime(context, helpMsg);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    // The dialog is closed on success before any cipher work starts.
                    alertDialog.dismiss();
                    logI("指纹识别 Succeeded");
                    //result包含有一个CryptoObject，它是我们刚才初始化的Cipher
                    final FingerprintManagerCompat.CryptoObject cryptoObject = result.getCryptoObject();
                    if (cryptoObject != null) {// 使用了加解密
                        logI("cryptoObject != null");
                        cipher = cryptoObject.getCipher();
                        dealCipher();
                    } else {// 未使用加解密
                        logI("cryptoObject == null");
                        if (TextUtils.isEmpty(iv)) {
                            logI("iv == null 未使用加解密");
                            listener.onBiometricResult(true, false, "验证成功");
                        } else {
                            logI("iv != null 验证失败");
                            listener.onBiometricResult(false, true, "验证失败，指纹信息发生改变");
                        }
                    }
                }
            };
        }
        initSuccess = true;
    }

    /**
     * cipher 加解密不为空步骤
     */
    private void dealCipher() {
        // A null cipher here is reported as a failure with the second flag true.
        if (cipher != null) {
            logI("cipher != null");
            try {
                if (encrypt) {// 加密
                    // The plaintext is the UTF-8 bytes of stsName. The ciphertext and the
                    // generated IV are both stored as Base64 NO_WRAP, and a later decrypt needs
                    // both.
                    byte[] results = cipher.doFinal(stsName.getBytes(StandardCharsets.UTF_8));
                    String encryptResult = android.util.Base64.encodeToString(results, android.util.Base64.NO_WRAP);
                    String newIv = android.util.Base64.encodeToString(cipher.getIV(), android.util.Base64.NO_WRAP);
                    StsCacheUtil.setFingerprintFlagEncryptResult(context, encryptResult);
                    StsCacheUtil.setFingerprintIV(context, newIv);
                    logI("加密成功");
                    listener.onBiometricResult(true, false, "验证成功");
                } else {// 解密
                    // Decrypts the stored ciphertext with the cipher set up from the stored IV.
                    // Only a result equal to stsName counts as success; any other text is reported
                    // with the second flag true.
                    String encryptResult = StsCacheUtil.getFingerprintFlagEncryptResult(context);
                    byte[] decryptResult = cipher.doFinal(android.util.Base64.decode(encryptResult, android.util.Base64.NO_WRAP));
                    String result = new String(decryptResult, StandardCharsets.UTF_8);
                    logI("decryptResult = " + result);
                    if (stsName.equals(result)) {
                        if (clearStatus) {
                            logI("解密同时清理证书数据");
                            // On the close path, a successful check also clears the stored flag,
                            // IV and ciphertext, so a later verify finds no IV and builds no
                            // cipher.
                            resetBiometricStatus(context);
                        }
                        logI("解密成功");
                        listener.onBiometricResult(true, false, "验证成功");
                    } else {
                        logI("验证失败 解密失败");
                        listener.onBiometricResult(false, true, "验证失败，指纹信息发生改变");
                    }
                }
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
                logI("加解密异常 msg = " + e.getMessage() + e.getLocalizedMessage());
                listener.onBiometricResult(false, true, "验证失败");
            }
        } else {// 未使用加解密 验证失败
            logI("cipher为空 == null");
            listener.onBiometricResult(false, true, "验证失败，处理指纹数据失败");
        }
    }

    /**
     * 验证生物特征
     *
     * @param context  活动
     * @param listener 回调
     */
    public void verifyBiometric(Context context, StsBiometricListener listener) {
        logI(" ");
        logI("验证指纹-解密流程");
        // Reset explicitly because the field keeps the value set by an earlier closeBiometric on
        // the same instance.
        clearStatus = false;
        encrypt = false;
        this.context = context;
        this.listener = listener;
        init();
        if (!initSuccess) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (cipher != null) {// 使用了加解密
                biometricPrompt.authenticate(new BiometricPrompt.CryptoObject(cipher),
                        cancellationSignal_os, context.getMainExecutor(), biometricPromptCallback);
            } else {// 未使用加解密
                biometricPrompt.authenticate(cancellationSignal_os, context.getMainExecutor(), biometricPromptCallback);
            }
        } else {
            if (cipher != null) {// 使用了加解密
                managerCompat.authenticate(new FingerprintManagerCompat.CryptoObject(cipher),
                        0, cancellationSignal_supportV4,
                        fingerprintCallback, null);
            } else {// 未使用加解密
                // No crypto object, flags 0 and a null handler are passed.
                managerCompat.authenticate(null,
                        0, cancellationSignal_supportV4,
                        fingerprintCallback, null);
            }
        }
    }

    /**
     * 解密流程
     *
     * @param context  活动
     * @param listener 回调
     */
    public void closeBiometric(Context context, StsBiometricListener listener) {
        logI(" ");
        logI("关闭指纹-解密流程");
        clearStatus = true;
        encrypt = false;
        this.context = context;
        this.listener = listener;
        init();
        if (!initSuccess) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (cipher != null) {// 使用了加解密
                biometricPrompt.authenticate(new BiometricPrompt.CryptoObject(cipher),
                        cancellationSignal_os, context.getMainExecutor(), biometricPromptCallback);
            } else {// 未使用加解密
                biometricPrompt.authenticate(cancellationSignal_os, context.getMainExecutor(), biometricPromptCallback);
            }
        } else {
            if (cipher != null) {// 使用了加解密
                managerCompat.authenticate(new FingerprintManagerCompat.CryptoObject(cipher),
                        0, cancellationSignal_supportV4,
                        fingerprintCallback, null);
            } else {// 未使用加解密
                managerCompat.authenticate(null,
                        0, cancellationSignal_supportV4,
                        fingerprintCallback, null);
            }
        }
    }

    /**
     * 加密流程
     *
     * @param context  活动
     * @param listener 回调
     */
    public void openBiometric(Context context, StsBiometricListener listener) {
        logI(" ");
        logI("开启指纹-加密流程");
        encrypt = true;
        this.context = context;
        this.listener = listener;
        init();
        if (!initSuccess) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (cipher != null) {// 使用了加解密
                biometricPrompt.authenticate(new BiometricPrompt.CryptoObject(cipher),
                        cancellationSignal_os, context.getMainExecutor(), biometricPromptCallback);
            } else {// 未使用加解密
                biometricPrompt.authenticate(cancellationSignal_os, context.getMainExecutor(), biometricPromptCallback);
            }
        } else {
            if (cipher != null) {// 使用了加解密
                managerCompat.authenticate(new FingerprintManagerCompat.CryptoObject(cipher),
                        0, cancellationSignal_supportV4,
                        fingerprintCallback, null);
            } else {// 未使用加解密
                managerCompat.authenticate(null,
                        0, cancellationSignal_supportV4,
                        fingerprintCallback, null);
            }
        }
    }

    /**
     * 封装logI
     *
     * @param msg 信息
     */
    public static void logI(String msg) {
        StsLogUtil.logI(msg);
    }

    /**
     * 封装logE
     *
     * @param context 上下文
     * @param msg     信息
     */
    public static void logE(Context context, String msg) {
        StsLogUtil.logE(context, msg);
    }

    /**
     * Turns the flag off and empties the stored IV and ciphertext. After this, verify and close
     * build no decrypt cipher, and a prompt that succeeds without a crypto object is then reported
     * as success.
     */
    public static void resetBiometricStatus(Context context) {
        StsCacheUtil.setFingerprintFlag(context, false);
        StsCacheUtil.setFingerprintIV(context, "");
        StsCacheUtil.setFingerprintFlagEncryptResult(context, "");
    }
}
