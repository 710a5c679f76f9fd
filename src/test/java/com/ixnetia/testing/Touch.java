package com.ixnetia.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ixnetia.cs.ncd.customview.LocusPwdView;
import com.ixnetia.sts.R;

/** A finger on the app's views. */
public final class Touch {

    private Touch() {
    }

    /** A tap, then the main looper runs (ButterKnife drops a second tap until it has). */
    public static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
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

    /** Writes a stroke on the certificate SDK's drawing board and taps its "complete". */
    public static void sign(Activity board) {
        View pad = board.findViewById(R.id.mySignView);
        pad.layout(0, 0, 600, 400);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 300, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 380, 320, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 540, 90, 0));
        board.findViewById(R.id.signature_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the keys labelled with these digits on one of the SDK's PIN keyboards; '<' is the delete key. */
    public static void type(KeyboardView keys, String digits) {
        KeyboardView.OnKeyboardActionListener listener;
        try {
            java.lang.reflect.Method m = KeyboardView.class.getDeclaredMethod("getOnKeyboardActionListener");
            m.setAccessible(true);
            listener = (KeyboardView.OnKeyboardActionListener) m.invoke(keys);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        for (char d : digits.toCharArray()) {
            if (d == '<') {
                listener.onKey(-35, new int[]{-35});
                continue;
            }
            for (Keyboard.Key k : keys.getKeyboard().getKeys()) {
                if (k.label != null && String.valueOf(d).contentEquals(k.label)) {
                    listener.onKey(k.codes[0], k.codes);
                    break;
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
