/*
 * Entry screen that waits for a stored user-agreement flag and then has the injected
 * UpdatePresenter check for an update. The presenter answers through onUpdateInfo or
 * onUpdateError, and both lead into startNextActivity with an update flag, the update info and an
 * auto-logout flag. startNextActivity picks the next screen from cached settings in a fixed order:
 * fingerprint login, then gesture check, then the main screen. It then finishes this activity. The
 * presenter is attached in onCreate and detached in onDestroy.
 */
package com.ixnetia.cs.ncd.ui.launch;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.cs.ncd.beans.UpdateInfo;
import com.ixnetia.cs.ncd.greendao.CacheData;
import com.ixnetia.cs.ncd.ui.MainActivity;

import app.callback.ToggleCallback;
import app.presenter.UpdatePresenter;
import app.view.contract.UpdateView;
import app.security.ui.CacheManager;
import app.security.ui.UserAgreementDialog;

import javax.inject.Inject;

public class LaunchActivity extends BaseActivity implements UpdateView {

    @Inject
    public UpdatePresenter launchPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);
        // Injection has to come before attachView, because launchPresenter stays null until the
        // component fills it in.
        activityComponent.inject(this);
        launchPresenter.attachView(this);
        // The dialog appears on every launch until the flag is stored. Declining calls
        // App.finishAllActivities. Accepting starts the update check and saves the flag, so later
        // launches skip the dialog.
        if (!CacheManager.getInstance().getBoolean("UserAgreement")) {
            UserAgreementDialog dialog = UserAgreementDialog.getInstance();
            dialog.show(this, new ToggleCallback() {
                @Override
                public void onChanged(boolean isOpen) {
                    if(isOpen) {
                        onUserAgreed();
                        CacheManager.getInstance().save(new CacheData("UserAgreement", "", true));
                    } else {
                        App.getInstance().finishAllActivities();
                    }
                }
            });
        } else {
            startDelayedCheck();
        }
    }

    private void onUserAgreed() {
        startDelayedCheck();
    }

    public final void startDelayedCheck() {
        // The 500 ms wait runs on a background thread so the UI thread is not blocked, and
        // checkUpdate is then posted back so that it runs on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            launchPresenter.checkUpdate();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        launchPresenter.detachView();
    }

    @Override
    public void onUpdateInfo(int rtnCode, UpdateInfo updateInfo) {
        // rtnCode 365 maps to next-screen flag 3; any other value maps to 2.
        if (rtnCode == 365) {
            startNextActivity(3, updateInfo, false);
        } else {
            startNextActivity(2, updateInfo, false);
        }
    }

    @Override
    public void onUpdateError(int errCode, String message) {
        // Errors 403 and 411 set autoLogout to true. Every error passes updateFlag 1 and no update
        // info.
        if (errCode == 403 || errCode == 411) {
            startNextActivity(1, null, true);
        } else {
            startNextActivity(1, null, false);
        }
    }

    public final void startNextActivity(int updateFlag, UpdateInfo updateInfo, boolean autoLogout) {
        Intent intent = new Intent();
        // Fingerprint wins when both are configured. A gesture password that is null or empty
        // counts as not set, and the main screen is used instead.
        if (CacheManager.getInstance().getBoolean("useFingerprint")) {
            intent.setClass(this, LoginAppActivity.class);
        } else if (!TextUtils.isEmpty(CacheManager.getInstance().getString("gesturePwd"))) {
            intent.setClass(this, ValidateGestureActivity.class);
        } else {
            intent.setClass(this, MainActivity.class);
        }
        intent.putExtra("updateFlag", updateFlag);
        intent.putExtra("autoLogout", autoLogout);
        intent.putExtra("updateInfo", updateInfo);
        startActivity(intent);
        finish();
    }
}
