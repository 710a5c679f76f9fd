package com.ixnetia.cs.ncd.ui.mine.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.cs.ncd.customview.LocusPwdView;
import com.ixnetia.cs.ncd.greendao.CacheData;
import com.ixnetia.cs.ncd.ui.launch.ResetGestureActivity;

import app.security.ui.CacheManager;

/**
 * Draws, changes or removes the gesture pattern stored under "gesturePwd". An empty string there
 * means gesture lock is off.
 */
public class SetGesturePwdActivity extends BaseActivity implements LocusPwdView.OnCompleteListener {

    @BindView(R.id.setTopView_title) public TextView topBarTitle;

    @BindView(R.id.tv_tip) public TextView tvTip;
    @BindView(R.id.locusview) public LocusPwdView locusview;
    @BindView(R.id.btn_confirm) public Button btnConfirm;
    @BindView(R.id.ll_operation) public LinearLayout llOperation;
    @BindView(R.id.tv_forget) public TextView tvForget;


    private final int SET_GESTURE_PWD_NEW = 10087;
    private final int SET_GESTURE_PWD_CHANGE = 10086;
    private final int CANCEL_GESTURE_PWD = 10088;

    /**
     * Overwritten in onCreate from the intent extra.
     */
    public int pwdAction = SET_GESTURE_PWD_CHANGE;

    public String firstPwd = "";
    public String savedPwd = "";

    /**
     * Only the new-pattern flow sets step. Change and cancel leave it at 0 until
     * restartNewPattern.
     */
    public int step;//记录绘图步骤

    private final int DRAW_PWD_FIRST = 112;
    private final int DRAW_PWD_CONFIRM = 113;
    private final int DRAW_PWD_CONFIRMED = 114;
    private final int DRAW_PWD_DIFFERENT = 115;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_gesture_pwd);
        ButterKnife.bind(this);

        locusview.setOnCompleteListener(this);

        // Without the extra, the screen falls back to drawing a new pattern.
        pwdAction = getIntent().getIntExtra("gesturePwdAction", SET_GESTURE_PWD_NEW);
        setupActionUi();
    }

    @OnClick({R.id.btn_cancel, R.id.btn_confirm, R.id.tv_forget, R.id.iv_back})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.btn_cancel:
                restartNewPattern();
                break;
            case R.id.btn_confirm:
                // Confirm does nothing until the second drawing has matched the first.
                if(step == DRAW_PWD_CONFIRMED){
                    CacheManager.getInstance().save(new CacheData("gesturePwd", firstPwd));
                    showToast("设置成功");
                    setResult(Activity.RESULT_OK);
                    finish();
                }
                break;
            case R.id.tv_forget: {
                Intent i = new Intent(this, ResetGestureActivity.class);
                // Request code 1 is the only one onActivityResult handles.
                startActivityForResult(i, 1);
                break;
            }
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Cancelled tells the caller nothing was saved. The caller refreshes its switches anyway.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public final void setupActionUi(){
        switch (pwdAction){
            case SET_GESTURE_PWD_NEW:
                locusview.setFirstPassword("");
                step = DRAW_PWD_FIRST;
                topBarTitle.setText("绘制新手势密码");
                break;
            case SET_GESTURE_PWD_CHANGE:
                topBarTitle.setText("修改手势密码");
                tvTip.setText("请绘制您的手势密码");
                savedPwd = CacheManager.getInstance().getString("gesturePwd");
                // The view is given the stored pattern to compare drawings against.
                locusview.setFirstPassword(savedPwd);
                tvForget.setVisibility(View.VISIBLE);
                break;
            case CANCEL_GESTURE_PWD:
                topBarTitle.setText("关闭手势密码");
                tvTip.setText("请绘制手势密码");
                savedPwd = CacheManager.getInstance().getString("gesturePwd");
                locusview.setFirstPassword(savedPwd);
                break;
        }
    }

    @Override
    public void showTip(String tip) {
        tvTip.setText(tip);
    }

    /**
     * 设置新密码时的两步绘制：首次绘制记下密码，再次绘制时确认两次是否一致
     * @param pwd 本次绘制的密码
     */
    public final void handlePattern(String pwd){
        // Steps go FIRST, then CONFIRM, then CONFIRMED or DIFFERENT. In DIFFERENT neither branch
        // matches, so later drawings are ignored until cancel restarts.
        if(step == DRAW_PWD_FIRST){
            llOperation.setVisibility(View.VISIBLE);
            // Confirm stays disabled until the repeat drawing matches.
            btnConfirm.setEnabled(false);
            btnConfirm.setBackgroundColor(getResources().getColor(R.color.button_disabled));
            step = DRAW_PWD_CONFIRM;
            firstPwd = pwd;
            // The first drawing becomes the reference for the confirmation drawing.
            locusview.setFirstPassword(pwd);
            locusview.reset();

        }else if(step == DRAW_PWD_CONFIRM){
            if(pwd.equals(firstPwd)){//两次密码一致
                btnConfirm.setEnabled(true);
                btnConfirm.setBackgroundColor(getResources().getColor(R.color.button_enabled));
                step = DRAW_PWD_CONFIRMED;
            }else {//两次密码不一致
                step = DRAW_PWD_DIFFERENT;
            }
        }
    }

    public final void restartNewPattern(){
        firstPwd = "";
        step = DRAW_PWD_FIRST;
        // Switching to new-pattern mode routes later drawings through handlePattern. After the old
        // pattern is verified, the user draws a replacement.
        pwdAction = SET_GESTURE_PWD_NEW;//需要切换此方法中对应的操作方式
        locusview.clearPassword(0L);
        locusview.setFirstPassword("");
        tvTip.setText("绘制新的手势密码，至少连接4个点");
        llOperation.setVisibility(View.INVISIBLE);
    }

    //需绘制新解锁图案的回调
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if(requestCode == 1){
            if(resultCode == Activity.RESULT_OK){
                // A successful reset wipes the stored pattern, so gesture lock is off even if the
                // user leaves without drawing a new one.
                CacheManager.getInstance().save(new CacheData("gesturePwd", ""));
                showToast("密码已重置");
                // With nothing stored there is nothing left to forget.
                tvForget.setVisibility(View.INVISIBLE);
                restartNewPattern();
            }
        }
    }

    // 手势绘制完成后，按当前操作方式处理
    @Override
    public void onPasswordComplete(String pwd) {
        switch (pwdAction){
            case SET_GESTURE_PWD_NEW:
                handlePattern(pwd);
                break;
            case CANCEL_GESTURE_PWD:
                // Only the currently stored pattern can disable gesture lock.
                if(pwd.equals(savedPwd)){
                    startPwdCheck4Reset();
                }else{
                    tvTip.setText("请重试");
                    // A wrong pattern keeps the current mode, so the user can retry.
                    locusview.markError(0L);
                }
                break;
            case SET_GESTURE_PWD_CHANGE:
                if(pwd.equals(savedPwd)){
                    restartNewPattern();
                }else{
                    tvTip.setText("请重试");
                    locusview.markError(0L);
                }
        }
    }

    private void startPwdCheck4Reset() {
        // Storing an empty string is how gesture lock is switched off.
        CacheManager.getInstance().save(new CacheData("gesturePwd", ""));
        setResult(Activity.RESULT_OK);
        finish();
    }
}
