/*
 * Collects a new six-digit PIN twice through an on-screen numeric keyboard and stores a hash of
 * it. The digit keys are reshuffled each time a field is tapped. Tapping a field makes it the
 * input target (mEditText and whichEt), enlarges it and shows the keyboard. onKey then masks each
 * entry as "*" in that field and appends the key's code as a char to sbFirst or sbSecond. The
 * confirm button checks that both fields hold six entries and that both buffers match. It then
 * saves the hash, marks the reset status and reports success to ResetPinManager's callback before
 * finishing.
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
import com.ixnetia.sts.manager.ResetPinManager;
import com.ixnetia.sts.models.CommonResult;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;

import java.util.ArrayList;
import java.util.Random;

/**
 * @description : 重置PIN界面
 */
public class StsResetPinActivity extends StsBaseActivity implements View.OnClickListener {

    public TextView tvTitle;
    public TextView etPswFirst;
    public TextView etPswSecond;
    public TextView btnResetPinOk;

    /**
     * Field currently receiving keyboard input. It is null until one of the two PIN fields is
     * clicked, so onKey drops any key press before that.
     */
    public TextView mEditText;
    public Keyboard mNumberKeyboard;
    public KeyboardView mNumberView;
    /**
     * Hidden PIN entries for each field, kept apart from the visible text, which only shows one
     * "*" per entry. The characters come from the key codes that designKeys assigns, not from the
     * key labels.
     */
    public StringBuilder sbFirst;
    public StringBuilder sbSecond;
    public LinearLayout linearLayoutKeyboard;
    /**
     * Base text size in pixels of the PIN fields, used to restore an unselected field. The
     * selected field is shown at this size plus 5.
     */
    public float textSize;

    /**
     * Picks which buffer onKey edits. It stays in step with mEditText because onClick always sets
     * both together.
     */
    public ResetMark whichEt = ResetMark.ET_FIRST;

    public enum ResetMark {
        ET_FIRST,
        ET_SECOND
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sts_activity_reset_pin);

        tvTitle = findViewById(R.id.tv_title);

        init(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init(intent);
    }

    /**
     * Runs both for a fresh start and for a reused instance. Each time it empties the buffers and
     * field texts and builds a new Keyboard from the layout, before designKeys alters its keys.
     */
    private void init(Intent intent){
        sbFirst = new StringBuilder();
        sbSecond = new StringBuilder();

        linearLayoutKeyboard = findViewById(R.id.linear_layout_keyboard);
        mNumberKeyboard =new Keyboard(StsResetPinActivity.this, R.xml.keyboard_numbers);

        mNumberView = findViewById(R.id.keyboard_view);
        mNumberView.setEnabled(true);

        mNumberView.setPreviewEnabled(false);

        mNumberView.setOnKeyboardActionListener(listener);

        etPswFirst = findViewById(R.id.et_psw_first);
        etPswFirst.setOnClickListener(this);
        etPswFirst.setText("");

        etPswSecond = findViewById(R.id.et_psw_second);
        etPswSecond.setOnClickListener(this);
        etPswSecond.setText("");

        btnResetPinOk = findViewById(R.id.btn_reset_pin_ok);
        btnResetPinOk.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();

        int colorStyle = StsCacheUtil.getThemeColor(this);
        tvTitle.setBackgroundColor(colorStyle);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(getResources().getDimension(R.dimen.sts_dp_4));
        gradientDrawable.setColor(colorStyle);
        btnResetPinOk.setBackground(gradientDrawable);

        // Captured only once, because a later onStart may run while one field is still enlarged by
        // 5 px, and reading its size then would raise the base size.
        if (textSize == 0) {
            textSize = etPswFirst.getTextSize();
        }
    }

    public KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onKey(int primaryCode, int[] ints) {
            if(mEditText == null){
                return;
            }else{
                // content is the masked text, so its length equals the number of entries in the
                // active buffer. That length drives both the delete index and the six-entry cap.
                String content = mEditText.getText().toString();
                if (primaryCode == -33) {
                    //buttonHideKeyboard
                    linearLayoutKeyboard.setVisibility(View.GONE);

                    etPswFirst.setBackgroundResource(R.drawable.sts_edit_text_gray);
                    etPswFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    etPswSecond.setBackgroundResource(R.drawable.sts_edit_text_gray);
                    etPswSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                }else if(primaryCode == -35){
                    //delete
                    if(content.length() > 0) {
                        // Removes the last "*" and the matching last entry of the active buffer.
                        // On an empty field nothing happens.
                        mEditText.setText(content.substring(0,content.length()-1));
                        if(whichEt == ResetMark.ET_FIRST){
                            sbFirst.delete(content.length()-1,content.length());
                        }else if(whichEt == ResetMark.ET_SECOND){
                            sbSecond.delete(content.length()-1,content.length());
                        }
                    }
                }else{
                    //数字
                    if(content.length() < 6){
                        // Input past six entries is ignored. For example, with "******" shown, a
                        // seventh key press changes neither the field nor the buffer.
                        if(whichEt == ResetMark.ET_FIRST){
                            sbFirst.append((char) primaryCode);
                        }else if(whichEt == ResetMark.ET_SECOND){
                            sbSecond.append((char) primaryCode);
                        }
                        mEditText.append("*");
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

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if(id == R.id.et_psw_first){
            // Nothing happens when the field already has focus. Otherwise the field becomes the
            // input target, the other field returns to its normal style and size, and the keys are
            // reshuffled before the keyboard appears.
            if(!etPswFirst.hasFocus()){
                whichEt = ResetMark.ET_FIRST;
                mEditText = etPswFirst;
                etPswFirst.setBackgroundResource(R.drawable.sts_edit_text_gray_selected);
                etPswFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize+5);
                etPswSecond.setBackgroundResource(R.drawable.sts_edit_text_gray);
                etPswSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                designKeys();
                linearLayoutKeyboard.setVisibility(View.VISIBLE);
            }
        }else if(id == R.id.et_psw_second){
            if(!etPswSecond.hasFocus()){
                whichEt = ResetMark.ET_SECOND;
                mEditText = etPswSecond;
                etPswFirst.setBackgroundResource(R.drawable.sts_edit_text_gray);
                etPswFirst.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                etPswSecond.setBackgroundResource(R.drawable.sts_edit_text_gray_selected);
                etPswSecond.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize+5);
                designKeys();
                linearLayoutKeyboard.setVisibility(View.VISIBLE);
            }
        }else if(id == R.id.btn_reset_pin_ok){
            // The lengths of the masked texts stand for entry counts, so "******" in both fields
            // passes the first check. The buffers themselves are then compared, and only
            // StsBaseUtil.getPinHash of the first buffer is stored.
            String pswFirst = etPswFirst.getText().toString();
            String pswSecond = etPswSecond.getText().toString();
            if(pswFirst.length() == 6 && pswSecond.length() == 6){
                if(sbFirst.toString().equals(sbSecond.toString())){
                    StsCacheUtil.setPIN(this, StsBaseUtil.getPinHash(sbFirst.toString()));
                    //更新PIN码状态为设置完成
                    StsCacheUtil.setResetApplyStatus(this,StsConTable.reset_pin_status_not_apply);
                    // The success result goes to ResetPinManager's resetPinResult callback before
                    // finish. A mismatch or a short entry only shows a toast and keeps the screen
                    // open with the input intact.
                    ResetPinManager.getInstance().resetPinResult.resetPinCallBack(new CommonResult(StsCodeTable.rtnCode_success,StsCodeTable.rtnMsg_success));
                    finish();
                }else {
                    showToast("两次输入不一致");
                }
            }else{
                showToast("请输入6位数字");
            }
        }
    }

    /**
     * Each key whose first code is neither the hide code -33 nor the delete code -35 gets a random
     * digit 0–9. The digit is redrawn until it is one not yet used on this pass. The label shows
     * that digit, while codes[0] becomes NativeLoader.encodeKeyValue of it, which is what onKey
     * later appends. Function keys keep their codes, so the checks in onKey still match them.
     */
    private void designKeys() {
        //随机打乱数字键，功能键保持不变
        ArrayList<Integer> numberList = new ArrayList<>();
        for(Keyboard.Key k : mNumberKeyboard.getKeys()){
            while (true){
                if(k.codes[0] != -33 && k.codes[0] != -35){
                    Random random = new Random();
                    int number = random.nextInt(10);
                    if(!numberList.contains(number)){
                        numberList.add(number);
                        k.label = String.valueOf(number);

                        k.codes[0] = NativeLoader.encodeKeyValue(number);
                        break;
                    }
                }else{
                    break;
                }
            }
        }

        // Setting the keyboard again makes the view show the new labels.
        mNumberView.setKeyboard(mNumberKeyboard);
    }
}
