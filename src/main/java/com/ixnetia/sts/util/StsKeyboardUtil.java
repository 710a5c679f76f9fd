/*
 * Shows a non-cancelable bottom dialog with a six-digit PIN keyboard. Its digit keys are shuffled
 * on each init and their key codes come from native encodeKeyValue. init builds the view, forces
 * portrait and attaches keyboardActionListener, which fills sbPsw and the six masked slots as keys
 * arrive. On the sixth digit the entry is checked against the stored PIN with
 * StsBaseUtil.checkPin. The cancel key or that check closes the dialog, and the dismiss listener
 * then restores the orientation and passes keyboardFlag to the caller. init must run before any
 * key event, because it creates sbPsw and the dialog.
 */
package com.ixnetia.sts.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnetia.sts.R;
import com.ixnetia.sts.jni.NativeLoader;
import com.ixnetia.sts.listener.StsKeyboardDialogListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class StsKeyboardUtil {

    /**
     * Masked display slots: slot i shows "*" once position i+1 has been entered.
     */
    public TextView[] passwordArray = new TextView[6];
    public Dialog popWindow;
    /**
     * Count of entered keys, kept between 0 and 6. It is also the index of the next slot and the
     * length of sbPsw.
     */
    public int passNum = 0;
    /**
     * Holds the key codes delivered to onKey as chars, which are the native-encoded values rather
     * than the visible digits, so checkPin receives encoded input.
     */
    public StringBuilder sbPsw;
    public String pin;
    public int orientation;
    /**
     * Starts as failed and is set by the key handler when the cancel key or the sixth digit ends
     * input.
     */
    public int keyboardFlag = StsConTable.keyboard_flag_failed;

    /**
     * 水果键盘监听
     */
    public KeyboardView.OnKeyboardActionListener keyboardActionListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            // Cancel sets the flag after calling dismiss. This works because Dialog delivers its
            // dismiss listener through a posted message, so the listener still reads
            // keyboard_flag_cancel.
            if (primaryCode == -33) { // 取消 键
                popWindow.dismiss();
                keyboardFlag = StsConTable.keyboard_flag_cancel;
                return;
            } else if (primaryCode == -35) { // 删除 键
                // Delete with nothing entered does nothing. Otherwise it drops the last char and
                // clears its slot: going from 3 entered to 2 clears slot index 2.
                if (passNum > 0) {
                    passNum--;
                    sbPsw.deleteCharAt(passNum);
                    passwordArray[passNum].setText("");
                }
            } else { // 数字 键
                // Keys after the sixth are ignored. With five entered, the next key makes passNum
                // 6, fills slot index 5 and triggers the PIN check.
                if (passNum < 6) {
                    passNum++;
                    sbPsw.append((char) primaryCode);
                    passwordArray[passNum - 1].setText("*");
                    if (passNum == 6) {
                        String psw = sbPsw.toString();
                        if(StsBaseUtil.checkPin(psw, pin)){
                            keyboardFlag = StsConTable.keyboard_flag_ok;
                        }else{
                            keyboardFlag = StsConTable.keyboard_flag_failed;
                        }
                        popWindow.dismiss(); // 结束
                    }
                }
            }
        }

        @Override
        public void onPress(int primaryCode) {

        }

        @Override
        public void onRelease(int primaryCode) {
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {

        }
    };

    public void init(Activity activity, StsKeyboardDialogListener listener){
        passNum = 0;
        sbPsw = new StringBuilder();
        pin = StsCacheUtil.getPIN(activity);
        View sign_keyboard = LayoutInflater.from(activity).inflate(R.layout.sts_dialog_sign, null);
        TextView passwordOne = sign_keyboard.findViewById(R.id.password_one);
        TextView passwordTwo = sign_keyboard.findViewById(R.id.password_two);
        TextView passwordThree = sign_keyboard.findViewById(R.id.password_three);
        TextView passwordFour = sign_keyboard.findViewById(R.id.password_four);
        TextView passwordFive = sign_keyboard.findViewById(R.id.password_five);
        TextView passwordSix = sign_keyboard.findViewById(R.id.password_six);
        passwordArray[0] = passwordOne;
        passwordArray[1] = passwordTwo;
        passwordArray[2] = passwordThree;
        passwordArray[3] = passwordFour;
        passwordArray[4] = passwordFive;
        passwordArray[5] = passwordSix;

        // Saved so onDismiss can restore the orientation the activity requested before portrait
        // was forced.
        orientation = activity.getRequestedOrientation();  //获取原先请求的屏幕方向
        activity.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);  //强制为竖屏

        Keyboard keyboard = new Keyboard(activity, R.xml.keyboard_numbers);
        List<Keyboard.Key> keyList = keyboard.getKeys();
        List<Integer> numberList = new ArrayList<>();
        // Every key except delete (-35) and cancel (-33) draws a digit 0-9 until it finds one not
        // yet used, so the digit keys show distinct digits in a new random order on each init.
        for (Keyboard.Key k : keyList) {
            // 过滤删除键和取消键
            if (k.codes[0] != -33
                    && k.codes[0] != -35) {
                int num;
                do {
                    Random rand = new Random();
                    num = rand.nextInt(10);
                } while (numberList.contains(num));
                numberList.add(num);
                k.label = String.valueOf(num);

                // The label shows the plain digit, while the code onKey receives is that digit's
                // native-encoded value.
                k.codes[0] = NativeLoader.encodeKeyValue(num);
            }
        }

        KeyboardView keyboardView = sign_keyboard.findViewById(R.id.keyboard_view_sign);
        keyboardView.setKeyboard(keyboard);
        keyboardView.setEnabled(true);
        // Key preview is off, so a pressed digit is not shown enlarged above the keyboard.
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(keyboardActionListener);

        popWindow = new Dialog(activity, R.style.sts_style_dialog_keyboard);
        popWindow.setContentView(sign_keyboard);
        // Outside touches and the back key cannot close the dialog, so it ends only through the
        // cancel key or the sixth digit, each of which sets keyboardFlag.
        popWindow.setCanceledOnTouchOutside(false);
        popWindow.setCancelable(false);
        Window w = popWindow.getWindow();
        // Without a window the method returns before show, so no dismiss callback runs and the
        // forced portrait orientation stays.
        if(w == null){
            return;
        }
        w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        w.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);

        w.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                activity.setRequestedOrientation(orientation); // 恢复屏幕方向
                // The listener receives keyboard_flag_cancel, keyboard_flag_ok or
                // keyboard_flag_failed.
                listener.pinResult(keyboardFlag);
            }
        });
        popWindow.show();
    }


}
