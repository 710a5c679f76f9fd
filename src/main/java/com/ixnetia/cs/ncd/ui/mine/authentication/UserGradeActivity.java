/*
 * Shows the logged-in user's name and phone, marks whether the senior grade is held, and lets the
 * user apply for a certificate. The apply button calls CertUtils.startApply, whose result comes
 * back to applyCertCallBack, which submits the certificate through CertActions; a failed
 * submission is shown and the header is refreshed.
 */
package com.ixnetia.cs.ncd.ui.mine.authentication;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.OnApplyCertResult;
import com.ixnetia.sts.models.ApplyCertResult;

import app.callback.ErrorCallback;
import app.cert.net.CertActions;
import app.security.ui.CertUtils;

public class UserGradeActivity extends BaseActivity implements OnApplyCertResult, ErrorCallback {

    public Unbinder unbinder;
    @BindView(R.id.tv_grade_user_name)
    public TextView tvUserName;
    @BindView(R.id.tv_grade_user_phone)
    public TextView tvUserPhone;
    @BindView(R.id.iv_senior_grade_sel)
    public ImageView ivSeniorGradeSel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_grade);
        unbinder = ButterKnife.bind(this);

        refreshUserInfo();
    }

    public final void refreshUserInfo() {
        // Reads getUserInfo without a null check, so this screen expects a logged-in user.
        if (TextUtils.isEmpty(getUserInfo().idCardName)) {
            tvUserName.setVisibility(View.GONE);
        } else {
            tvUserName.setVisibility(View.VISIBLE);
            tvUserName.setText(getUserInfo().idCardName);
        }
        tvUserPhone.setText(getUserInfo().phoneNum);

        // Only grade 3 makes the senior marker visible.
        if (getUserInfo().grade == 3) {
            ivSeniorGradeSel.setVisibility(View.VISIBLE);
        }
    }

    @OnClick({R.id.iv_back, R.id.btn_apply})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.btn_apply:
                CertUtils.startApply(this, this);
                break;
        }
    }

    @Override
    public void applyCertCallBack(ApplyCertResult applyCertResult) {
        // The result message is shown for every code; both success and an existing certificate go
        // on to submit the signing certificate, whereas MineFragment opens the manager screen for
        // an existing one.
        showToast(applyCertResult.resultMsg);
        if (applyCertResult.resultCode == StsCodeTable.rtnCode_success || applyCertResult.resultCode == StsCodeTable.rtnCode_cert_exist) {
            CertActions.submitCertificate(this, applyCertResult.signCert, getUserInfo().phoneNum, "", this);
        }
    }

    @Override
    public void onError(int code, String msg) {
        showToast(msg);
        // Reloads the header after a failed submission.
        refreshUserInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the view fields and click listeners bound in onCreate.
        unbinder.unbind();
    }
}
