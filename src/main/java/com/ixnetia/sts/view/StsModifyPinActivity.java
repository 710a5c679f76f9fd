/*
 * Lets the user change a six-digit PIN through three masked fields, fed by an on-screen number pad
 * whose digits are reshuffled each time a field is chosen. Tapping a field makes it the target
 * through whichEt and mEditText, enlarges it and shows the pad. onKey then adds each key's code as
 * a char to that field's hidden buffer, while the field itself shows only asterisks. The confirm
 * button needs six chars in every buffer, checks the old entry against the cached PIN and requires
 * both new entries to match. It then stores the new hash in the cache, reports success through
 * ModifyPinManager and closes. textSize must be read in onStart before any field is tapped, since
 * every restyle is sized from it.
 */
package com.ixnetia.sts.view;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnetia.sts.R;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.jni.NativeLoader;
import com.ixnetia.sts.manager.ModifyPinManager;
import com.ixnetia.sts.models.CommonResult;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;

import java.util.ArrayList;
import java.util.Random;

public class StsModifyPinActivity extends StsBaseActivity implements View.OnClickListener {

    public TextView tvTitle;

    public LinearLayout linearLayoutKeyboard;
    public Keyboard mNumberKeyboard;
    public KeyboardView mNumberView;
    public TextView etPswOld;
    public TextView etPswNew1;
    public TextView etPswNew2;
    public TextView btnModifyPinOk;
    /**
     * Base text size in pixels for the three fields, read once in onStart; the selected field is
     * drawn at this size plus 5.
     */
    public float textSize;
    /**
     * Field that currently receives key presses; it is null until a field is tapped, and onKey
     * drops keys while it is null.
     */
    public TextView mEditText;
    /**
     * Hidden buffers for the old PIN and the two new entries. They hold the chars of the pressed
     * keys' codes, which designKeys sets from NativeLoader.encodeKeyValue, not the digit labels.
     * Each append or delete keeps a buffer's length in step with the asterisks in the matching
     * field.
     */
    public StringBuilder sbOld;
    public StringBuilder sbNew1;
    public StringBuilder sbNew2;

    /**
     * Selects which of the three buffers onKey writes to; onClick sets it together with mEditText.
     */
    public enum ResetMark {
        ET_OLD, ET_NEW_1, ET_NEW_2
    }

    public ResetMark whichEt = ResetMark.ET_OLD;

    /**
     * Creates fresh buffers and a fresh keyboard, and wires the pad and the four clickable views
     * to this activity; runs from onCreate and again from onNewIntent.
     */
    private void init(Intent intent) {
        sbOld = new StringBuilder();
        sbNew1 = new StringBuilder();
        sbNew2 = new StringBuilder();

        linearLayoutKeyboard = findViewById(R.id.linear_layout_keyboard);

        mNumberKeyboard = new Keyboard(this,R.xml.keyboard_numbers);
        mNumberView = findViewById(R.id.keyboard_view);
        mNumberView.setEnabled(true);
        // With key previews off, the pressed digit is not shown in a popup above the pad.
        mNumberView.setPreviewEnabled(false);
        mNumberView.setOnKeyboardActionListener(listener);

        etPswOld = findViewById(R.id.et_psw_old);
        etPswOld.setOnClickListener(this);
        etPswNew1 = findViewById(R.id.et_psw_new1);
        etPswNew1.setOnClickListener(this);
        etPswNew2 = findViewById(R.id.et_psw_new2);
        etPswNew2.setOnClickListener(this);
        btnModifyPinOk = findViewById(R.id.btn_modify_pin_ok);
        btnModifyPinOk.setOnClickListener(this);
    }

    public KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {
        @Override
        public void onPress(int primaryCode) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            if (mEditText == null) {
                return;
            }
            // The shown text has one asterisk per entered char, so its length serves as the buffer
            // length for both the delete index and the six-char limit.
            String strOld = mEditText.getText().toString();
            // -33：完成键，-35：删除键
            if (primaryCode == -33) {
                // The done key hides the pad and returns all three fields to the unselected
                // background and base size.
                linearLayoutKeyboard.setVisibility(View.GONE);
                etPswOld.setBackgroundResource( R.drawable.sts_edit_text_gray);
                etPswOld.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                etPswNew1.setBackgroundResource( R.drawable.sts_edit_text_gray);
                etPswNew1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                etPswNew2.setBackgroundResource( R.drawable.sts_edit_text_gray);
                etPswNew2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            } else if (primaryCode == -35) {
                // Delete removes the last asterisk and the last buffer char. For example, with 4
                // entered, the text becomes 3 asterisks and index 3 is removed from the buffer; on
                // an empty field nothing happens.
                if (strOld.length() > 0) {
                    mEditText.setText(strOld.substring(0, strOld.length() - 1));
                    if (whichEt == ResetMark.ET_OLD) {
                        sbOld.delete(strOld.length() - 1, strOld.length());
                    } else if (whichEt == ResetMark.ET_NEW_1) {
                        sbNew1.delete(strOld.length() - 1, strOld.length());
                    } else if (whichEt == ResetMark.ET_NEW_2) {
                        sbNew2.delete(strOld.length() - 1, strOld.length());
                    }
                }
            } else {
                // Any other key is a digit key: at 6 entered chars further presses are ignored, so
                // each buffer holds at most six.
                if (strOld.length() < 6) {
                    if (whichEt == ResetMark.ET_OLD) {
                        // The encoded key code is stored as a char; the label digit shown on the
                        // key never reaches the buffer.
                        sbOld.append((char) primaryCode);
                    } else if (whichEt == ResetMark.ET_NEW_1) {
                        sbNew1.append((char) primaryCode);
                    } else if (whichEt == ResetMark.ET_NEW_2) {
                        sbNew2.append((char) primaryCode);
                    }
                    mEditText.append("*");
                }
            }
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

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each field branch makes that field the target, draws it selected at textSize + 5 and the
        // other two plain at textSize, reshuffles the pad and shows it. The hasFocus check skips
        // all of this for a field that already has focus.
        if (id == R.id.et_psw_old) {
            if (!etPswOld.hasFocus()) {
                whichEt = ResetMark.ET_OLD;
                mEditText = etPswOld;
                etPswOld.setBackgroundResource( R.drawable.sts_edit_text_gray_selected);
                etPswOld.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + 5);
                etPswNew1.setBackgroundResource( R.drawable.sts_edit_text_gray);
                etPswNew1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                etPswNew2.setBackgroundResource( R.drawable.sts_edit_text_gray);
                etPswNew2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                designKeys();
                linearLayoutKeyboard.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.et_psw_new1) {
            if (!etPswNew1.hasFocus()) {
                whichEt = ResetMark.ET_NEW_1;
                mEditText = etPswNew1;
                etPswOld.setBackgroundResource( R.drawable.sts_edit_text_gray);
                etPswOld.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                etPswNew1.setBackgroundResource( R.drawable.sts_edit_text_gray_selected);
                etPswNew1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + 5);
                etPswNew2.setBackgroundResource( R.drawable.sts_edit_text_gray);
                etPswNew2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                designKeys();
                linearLayoutKeyboard.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.et_psw_new2) {
            if (!etPswNew2.hasFocus()) {
                whichEt = ResetMark.ET_NEW_2;
                mEditText = etPswNew2;
                etPswOld.setBackgroundResource( R.drawable.sts_edit_text_gray);
                etPswOld.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                etPswNew1.setBackgroundResource( R.drawable.sts_edit_text_gray);
                etPswNew1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                etPswNew2.setBackgroundResource( R.drawable.sts_edit_text_gray_selected);
                etPswNew2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize + 5);
                designKeys();
                linearLayoutKeyboard.setVisibility(View.VISIBLE);
            }

        } else if (id == R.id.btn_modify_pin_ok) {
            // Confirm needs exactly six chars in every buffer; otherwise only a prompt is shown
            // and nothing is saved.
            if (sbOld.length() == 6 && sbNew1.length() == 6 && sbNew2.length() == 6) {
                // The old entry is checked against the stored PIN by StsBaseUtil.checkPin before
                // the new entries are compared, so a wrong old PIN is reported first.
                String strReadPin = StsCacheUtil.getPIN(this);

                // 校验旧密码
                if (!StsBaseUtil.checkPin(sbOld.toString(), strReadPin)) {
                    showToast("旧密码错误");
                    return;
                }

                // 检验两次新密码
                if (!sbNew1.toString().equals(sbNew2.toString())) {
                    showToast("两次输入的新密码不一致");
                    return;
                }

                // Only the hash of the new entry is written to the cache. This happens before the
                // success result goes through ModifyPinManager, whose modifyPinResult must already
                // be set, and before the screen closes.
                String pinHash = StsBaseUtil.getPinHash(sbNew1.toString());
                StsCacheUtil.setPIN(this, pinHash);

                ModifyPinManager.getInstance().modifyPinResult.modifyPinCallBack(new CommonResult(StsCodeTable.rtnCode_success, StsCodeTable.rtnMsg_success));
                finish();
            } else {
                showToast("请输入6位数字的密码");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sts_activity_modify_pin);

        tvTitle = findViewById(R.id.tv_title);

        init(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        init(intent);
    }

    @Override
    public void onStart() {
        super.onStart();

        // 设置主题颜色
        int themeColor = StsCacheUtil.getThemeColor(this);
        tvTitle.setBackgroundColor(themeColor);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(getResources().getDimension(R.dimen.sts_dp_4));
        drawable.setColor(themeColor);
        btnModifyPinOk.setBackground(drawable);

        // Read only on the first start, when no field is enlarged yet. Later starts keep this base
        // size instead of taking up a selected field's larger size.
        if (textSize == 0) {
            textSize = etPswOld.getTextSize();
        }
    }

    // 随机排列数字键，键值经过编码
    private void designKeys() {
        // Gives each non-special key a distinct digit from 0 to 9 by drawing random numbers until
        // an unused one comes up; the done and delete keys keep their codes. The label shows the
        // digit, and codes[0] gets the encoded value that onKey receives.
        ArrayList<Integer> list = new ArrayList<>();
        for (Keyboard.Key key : mNumberKeyboard.getKeys()) {
            while (true) {
                if (key.codes[0] == -33 || key.codes[0] == -35) {
                    break;
                }
                // A new Random is made for every draw, and digits already in the list are
                // rejected, so one key may take several draws.
                int randomNum = new Random().nextInt(10);
                if (!list.contains(randomNum)) {
                    list.add(randomNum);
                    key.label = String.valueOf(randomNum);
                    key.codes[0] = NativeLoader.encodeKeyValue(randomNum);
                    break;
                }
            }
        }
        // The keyboard is set again so that the new labels are drawn.
        mNumberView.setKeyboard(mNumberKeyboard);
    }
}
