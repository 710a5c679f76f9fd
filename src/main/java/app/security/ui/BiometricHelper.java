/*
 * Runs a one-shot biometric check and reports the outcome through ResultCallback.onResult(boolean,
 * String). authenticate picks a path by Build.VERSION.SDK_INT. Below 23 it fails at once. From 23
 * to 27 it drives FingerprintManagerCompat behind its own AlertDialog. From 28 it hands the whole
 * interaction to the platform BiometricPrompt. Checks that fail before scanning starts show a
 * message and pass false to the callback. After scanning starts, only error and success events
 * reach the callback, while help and no-match events stay on screen or in the log.
 */
package app.security.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.ixnetia.cs.ncd.R;

import app.callback.ResultCallback;

/**
 * 生物识别验证的辅助类
 */
public class BiometricHelper {

    public final void log(String msg) {
        AppLogger.log(msg);
    }

    /**
     * Routes the message and its context to AppLogger rather than ToastUtil; the scanner hints
     * below call ToastUtil directly.
     */
    public final void showToast(Context context, String msg) {
        AppLogger.log(context, msg);
    }

    /**
     * 无需输入密码，默认使用手机系统中已注册的生物信息（指纹、面部、虹膜）进行验证
     *
     * @param context  上下文
     *                 Android6.0开始支持指纹识别，Android9.0开始支持面部识别
     * @param callback 成功或失败的回调
     */
    public void authenticate(Context context, ResultCallback callback) {
        log("Build.VERSION.SDK_INT = " + Build.VERSION.SDK_INT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {           // API < 23
            String info = "不支持生物识别功能";
            showToast(context, info);
            callback.onResult(false, info);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {    // API23~27
            FingerprintManagerCompat fpManager = FingerprintManagerCompat.from(context);

            // 是否支持指纹识别
            if (!fpManager.isHardwareDetected()) {
                // Each pre-check returns right after the callback, so onResult fires once and no
                // dialog is built.
                String info = "此设备不支持指纹解锁";
                showToast(context, info);
                callback.onResult(false, info);
                return;
            }
            // 是否设置了指纹
            if (!fpManager.hasEnrolledFingerprints()) {
                String info = "请在手机系统设置中注册指纹";
                showToast(context, info);
                callback.onResult(false, info);
                return;
            }

            // 创建自定义对话框
            final androidx.core.os.CancellationSignal cancellationSignal = new androidx.core.os.CancellationSignal();
            // Not cancelable, so back and outside taps cannot close it. It is shown before the
            // window is styled because AlertDialog installs its own content on first show, which
            // would replace a layout set earlier.
            final AlertDialog dialog = new AlertDialog.Builder(context).setCancelable(false).create();
            dialog.show();
            Window window = dialog.getWindow();
            if (window == null) {
                String info = "指纹弹框初始化失败";
                showToast(context, info);
                callback.onResult(false, "弹框初始化失败");
                return;
            }
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (wm != null) {
                wm.getDefaultDisplay().getRealMetrics(dm);
                // For example, a 1080-pixel-wide display gives an 864-pixel dialog; without a
                // WindowManager the default width is kept.
                int width = (int) (dm.widthPixels * 0.8);    // 对话框的宽度限制为屏幕的80%
                window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            window.setContentView(R.layout.dialog_security_fingerprint);
            // 取消指纹验证
            window.findViewById(R.id.tvFingerprintCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling the signal ends the fingerprint session; this listener never
                    // calls the callback, so any report to the caller comes from the error
                    // callback.
                    cancellationSignal.cancel();
                    dialog.dismiss();
                }
            });
            // 开始指纹验证
            fpManager.authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {

                @Override
                public void onAuthenticationError(int errMsgId, CharSequence errString) {
                    // Errors end the session, so the dialog is closed and the caller gets false
                    // with the system text, or an empty string when none is given.
                    dialog.dismiss();
                    String errorMsg = errString == null ? "" : errString.toString();
                    showToast(context, "onAuthenticationError");
                    showToast(context, "errorMsg = " + errorMsg);
                    callback.onResult(false, errorMsg);
                }

                @Override
                public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                    String helpMsg = helpString == null ? "" : helpString.toString();
                    log("onAuthenticationHelp");
                    log("helpMsg = " + helpMsg);
                    // Hints keep the session and dialog open; ToastUtil skips empty text, so a
                    // null hint shows nothing.
                    ToastUtil.showToast(context, helpMsg);
                }

                @Override
                public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                    dialog.dismiss();
                    log("onAuthenticationSucceeded");
                    callback.onResult(true, "指纹验证成功");
                }

                @Override
                public void onAuthenticationFailed() {
                    // A non-matching finger is only logged; the sensor keeps listening, so the
                    // outcome arrives later through success or error.
                    log("onAuthenticationFailed");
                }
            }, null);
        } else {                                                        // API >= 28
            // The system draws this prompt, so no dialog is managed here and the signal is all the
            // cancel button acts on.
            final CancellationSignal cancellationSignal = new CancellationSignal();

            BiometricPrompt biometricPrompt = new BiometricPrompt.Builder(context)
                    .setTitle("生物识别")
                    .setSubtitle("指纹/面部/虹膜")
                    .setDescription("使用您手机内已注册的生物数据进行验证")
                    .setNegativeButton("取消", context.getMainExecutor(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // build() rejects a prompt without a negative button; here it stops
                            // the request through the shared signal.
                            cancellationSignal.cancel();
                        }
                    })
                    .build();

            BiometricPrompt.AuthenticationCallback authenticationCallback = new BiometricPrompt.AuthenticationCallback() {

                @Override
                public void onAuthenticationError(int errorCode, CharSequence errString) {
                    // No dialog needs dismissing on this branch; the caller gets false with the
                    // system text.
                    String errorMsg = errString == null ? "" : errString.toString();
                    showToast(context, "onAuthenticationError");
                    showToast(context, "errorCode = " + errorCode);
                    showToast(context, "errorMsg = " + errorMsg);
                    callback.onResult(false, errorMsg);
                }

                @Override
                public void onAuthenticationHelp(int errorCode, CharSequence errString) {
                    String errMsg = errString == null ? "" : errString.toString();
                    log("onAuthenticationHelp");
                    log("errorCode = " + errorCode);
                    log("errString = " + errMsg);
                    ToastUtil.showToast(context, errMsg);
                }

                @Override
                public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                    log("onAuthenticationSucceeded");
                    callback.onResult(true, "验证成功");
                }

                @Override
                public void onAuthenticationFailed() {
                    log("onAuthenticationFailed");
                }

            };

            // Callbacks run on the main executor, so the caller's callback runs on the main
            // thread.
            biometricPrompt.authenticate(cancellationSignal, context.getMainExecutor(), authenticationCallback);
        }

    }
}
