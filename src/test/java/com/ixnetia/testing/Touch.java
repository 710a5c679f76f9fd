package com.ixnetia.testing;

import static org.junit.Assert.assertNotNull;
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

/** A finger on the app's and the SDK's views: taps, gestures, the signature board, the PIN keyboards. */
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
        stroke(board.findViewById(R.id.mySignView));
        board.findViewById(R.id.signature_complete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One stroke across a 600 x 400 signature pad. */
    public static void stroke(View pad) {
        pad.layout(0, 0, 600, 400);
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 300, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 100, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 380, 320, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 540, 90, 0));
    }

    /**
     * Touches the keys labelled with these digits on one of the SDK's shuffled PIN keyboards; '<' is its
     * delete key, 'x' its close key. The main looper runs first: the keyboard takes touches once on screen.
     */
    public static void type(KeyboardView keys, String digits) {
        shadowOf(Looper.getMainLooper()).idle();
        for (char d : digits.toCharArray()) {
            Keyboard.Key key = null;
            for (Keyboard.Key k : keys.getKeyboard().getKeys()) {
                if (d == '<' ? k.codes[0] == -35 : d == 'x' ? k.codes[0] == -33
                        : k.label != null && String.valueOf(d).contentEquals(k.label)) {
                    key = k;
                }
            }
            assertNotNull("no key " + d, key);
            float x = keys.getPaddingLeft() + key.x + key.width / 2f;
            float y = keys.getPaddingTop() + key.y + key.height / 2f;
            long t = SystemClock.uptimeMillis();
            keys.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            keys.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a PIN field of an SDK screen, then its digits on the keyboard that opens. */
    public static void pin(Activity screen, int field, String digits) {
        click(screen, field);
        type((KeyboardView) screen.findViewById(R.id.keyboard_view), digits);
    }

    /** A new PIN in an SDK screen's two fields, then its button. */
    public static void newPin(Activity screen, String digits, int ok) {
        pin(screen, R.id.et_psw_first, digits);
        pin(screen, R.id.et_psw_second, digits);
        click(screen, ok);
    }

    /** The PIN typed on the SDK's PIN dialog once it shows. */
    public static void pinDialog(String digits) {
        type((KeyboardView) Host.dialogWith(R.id.keyboard_view_sign).findViewById(R.id.keyboard_view_sign), digits);
    }
}
