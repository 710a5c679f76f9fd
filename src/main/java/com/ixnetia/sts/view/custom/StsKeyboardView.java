/*
 * Draws the standard keyboard, then paints a drawable over every key whose first code is -35,
 * stretched to that key's rectangle so it covers the key face the keyboard drew.
 */
package com.ixnetia.sts.view.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.ixnetia.sts.R;

import java.util.List;

/**
 * 自定义键盘 View
 */
public class StsKeyboardView extends KeyboardView {
    public Context context;


    public StsKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 删除键
        List<Keyboard.Key> keys = getKeyboard().getKeys();
        // Runs on every draw pass, so the drawable is loaded from resources again for each
        // matching key on each frame.
        for (Keyboard.Key key : keys) {
            if (key.codes[0] == -35) {
                Drawable drawable = context.getResources().getDrawable(R.drawable.sts_keyboard_delete_bg);
                drawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);
                drawable.draw(canvas);
            }
        }
    }
}
