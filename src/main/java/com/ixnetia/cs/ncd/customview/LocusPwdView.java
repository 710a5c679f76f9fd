package com.ixnetia.cs.ncd.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixnetia.cs.ncd.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 gesture pad. The dots the finger passes are joined in order, without repeats, and the
 * pattern is reported as the string of their indices 0-8 (e.g. "0125").
 */
public class LocusPwdView extends View {

    /**
     * onInput reports the pattern while drawing and onComplete on release. With at least 4 dots
     * the release is then checked against the first password (if one is set): showTip tells the
     * outcome and onPasswordComplete hands the pattern on.
     */
    public interface OnCompleteListener {
        default void onInput(String password) { }

        default void onComplete(String password) { }

        default void showTip(String tip) { }

        default void onPasswordComplete(String password) { }
    }

    public OnCompleteListener listener = new OnCompleteListener() { };
    public final List<Integer> selected = new ArrayList<>();
    public String firstPassword = "";
    public boolean error;
    public boolean drawing;
    public float touchX;
    public float touchY;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            reset();
        }
    };

    public LocusPwdView(Context context) {
        super(context);
    }

    public LocusPwdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the pattern the next drawings are compared with; "" means none.
     */
    public void setFirstPassword(String password) {
        firstPassword = password == null ? "" : password;
    }

    public void reset() {
        removeCallbacks(clearTask);
        selected.clear();
        error = false;
        drawing = false;
        invalidate();
    }

    public void clearPassword(long delayMs) {
        removeCallbacks(clearTask);
        if (delayMs > 0) {
            postDelayed(clearTask, delayMs);
        } else {
            reset();
        }
    }

    public void markError(long delayMs) {
        error = true;
        invalidate();
        clearPassword(delayMs);
    }

    public String getPassword() {
        StringBuilder password = new StringBuilder();
        for (int i : selected) {
            password.append(i);
        }
        return password.toString();
    }

    public float cell() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    public float centerX(int i) {
        return (getWidth() - 3 * cell()) / 2 + cell() * (i % 3 + 0.5f);
    }

    public float centerY(int i) {
        return (getHeight() - 3 * cell()) / 2 + cell() * (i / 3 + 0.5f);
    }

    public void select(int i) {
        if (!selected.isEmpty()) {
            // A dot lying halfway between the last dot and this one is passed on the way.
            int last = selected.get(selected.size() - 1);
            int middle = (last + i) / 2;
            if ((last % 3 + i % 3) % 2 == 0 && (last / 3 + i / 3) % 2 == 0 && !selected.contains(middle)) {
                selected.add(middle);
            }
        }
        selected.add(i);
        listener.onInput(getPassword());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                reset();
                drawing = true;
                // fall through: the first touch can already select a dot
            case MotionEvent.ACTION_MOVE:
                if (!drawing) {
                    return true;
                }
                touchX = event.getX();
                touchY = event.getY();
                for (int i = 0; i < 9; i++) {
                    if (!selected.contains(i)
                            && Math.hypot(centerX(i) - touchX, centerY(i) - touchY) < cell() * 0.3f) {
                        select(i);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    invalidate();
                    if (!selected.isEmpty()) {
                        finishDrawing(getPassword());
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    public void finishDrawing(String password) {
        listener.onComplete(password);
        if (password.length() < 4) {
            listener.showTip("至少连接4个点，请重新绘制");
            markError(1000);
            return;
        }
        if (firstPassword.isEmpty()) {
            listener.showTip("请再次绘制手势密码");
        } else if (firstPassword.equals(password)) {
            listener.showTip("两次绘制一致，请点击确认");
        } else {
            listener.showTip("与上次绘制不一致");
            markError(1000);
        }
        listener.onPasswordComplete(password);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = error ? Color.RED : getResources().getColor(R.color.green_theme_text);
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(cell() * 0.05f);
        for (int k = 1; k < selected.size(); k++) {
            canvas.drawLine(centerX(selected.get(k - 1)), centerY(selected.get(k - 1)),
                    centerX(selected.get(k)), centerY(selected.get(k)), paint);
        }
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < 9; i++) {
            paint.setColor(selected.contains(i) ? color : Color.LTGRAY);
            canvas.drawCircle(centerX(i), centerY(i), cell() * 0.12f, paint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(clearTask);
        super.onDetachedFromWindow();
    }
}
