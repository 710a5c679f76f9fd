/*
 * Lets the user replace the account's phone number. A new number is validated, a verification code
 * is requested for it, and the number plus a six-digit code are submitted through LoginPresenter.
 * Requests carry a type tag, 1 for the code request and 2 for the update, which onUploadSuccess
 * and onUploadFailure match on. After a successful update, the user info is queried again, a
 * LoginEvent asks for a refresh, and the screen finishes with RESULT_OK. The presenter is attached
 * in onCreate after injection and detached in onDestroy.
 */
package com.ixnetia.cs.ncd.ui.mine.user;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.cs.ncd.beans.LoginEvent;
import com.ixnetia.cs.ncd.customview.ValidCodeButton;

import app.presenter.LoginPresenter;
import app.view.contract.UploadView;
import app.cert.net.CertActions;
import app.security.ui.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

import javax.inject.Inject;

public class RevisePhoneActivity extends BaseActivity implements UploadView {

    public Unbinder unbinder;

    @Inject
    public LoginPresenter presenter;
    @BindView(R.id.et_phone_num)
    public EditText etPhoneNum;
    @BindView(R.id.et_valid_code)
    public EditText etValidCode;
    @BindView(R.id.tv_valid_code)
    public ValidCodeButton tvValidCode;

    /**
     * Shared between the click handler and the callbacks. It holds the number from the latest
     * judgeInputInfo call, which is then sent with the code request, the update and the later
     * user-info query.
     */
    public String phoneNum;

    @Override
    public void onUploadSuccess(int type) {
        // Only a completed update (type 2) leads to the refresh and finish; a successful code
        // request needs no action here.
        if(type == 2) {
            CertActions.queryUserInfo(RevisePhoneActivity.this, phoneNum, (context, resultCode, resultMsg) -> {
                LoginEvent loginEvent = new LoginEvent();
                loginEvent.refreshInfo = true;
                EventBus.getDefault().post(loginEvent);

                setResult(Activity.RESULT_OK);
                finish();
            });
        }
    }

    @Override
    public void onUploadFailure(int type) {
        // Only a failed code request (type 1) calls init on the code button; a failed update
        // leaves the button as it is.
        if(type == 1) {
            tvValidCode.init();
        }
    }

    /**
     * Returns true when the input is rejected, after showing a toast, so callers stop on true. As
     * a side effect it stores the filtered, trimmed number in phoneNum, so it must run before
     * anything reads that field. An empty entry is reported before the format check.
     */
    public final boolean judgeInputInfo() {
        phoneNum = DeviceUtils.filterInput(etPhoneNum.getText().toString().trim());
        if("".equals(phoneNum)) {
            showToast("请输入手机号码！");
            return true;
        } else if(!DeviceUtils.isPhoneNum(phoneNum)) {
            showToast("手机号码格式错误！");
            return true;
        }
        return false;
    }

    @OnClick({R.id.iv_back, R.id.tv_valid_code, R.id.tv_next})
    public void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_valid_code:
                if(judgeInputInfo()) {
                    return;
                }

                // The button is reset and started before the request goes out; a failed request
                // calls init again through onUploadFailure.
                tvValidCode.init();
                tvValidCode.start();

                // Tag 1 marks this as the code request in the upload callbacks.
                presenter.sendVerifyCode(1, phoneNum, "3");

                break;
            case R.id.tv_next:{
                if(judgeInputInfo()) {
                    return;
                }

                // The code gets the same filtering and trimming as the number. Empty input and any
                // length other than six give the same toast, so a five-digit entry is rejected
                // before any request is sent.
                String validCode = DeviceUtils.filterInput(etValidCode.getText().toString().trim());
                if("".equals(validCode)) {
                    showToast("请输入6位数验证码！");
                    return;
                } else {
                    if(validCode.length() != 6) {
                        showToast("请输入6位数验证码！");
                        return;
                    }
                }

                // Sends the current account number from getUserInfo along with the new one, tagged
                // 2 so that onUploadSuccess continues to the user-info query.
                presenter.updatePhone(2, getUserInfo().phoneNum, phoneNum, validCode);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_revise_phone);
        unbinder = ButterKnife.bind(this);
        // Injection has to come before attachView, which dereferences the injected presenter.
        activityComponent.inject(this);
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        presenter.detachView();
    }
}
