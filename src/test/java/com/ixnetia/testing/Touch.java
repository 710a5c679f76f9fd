package com.ixnetia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixnetia.cs.ncd.customview.LocusPwdView;

/** A finger on the app's views. */
public final class Touch {

    private Touch() {
    }

    /**
     * A tap, then the main looper runs. ButterKnife's click listeners drop every click until a
     * runnable they post has run; an earlier test's looper may have been cleared before it ran.
     */
    public static void click(View view) {
        try {
            java.lang.reflect.Field enabled = Class.forName("butterknife.internal.DebouncingOnClickListener")
                    .getDeclaredField("enabled");
            enabled.setAccessible(true);
            enabled.setBoolean(null, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses on the first dot of the pattern ("0125": dots 0-8, row by row), moves through the others, lifts. */
    public static void draw(LocusPwdView pad, String pattern) {
        long t = SystemClock.uptimeMillis();
        float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
        for (int k = 0; k < pattern.length(); k++) {
            int dot = pattern.charAt(k) - '0';
            float x = pad.getWidth() / 2f + (dot % 3 - 1) * cell;
            float y = pad.getHeight() / 2f + (dot / 3 - 1) * cell;
            int action = k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, action, x, y, 0));
            if (k == pattern.length() - 1) {
                pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k + 5, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }
}
