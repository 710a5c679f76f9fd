package com.ixnetia.cs.ncd.ui.mine.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.cs.ncd.greendao.CacheData;

import app.callback.ResultCallback;
import app.security.ui.BiometricHelper;
import app.security.ui.CacheManager;

/**
 * Screen with switches for gesture password and fingerprint unlock. The switches always end up
 * showing the cached "gesturePwd" and "useFingerprint" values, not their own toggled state.
 */
public class AccountSecurityActivity extends BaseActivity implements ResultCallback {

    @BindView(R.id.switch_gesture) public Switch switchGesture;
    @BindView(R.id.switch_fingerprint) public Switch switchFingerprint;

    public Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        // Binding must come before updateSwitchStates, which reads the bound switches.
        unbinder = ButterKnife.bind(this);

        updateSwitchStates();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @OnClick({R.id.iv_back, R.id.switch_gesture, R.id.rl_gesture,
            R.id.tv_change_gesture_pwd,
            R.id.switch_fingerprint, R.id.rl_fingerprint})
    public void onItemClick(View v){
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.switch_gesture:
            case R.id.rl_gesture:
                openGestureSettings();
                break;
            case R.id.tv_change_gesture_pwd:
                // An empty stored pattern means gesture lock is off, so there is nothing to change
                // yet.
                if (TextUtils.isEmpty(CacheManager.getInstance().getString("gesturePwd"))) {
                    showToast("请先开启手势密码");
                    return;
                }
                Intent gestureSetPwdIntent = new Intent(this, SetGesturePwdActivity.class);
                // 10086 matches SET_GESTURE_PWD_CHANGE in SetGesturePwdActivity. Request code 1 is
                // what onActivityResult refreshes on.
                gestureSetPwdIntent.putExtra("gesturePwdAction", 10086);
                startActivityForResult(gestureSetPwdIntent, 1);
                break;
            case R.id.switch_fingerprint:
            case R.id.rl_fingerprint:
                enableFingerprint();
                break;
        }
    }

    // 屏蔽开关的拖动切换
    @OnTouch({R.id.switch_gesture, R.id.switch_fingerprint})
    public boolean onItemTouch(View v, MotionEvent event){
        // Consuming only ACTION_MOVE stops drag toggling while down and up pass through, so a tap
        // still reaches onItemClick.
        return event.getAction() == MotionEvent.ACTION_MOVE;
    }

    public final void enableFingerprint(){
        // Fingerprint can be switched off at any time, but switched on only while a gesture
        // pattern is stored.
        if(CacheManager.getInstance().getBoolean("useFingerprint") || !TextUtils.isEmpty(CacheManager.getInstance().getString("gesturePwd"))){
            new BiometricHelper().authenticate(this, this);

        }else{
            showToast("请先开启手势密码");
            // The click has already flipped the switch, so put it back.
            switchFingerprint.setChecked(false);
        }
    }

    public final void openGestureSettings(){
        Intent intent = new Intent(this, SetGesturePwdActivity.class);
        // With no stored pattern the gesture screen creates one (10087). Otherwise it disables the
        // stored one (10088).
        if(TextUtils.isEmpty(CacheManager.getInstance().getString("gesturePwd"))){
            intent.putExtra("gesturePwdAction", 10087);

        }else{
            if(CacheManager.getInstance().getBoolean("useFingerprint")){
                // Gesture lock cannot be turned off while fingerprint depends on it. Re-check the
                // switch the click just cleared.
                showToast("请先关闭指纹解锁");
                switchGesture.setChecked(true);
                return;
            }
            intent.putExtra("gesturePwdAction", 10088);
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Runs whatever the result code, since a cancelled screen must still undo the switch's own
        // toggle.
        if(requestCode == 1){
            updateSwitchStates();
        }
    }

    public final void updateSwitchStates(){
        if(!TextUtils.isEmpty(CacheManager.getInstance().getString("gesturePwd"))){
            switchGesture.setChecked(true);
        }else{
            switchGesture.setChecked(false);
        }

        if(CacheManager.getInstance().getBoolean("useFingerprint")){
            switchFingerprint.setChecked(true);
        }else{
            switchFingerprint.setChecked(false);
        }
    }

    @Override
    public void onResult(boolean success, String data) {
        if(success){
            // Success flips the stored flag. With no entry yet it is created as true, so the first
            // successful scan turns fingerprint on.
            CacheData useFingerprint = CacheManager.getInstance().getData("useFingerprint");
            if(useFingerprint == null){
                useFingerprint = new CacheData();
                useFingerprint.key = "useFingerprint";
                useFingerprint.booValue = true;
            }else{
                useFingerprint.booValue = !useFingerprint.booValue;
            }
            CacheManager.getInstance().save(useFingerprint);
        }
        // Also runs on failure, restoring the switch to the cached value.
        updateSwitchStates();
    }
}
