/*
 * Gesture unlock screen. The pattern drawn on the LocusPwdView is compared with the password
 * cached under "gesturePwd". A match opens the main screen with the updateFlag, autoLogout and
 * updateInfo extras from the previous screen. The forgot link opens the login screen for a result
 * with request code 1. A RESULT_OK from it overwrites the cached gesture entry, saves
 * useFingerprint as false, then opens the main screen.
 */
package com.ixnetia.cs.ncd.ui.launch;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.cs.ncd.beans.UpdateInfo;
import com.ixnetia.cs.ncd.customview.LocusPwdView;
import com.ixnetia.cs.ncd.greendao.CacheData;
import com.ixnetia.cs.ncd.ui.MainActivity;
import com.ixnetia.cs.ncd.ui.login.LoginActivity;

import app.security.ui.CacheManager;

public class ValidateGestureActivity extends BaseActivity implements LocusPwdView.OnCompleteListener {

    @BindView(R.id.locusview)
    public LocusPwdView locusview;
    @BindView(R.id.tv_status)
    public TextView tvStatus;

    public Unbinder unbinder;

    public String gesturePwd;

    public int updateFlag;
    public boolean autoLogout;
    public UpdateInfo updateInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_validate_gesture);
        unbinder = ButterKnife.bind(this);
        setupView();
        updateFlag = getIntent().getIntExtra("updateFlag", 1);
        autoLogout = getIntent().getBooleanExtra("autoLogout", false);
        updateInfo = (UpdateInfo) getIntent().getSerializableExtra("updateInfo");
        // The password is read only once, so a change to the cache while this screen is open is
        // not seen by onComplete.
        gesturePwd = CacheManager.getInstance().getString("gesturePwd");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    public final void setupView() {
        tvStatus.setText("验证手势密码");
        locusview.setOnCompleteListener(this);
    }

    @Override
    public void onInput(String gesture) {}

    @Override
    public void onComplete(String gesture) {
        // A mismatch clears the pattern and shows a retry message, and attempts are unlimited. If
        // no password is cached, equals against null makes every gesture a mismatch.
        if (!gesture.equals(gesturePwd)) {
            locusview.clearPassword(0L);
            tvStatus.setText("输入错误 请重试");
        } else {
            openMain();
        }
    }

    public final void openMain() {
        Intent intent = new Intent(ValidateGestureActivity.this, MainActivity.class);
        intent.putExtra("updateFlag", updateFlag);
        intent.putExtra("autoLogout", autoLogout);
        intent.putExtra("updateInfo", updateInfo);
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Any other outcome, such as backing out of login, leaves this screen unchanged and
        // waiting for a gesture.
        if (requestCode == 1 &&  resultCode == RESULT_OK) {
            CacheManager.getInstance().save(new CacheData("gesturePwd", ""));
            CacheManager.getInstance().save(new CacheData("useFingerprint", "", false));
            showToast("密码已重置");
            openMain();
        }
    }

    @OnClick(R.id.tv_forgot_gesture)
    public void onClick(View view) {
        if (view.getId() == R.id.tv_forgot_gesture) {
            Intent intent = new Intent(ValidateGestureActivity.this, LoginActivity.class);
            intent.putExtra("resetGesture", true);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity first. App.finishAllActivities is then called
        // as well, instead of returning to an earlier screen.
        App.getInstance().finishAllActivities();
    }
}
