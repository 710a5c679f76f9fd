/*
 * Shows toasts through one shared static Toast, so a new message replaces the text and duration of
 * the current one instead of stacking. Every public overload leads into show. show displays the
 * toast directly on the main thread, and from any other thread it reposts itself through an
 * Activity.
 */
package com.ixnetia.sts.util;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

public class StsToastUtil {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;
    /**
     * Created on the first show and reused afterwards. A gravity set once stays on it for later
     * calls that pass none.
     */
    public static Toast mToast;

    public static void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * The resource overloads call context.getText before show's null check, so they need a
     * non-null context.
     */
    public static void showToast(Context context, @StringRes int resId, int duration) {
        show(context, context.getText(resId), duration, null);
    }

    public static void showToastLongTime(Context context, CharSequence text) {
        show(context, text, LENGTH_LONG, null);
    }

    public static void showToastShortTime(Context context, CharSequence text) {
        show(context, text, LENGTH_SHORT, null);
    }

    public static void showToast(Context context, CharSequence text, int duration) {
        show(context, text, duration, null);
    }

    public static void showToast(Context context, @StringRes int resId, int duration, int gravity) {
        show(context, context.getText(resId), duration, gravity);
    }

    public static void showToast(Context context, CharSequence text, int duration, int gravity) {
        show(context, text, duration, gravity);
    }

    public static void show(final Context context, final CharSequence text, final int duration, final Integer gravity) {
        // A null context or null text shows nothing.
        if (context == null || text == null) {
            return;
        }
        if (Looper.getMainLooper() == Looper.myLooper()) {
            if (mToast == null) {
                // Built from the application context, so the static field keeps no reference to
                // the calling Activity.
                mToast = Toast.makeText(context.getApplicationContext(), text, duration);
            } else {
                mToast.setText(text);
                mToast.setDuration(duration);
            }
            if(gravity != null) {
                mToast.setGravity(gravity, 0, 0);
            }
            mToast.show();
        } else {
            // off the main thread a toast can only be posted through an Activity
            if(context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This runs on the UI thread, so the recursive call takes the main-thread
                        // branch. Off the main thread with a non-Activity context, nothing is
                        // shown.
                        show(context.getApplicationContext(), text, duration, gravity);
                    }
                });
            }
        }
    }

}
