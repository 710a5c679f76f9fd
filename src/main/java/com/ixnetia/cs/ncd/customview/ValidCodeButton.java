package com.ixnetia.cs.ncd.customview;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixnetia.cs.ncd.R;

/**
 * Send-code button: start() disables it for a 60 s countdown, init() restores the hint text and
 * enables it again.
 */
public class ValidCodeButton extends AppCompatTextView {

    public CountDownTimer timer = new CountDownTimer(60000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            init();
        }
    };

    public ValidCodeButton(Context context) {
        super(context);
    }

    public ValidCodeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init() {
        timer.cancel();
        setText(getResources().getString(R.string.btn_valid_code_hint));
        setEnabled(true);
    }

    public void start() {
        setEnabled(false);
        setText("60s");
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        timer.cancel();
        super.onDetachedFromWindow();
    }
}
