/*
 * Presents the account screen and routes its four buttons: back, change phone number, certificate
 * application and logout. Certificate results arrive in applyCertCallBack. A new certificate is
 * submitted to the server; an existing one, or a submission error reported to onError, opens
 * MineQrCodeActivity. Any other outcome is shown as a toast. Logout goes through
 * CheckAccountPresenter, and both of its outcomes end in logout(), which posts a LoginEvent and
 * leaves the screen.
 */
package com.ixnetia.cs.ncd.ui.mine.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.cs.ncd.beans.LoginEvent;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.OnApplyCertResult;
import com.ixnetia.sts.models.ApplyCertResult;

import app.presenter.CheckAccountPresenter;
import app.view.contract.NetworkView;
import app.cert.net.CertActions;
import app.security.ui.DeviceUtils;
import app.security.ui.CertUtils;
import app.callback.ErrorCallback;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Inject;

/**
 * Shows the user's phone number and grade, and offers certificate application and a logout. The
 * screen logs out whether or not the server logout succeeds.
 */
public class UserInfoActivity extends BaseActivity implements NetworkView, OnApplyCertResult, ErrorCallback {

    public Unbinder unbinder;

    @Inject
    public CheckAccountPresenter presenter;

    @BindView(R.id.tv_phone)
    public TextView tvPhone;
    @BindView(R.id.tv_grade)
    public TextView tvGrade;

    /**
     * Each id here is registered by the view binding; default covers any other view.
     */
    @OnClick({R.id.iv_back, R.id.tv_option, R.id.tv_cert, R.id.tv_submit})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cert:
                // The activity serves as both context and result listener, so the outcome comes
                // back through applyCertCallBack.
                CertUtils.applyCert(UserInfoActivity.this, UserInfoActivity.this);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_submit:
                // The current phone number identifies the account; the result arrives in
                // onLoggedOut or onLogoutFailed.
                presenter.logout(getUserInfo().phoneNum);
                break;
            case R.id.tv_option:
                startActivity(new Intent(UserInfoActivity.this, RevisePhoneActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onLogoutFailed() {
        logout();
    }

    @Override
    public void applyCertCallBack(ApplyCertResult applyCertResult) {
        if(applyCertResult.resultCode == StsCodeTable.rtnCode_success) {
            // The activity is passed as the error callback, so a failed submission lands in
            // onError.
            CertActions.submitCertificate(UserInfoActivity.this, applyCertResult.signCert, getUserInfo().phoneNum, "", UserInfoActivity.this);
        } else if(applyCertResult.resultCode == StsCodeTable.rtnCode_cert_exist) {
            // An existing certificate sends the user straight to the QR code screen.
            startActivity(new Intent(UserInfoActivity.this, MineQrCodeActivity.class));
        } else {
            showToast(applyCertResult.resultMsg);
        }
    }

    @Override
    public void onError(int code, String msg) {
        // Any error code or message leads to the QR code screen; neither value is shown to the
        // user.
        startActivity(new Intent(UserInfoActivity.this, MineQrCodeActivity.class));
    }

    /**
     * The event carries both autoLogout and refreshInfo set to true for subscribers to act on; the
     * screen then closes through onBackPressed.
     */
    public final void logout() {
        LoginEvent loginEvent = new LoginEvent();
        loginEvent.autoLogout = true;
        loginEvent.refreshInfo = true;
        EventBus.getDefault().post(loginEvent);

        onBackPressed();
    }

    @Override
    public void onLoggedOut() {
        logout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        // The presenter is injected and attached before the views are bound.
        activityComponent.inject(this);
        presenter.attachView(this);
        unbinder = ButterKnife.bind(this);

        // Both values are read once here and change only when the activity is created again. The
        // grade label from getGradeName is placed into the format through %s, followed by a fixed
        // suffix.
        tvPhone.setText(getUserInfo().phoneNum);
        tvGrade.setText(String.format("%s认证", DeviceUtils.getGradeName(getUserInfo().grade)));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        presenter.detachView();
    }


}
