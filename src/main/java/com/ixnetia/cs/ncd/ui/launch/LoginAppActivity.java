/*
 * Fingerprint unlock screen. It reads updateFlag, autoLogout and updateInfo from its intent and
 * passes them on unchanged to whichever screen comes next. That is the main screen after a
 * successful biometric check, or the gesture check when the user picks it and a gesture password
 * is cached. A failed check keeps the user here, where the fingerprint button starts another
 * attempt.
 */
package com.ixnetia.cs.ncd.ui.launch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.cs.ncd.beans.UpdateInfo;
import com.ixnetia.cs.ncd.ui.MainActivity;

import app.callback.ResultCallback;
import app.security.ui.CacheManager;
import app.security.ui.BiometricHelper;

public class LoginAppActivity extends BaseActivity {

    public int updateFlag;
    public boolean autoLogout;
    public UpdateInfo updateInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading);
        ButterKnife.bind(this);
        verifyFingerprint();
        // The default of 1 matches the flag that LaunchActivity sends after an update error.
        updateFlag = getIntent().getIntExtra("updateFlag", 1);
        autoLogout = getIntent().getBooleanExtra("autoLogout", false);
        updateInfo = (UpdateInfo) getIntent().getSerializableExtra("updateInfo");
    }

    public final void verifyFingerprint() {
        BiometricHelper authHelper = new BiometricHelper();
        authHelper.authenticate(this, new ResultCallback() {
            @Override
            public void onResult(boolean success, String content) {
                // Only success is acted on. On failure the callback does nothing and the screen
                // stays up for a retry.
                if(success) {

                    //登录成功
                    onFingerprintSuccess();
                }
            }
        });
    }

    private void onFingerprintSuccess() {
        openMain();
    }

    public final void openMain() {
        Intent intent = new Intent(LoginAppActivity.this, MainActivity.class);
        intent.putExtra("updateFlag", updateFlag);
        intent.putExtra("autoLogout", autoLogout);
        intent.putExtra("updateInfo", updateInfo);
        // finish removes this screen, so going back from the main screen does not return here.
        startActivity(intent);
        finish();
    }

    @OnClick({ R.id.btn_fingerprint, R.id.btn_gesture })
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_fingerprint:
                verifyFingerprint();
                break;
            case R.id.btn_gesture:
                // The gesture route is offered only when a gesture password is cached. Otherwise a
                // toast says that none has been set and the user stays here.
                String gesturePwd = CacheManager.getInstance().getString("gesturePwd");
                if (!TextUtils.isEmpty(gesturePwd)) {
                    Intent intent = new Intent(LoginAppActivity.this, ValidateGestureActivity.class);
                    intent.putExtra("updateFlag", updateFlag);
                    intent.putExtra("autoLogout", autoLogout);
                    intent.putExtra("updateInfo", updateInfo);
                    startActivity(intent);
                    finish();
                } else {
                    showToast("您未设置手势密码！");
                }
                break;
        }
    }
}
