/*
 * Shows a short toast only when the message is neither null nor empty, so callers need not check
 * for absent text.
 */
package app.security.ui;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * 显示短时Toast，内容为空时不显示
 */
public class ToastUtil {

    public static void showToast(Context context, CharSequence msg) {
        if (!TextUtils.isEmpty(msg)) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
