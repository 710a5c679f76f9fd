/*
 * Text button that counts down for 60 seconds after start(), showing the seconds left and staying
 * unclickable and selected while it runs, then shows the retry text and becomes clickable again.
 * init() cancels the timer and restores the first hint.
 */
package com.ixnetia.sts.view.custom;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixnetia.sts.R;

/**
 * 验证码组件
 */
public class StsValidCodeButton extends AppCompatTextView {
    /**
     * Ticks once a second; millisUntilFinished / 1000 is integer division, so 59400 ms left shows
     * (59).
     */
    public ValidCodeCountDownTimer timer = new ValidCodeCountDownTimer(60000, 1000);

    public StsValidCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        setText(getResources().getString(R.string.btn_valid_code_hint));
        timer.cancel();
        setClickable(true);
        setSelected(false);
    }

    public void start() {
        timer.start();
    }

    public void stop() {
        // Cancelling leaves the text, clickability and selection as the last tick set them; init()
        // resets them.
        timer.cancel();
    }

    public class ValidCodeCountDownTimer extends CountDownTimer {
        public ValidCodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            setText(getContext().getString(R.string.btn_get_code_again, "(" + millisUntilFinished / 1000 + ")"));
            setClickable(false);
            setSelected(true);
        }

        @Override
        public void onFinish() {
            setText(getContext().getString(R.string.btn_get_code_again, ""));
            setClickable(true);
            setSelected(false);
        }
    }
}
