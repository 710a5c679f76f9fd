/*
 * Runs the phone-number login screen, choosing between certificate-signature login and SMS
 * verification-code login. Typing an 11-character number validates it through judgeInputInfo, and
 * CertUtils then decides which path the screen shows. The commit button repeats that choice using
 * the shared certExists and agreed flags. SMS login goes through presenter.sendVerifyCode and
 * presenter.login. Certificate login goes through CertUtils.refreshToken, whose result arrives in
 * certLoginCallBack and continues to presenter.loginWithSignature. Presenter outcomes return
 * through onUploadSuccess and onUploadFailure, where type 1 is code sending and type 2 is login.
 */
package com.ixnetia.cs.ncd.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.cs.ncd.beans.LoginEvent;
import com.ixnetia.cs.ncd.customview.ValidCodeButton;
import com.ixnetia.cs.ncd.greendao.UserInfo;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.OnCertLoginResult;
import com.ixnetia.sts.models.CertLoginResult;

import app.presenter.LoginPresenter;
import app.view.contract.UploadView;
import app.cert.net.CertActions;
import app.security.ui.AppLogger;
import app.security.ui.CacheManager;
import app.security.ui.CertUtils;
import app.security.ui.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class LoginActivity extends BaseActivity implements UploadView, OnCertLoginResult {

    @BindView(R.id.etPhoneNum)
    public AutoCompleteTextView etPhoneNum;
    @BindView(R.id.llValidCode)
    public LinearLayout llValidCode;
    @BindView(R.id.etValidCode)
    public EditText etValidCode;
    @BindView(R.id.tvValidCode)
    public ValidCodeButton tvValidCode;
    @BindView(R.id.ivUserAgreement)
    public ImageView ivUserAgreement;
    @BindView(R.id.tvUsePhone)
    public TextView tvUsePhone;

    @Inject
    public LoginPresenter presenter;

    public Unbinder unbinder;

    /**
     * Assigned by judgeInputInfo on every call, even when validation then fails. The send, login
     * and callback paths read this field afterwards instead of re-reading the text box.
     */
    public String phoneNumber;
    /**
     * Also cleared when the user picks phone login or the certificate is reported missing, so in
     * practice it selects which path tvCommit takes.
     */
    public boolean certExists;//是否存在可用证书
    /**
     * Starts false and flips on each tap of llUserAgreement; both login paths refuse to proceed
     * until it is true.
     */
    public boolean agreed;//是否同意用户协议

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        //绑定控件
        unbinder = ButterKnife.bind(this);

        // Injection must come before attachView because presenter stays null until
        // activityComponent fills it.
        activityComponent.inject(this);
        presenter.attachView(this);

        Intent intent = getIntent();
        // When the screen is opened with resetGesture true and a current user exists, the number
        // is fixed to that user's phone and the field is locked, so only that account can log in.
        boolean resetGesture = intent.getBooleanExtra("resetGesture",false);
        if(resetGesture && getUserInfo() != null){
            etPhoneNum.setText(getUserInfo().phoneNum);
            etPhoneNum.setEnabled(false);
        }
        // Offers every cached user's phone number as a dropdown suggestion; an empty cache simply
        // gives no suggestions.
        List<UserInfo> allUser = CacheManager.getInstance().getAllUsers();
        ArrayList<String> phoneNums = new ArrayList<>();
        for(UserInfo userInfo : allUser){
            phoneNums.add(userInfo.phoneNum);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, phoneNums);
        etPhoneNum.setAdapter(adapter);

        etPhoneNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Checks run only when exactly 11 characters are present. Any other length,
                // including deleting one digit, returns the screen to its neutral state in the
                // else branch.
                if(editable.length() == 11){
                    if(judgeInputInfo()){
                        // This local shadows the field, which is why the field is written through
                        // LoginActivity.this.
                        boolean certExists = CertUtils.isCertExists(LoginActivity.this);
                        if(!certExists){
                            AppLogger.log("登录时，证书不存在");
                            LoginActivity.this.certExists = false;
                            tvUsePhone.setVisibility(View.GONE);
                            llValidCode.setVisibility(View.VISIBLE);
                            tvValidCode.init();
                        }else{
                            AppLogger.log("登录时，证书存在");
                            LoginActivity.this.certExists = true;
                            tvUsePhone.setVisibility(View.VISIBLE);
                            llValidCode.setVisibility(View.GONE);

                            // Without agreement the automatic certificate login is skipped. The
                            // user can tick the box and press tvCommit, which makes the same call.
                            if(!agreed){
                                showToast("请阅读《用户协议及隐私政策》");
                                return;
                            }
                            // Passes the normalized phoneNumber, as tvCommit does. The result
                            // arrives in certLoginCallBack.
                            CertUtils.refreshToken(LoginActivity.this, phoneNumber, "3", "", LoginActivity.this);
                        }
                    }
                }else{
                    // Here the name means the field, since the local exists only in the other
                    // branch. Clearing the code text and resetting tvValidCode keeps an old code
                    // from being sent for a new number.
                    certExists = false;
                    etValidCode.setText("");
                    tvValidCode.init();
                    llValidCode.setVisibility(View.GONE);

                    tvUsePhone.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 判断手机号码是否合法
     */
    public final boolean judgeInputInfo() {
        // Normalizes the trimmed text and stores it in phoneNumber before either check. An empty
        // result gives the first toast, and a non-empty but invalid number gives the second.
        if (TextUtils.isEmpty(phoneNumber = DeviceUtils.normalizePhone(etPhoneNum.getText().toString().trim()))) {
            showToast("请输入手机号码！");
            return false;
        }
        if (!DeviceUtils.isPhoneValid(phoneNumber)) {
            showToast("手机号码格式错误！");
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_CANCELED to the caller; only a completed login sets RESULT_OK.
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick({R.id.ivBack, R.id.tvValidCode, R.id.tvCommit, R.id.llUserAgreement, R.id.tvAgreement, R.id.tvUsePhone})
    public void onBtnClick(View v){
        switch (v.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.tvValidCode:
                // Validation also refreshes phoneNumber. tvValidCode is reset before the request
                // and starts counting down only in onUploadSuccess type 1.
                if (judgeInputInfo()) {
                    tvValidCode.init();
                    presenter.sendVerifyCode(1, phoneNumber, "3");
                }
                break;
            case R.id.llUserAgreement:
                // The icon is set for the new state before the flag flips: true becomes false with
                // select, and false becomes true with selected.
                if(agreed){
                    ivUserAgreement.setImageResource(R.drawable.select);
                }else{
                    ivUserAgreement.setImageResource(R.drawable.selected);
                }
                agreed = !agreed;
                break;
            case R.id.tvUsePhone:
                // Forces the SMS path even though a certificate exists, so the next tvCommit
                // requires a code.
                certExists = false;
                llValidCode.setVisibility(View.VISIBLE);
                tvUsePhone.setVisibility(View.GONE);
                break;
            case R.id.tvAgreement:
                Intent intent = new Intent(LoginActivity.this, UserAgreementActivity.class);
                startActivity(intent);
                break;
            case R.id.tvCommit:
                if (judgeInputInfo()){
                    if (!certExists){
                        // The code must be exactly 6 characters after normalization; for example,
                        // '12345' or '1234567' is rejected before the agreement check.
                        String validCode = DeviceUtils.normalizePhone(etValidCode.getText().toString().trim());
                        if (TextUtils.isEmpty(validCode) || validCode.length() != 6) {
                            showToast("请输入6位数验证码！");
                            return;
                        }

                        if(!agreed){
                            showToast("请阅读《用户协议及隐私政策》");
                            return;
                        }

                        presenter.login(2, phoneNumber, validCode);
                    }else{
                        if(!agreed){
                            showToast("请阅读《用户协议及隐私政策》");
                            return;
                        }
                        CertUtils.refreshToken(LoginActivity.this, phoneNumber, "3", "", LoginActivity.this);
                    }
                }
                break;
        }
    }


    @Override
    public void onUploadSuccess(int type) {
        // Type values mirror the first argument of the presenter calls: 1 for sendVerifyCode, and
        // 2 for login and loginWithSignature.
        switch (type){
            case 1:
                tvValidCode.start();
                etValidCode.requestFocus();
                break;
            case 2:
                // Fetches user info for phoneNumber. Only rtnCode 200 posts a refreshing
                // LoginEvent and closes with RESULT_OK; any other code leaves the screen open with
                // no message.
                CertActions.queryUserInfo(this, phoneNumber, (context, rtnCode, rtnMsg) -> {
                    if(rtnCode == 200){
                        LoginEvent event = new LoginEvent();
                        event.refreshInfo = true;
                        org.greenrobot.eventbus.EventBus.getDefault().post(event);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
                break;
        }
    }

    @Override
    public void onUploadFailure(int type) {
        // A failed code request resets tvValidCode so the user can ask again; a type 2 failure
        // changes nothing here.
        if(type == 1){
            tvValidCode.init();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the bound views, so nothing may touch them after this point; the
        // presenter is detached last.
        unbinder.unbind();

        presenter.detachView();
    }

    @Override
    public void certLoginCallBack(CertLoginResult result) {
        if(result.resultCode == StsCodeTable.rtnCode_success){
            // Signature login passes phoneNumber in two argument positions, along with the
            // certificate and signed data from the result.
            presenter.loginWithSignature(2, this, phoneNumber, result.signCert, phoneNumber, result.signData);
        }else if(result.resultCode == StsCodeTable.rtnCode_cert_not_exist){
            showToast(result.resultMsg);
            certExists = false;
            tvUsePhone.setVisibility(View.GONE);
            llValidCode.setVisibility(View.VISIBLE);
            if (judgeInputInfo()) {
                tvValidCode.init();
                presenter.sendVerifyCode(1, phoneNumber, "3");
            }
        }else{
            showToast(result.resultMsg);
        }
    }
}
