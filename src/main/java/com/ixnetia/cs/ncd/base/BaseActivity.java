package com.ixnetia.cs.ncd.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.greendao.UserInfo;
import com.ixnetia.cs.ncd.service.DownloadAppService;

import app.di.ActivityComponent;
import app.di.ActivityModule;
import app.di.DaggerActivityComponent;
import app.security.ui.QrScanHelper;
import app.security.ui.ToastUtil;
import app.view.contract.BaseView;

/**
 * Base of the app's screens. Builds the injection component, keeps the screen in App's activity
 * stack while it exists, and gives presenters the toast and progress dialog of BaseView.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseView {

    public ActivityComponent activityComponent;
    /**
     * Set by screens that bind DownloadAppService; UpdateDialog downloads through it.
     */
    public DownloadAppService.DownloadBinder downloadAppBinder;
    public ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().addActivity(this);
        activityComponent = DaggerActivityComponent.builder()
                .activityModule(new ActivityModule(this))
                .build();
    }

    @Override
    protected void onDestroy() {
        proDialogDismiss();
        App.getInstance().removeActivity(this);
        super.onDestroy();
    }

    public UserInfo getUserInfo() {
        return App.getInstance().getUserInfo();
    }

    @Override
    public void showToast(String content) {
        ToastUtil.showToast(this, content);
    }

    @Override
    public void proDialogShow(String content) {
        if (isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(content);
        progressDialog.show();
    }

    @Override
    public void proDialogDismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Opens the QR scanner; the scan result opens the matching sign, seal or login screen.
     */
    public void scan() {
        QrScanHelper.startQrScan(this);
    }
}
