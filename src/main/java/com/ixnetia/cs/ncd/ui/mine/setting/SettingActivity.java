/*
 * Settings screen that shows the app version and opens account security, the user agreement or the
 * phone dialer. "Check update" goes through the injected UpdatePresenter, which answers through
 * the UpdateView callbacks onUpdateInfo and onUpdateError. Both callbacks close the progress
 * dialog opened on click. For the activity's lifetime it starts and binds DownloadAppService, and
 * the connection keeps the service's binder in downloadAppBinder while connected.
 */
package com.ixnetia.cs.ncd.ui.mine.setting;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.cs.ncd.beans.LoginEvent;
import com.ixnetia.cs.ncd.beans.UpdateInfo;
import com.ixnetia.cs.ncd.service.DownloadAppService;
import com.ixnetia.cs.ncd.ui.login.UserAgreementActivity;

import app.presenter.UpdatePresenter;
import app.view.contract.UpdateView;
import app.security.ui.UpdateDialog;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Inject;

public class SettingActivity extends BaseActivity implements UpdateView {

    @BindView(R.id.tv_app_version) public TextView tvAppVersion;

    /**
     * Null until activityComponent.inject runs in onCreate.
     */
    @Inject public UpdatePresenter presenter;

    public Unbinder unbinder;
    /**
     * Records whether bindService succeeded, so onDestroy only unbinds a connection that was
     * bound; unbinding one that was never bound throws IllegalArgumentException.
     */
    public boolean serviceBound;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Cleared again on disconnect, so downloadAppBinder is null whenever the service is
            // not connected.
            downloadAppBinder = (DownloadAppService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadAppBinder = null;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131361842);
        unbinder = ButterKnife.bind(this);

        // Injection must come before attachView, since presenter is null until then.
        activityComponent.inject(this);
        presenter.attachView(this);

        // The service is started as well as bound, so it keeps running after this activity
        // unbinds.
        Intent intent = new Intent(this, DownloadAppService.class);
        startService(intent);
        serviceBound = bindService(intent, serviceConnection, BIND_AUTO_CREATE);

        try {
            // Prefixes the version name, for example "1.2.0" becomes "V1.2.0"; if the package
            // lookup fails, the text keeps its layout default.
            tvAppVersion.setText(String.format("V%s", getPackageManager().getPackageInfo(getPackageName(), 0).versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        // Detaching stops the presenter from calling back into a destroyed activity.
        presenter.detachView();
        if(serviceBound){
            unbindService(serviceConnection);
        }
    }

    @OnClick({R.id.iv_back, R.id.rl_account_security, R.id.rl_check_update,
            R.id.rl_user_agreement, R.id.rl_call})
    public void onItemClick(View v){
        switch (v.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.rl_account_security:
                Intent intent = new Intent(this, AccountSecurityActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_check_update:
                // The dialog opened here is closed in onUpdateInfo or onUpdateError.
                proDialogShow("检查中···");
                presenter.checkUpdate();
                break;
            case R.id.rl_user_agreement:
                Intent i = new Intent(this, UserAgreementActivity.class);
                startActivity(i);
                break;
            case R.id.rl_call:
                Intent iCall = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in from a string
                // resource, so no call permission is needed.
                iCall.setData(Uri.parse(String.format("tel:%s", getString(2131558453))));
                startActivity(iCall);
                break;
        }
    }

    @Override
    public void onUpdateInfo(int code, UpdateInfo info) {
        proDialogDismiss();
        int state;
        // Code 365 maps to dialog state 3 and any other code to state 2; for example, code 200
        // gives 2.
        if(code == 365){
            state = 3;
        }else{
            state = 2;
        }
        UpdateDialog.getInstance().show(this, state, info);
    }

    @Override
    public void onUpdateError(int code, String msg) {
        proDialogDismiss();
        // 403 and 411 also post a LoginEvent flagged for automatic logout and info
        // refresh. The message is shown for every code.
        if(code == 403 || code == 411){
            LoginEvent loginEvent = new LoginEvent();
            loginEvent.autoLogout = true;
            loginEvent.refreshInfo = true;
            EventBus.getDefault().post(loginEvent);
        }
        showToast(msg);
    }
}
