/*
 * Runs a certificate login for a request passed in the intent's serializableMap extra. init stores
 * the map, the url extra and the pn and qcid entries, then calls startCertLogin. A user without
 * user info is sent to LoginActivity. A user who is not grade 3, or whose cert device is not
 * ready, is sent to CertUtils.applyCert. Only a button click asks CertUtils.certLogin for signed
 * data. certLoginCallBack passes a successful result to presenter.uploadSignData as step 2, and
 * onSignResult closes the screen when step 2 reports back.
 */
package com.ixnetia.cs.ncd.ui.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.cs.ncd.beans.SerializableMap;
import com.ixnetia.cs.ncd.ui.login.LoginActivity;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.OnApplyCertResult;
import com.ixnetia.sts.listener.OnCertLoginResult;
import com.ixnetia.sts.models.ApplyCertResult;
import com.ixnetia.sts.models.CertLoginResult;

import app.callback.ErrorCallback;
import app.presenter.SignPresenter;
import app.view.contract.SignView;
import app.cert.net.CertActions;
import app.security.ui.CertUtils;

import java.util.HashMap;

import javax.inject.Inject;

/**
 * 登录认证
 */
public class CertLoginActivity extends BaseActivity implements SignView,
        OnApplyCertResult,OnCertLoginResult,ErrorCallback {

    public Unbinder unbinder;
    @Inject public SignPresenter presenter;
    @BindView(R.id.btnPushOk) public Button btnPushOk;
    @BindView(R.id.tvPushMsg) public TextView tvPushMsg;
    /**
     * Request state written by init. params is the whole map from the intent and is forwarded
     * unchanged to the upload.
     */
    public HashMap<String, String> params;
    public String certUrl;
    public String projectNo;
    public String qcid;
    public String signType;

    @OnClick({R.id.btnPushOk,R.id.close})
    public void onBtnClick(View view) {
        switch (view.getId()){
            case R.id.btnPushOk:
                startCertLogin(true);
                break;
            case R.id.close:
                finish();
                break;
        }
    }

    /**
     * click is false when init calls this. A logged-in grade 3 user with a ready device then gets
     * nothing until the button is pressed. The other two branches still run at once, so opening
     * the screen can already open login or start a certificate application.
     */
    public final void startCertLogin(boolean click){
        if (null == getUserInfo()) {
            Intent intent = new Intent(this, LoginActivity.class);
            // Request code 3 is the value onActivityResult checks. A successful login there comes
            // back into this method with click true.
            startActivityForResult(intent, 3);
        } else if (getUserInfo().grade == 3 && CertUtils.isCertDeviceReady(this)) {
            if (click){
                //有证书，直接认证
                CertUtils.certLogin(this, qcid, signType, projectNo, this);
            }
        } else {
            //无证书，申请证书
            CertUtils.applyCert(this, this);
        }
    }
    @Override
    public void applyCertCallBack(ApplyCertResult applyCertResult) {
        switch (applyCertResult.resultCode) {
            //证书申请成功，提交证书
            case StsCodeTable.rtnCode_success:
            // An existing certificate is handled like a newly issued one: its signCert is
            // submitted for the current phone number, and submit errors arrive in onError as a
            // toast.
            case StsCodeTable.rtnCode_cert_exist:
                CertActions.submitCertificate(this,applyCertResult.signCert
                        ,getUserInfo().phoneNum,"",this);
                break;
            //证书申请失败，提示错误信息
            default: showToast(applyCertResult.resultMsg); break;
        }
    }

    @Override
    public void onError(int errorCode, String msg) {
        showToast(msg);
    }

    @Override
    public void certLoginCallBack(CertLoginResult certLoginResult) {
        switch (certLoginResult.resultCode) {
            //获取数据成功 调用接口登录
            case StsCodeTable.rtnCode_success:
                // Step 2 tags this upload, and onSignResult finishes only on step 2. The upload
                // goes to certUrl, the url extra from the intent.
                presenter.uploadSignData(2,this,
                        params,getUserInfo().phoneNum,
                        certLoginResult.signData,certLoginResult.signCert,
                        certLoginResult.token,certUrl);
                break;
            //证书异常，重新申请证书
            case StsCodeTable.rtnCode_cert_not_exist:
                // A missing certificate restarts the application path, whose result arrives in
                // applyCertCallBack.
                CertUtils.applyCert(this,this);
                break;
            //失败，提示错误信息
            default:showToast(certLoginResult.resultMsg);break;
        }
    }
    public final void init(Intent intent) {
        // The intent must carry a SerializableMap under serializableMap, because its map is read
        // without a null check. onNewIntent calls this again, and every field is overwritten from
        // the new intent.
        SerializableMap sMap  = (SerializableMap) intent.getSerializableExtra("serializableMap");
        params = sMap.map;
        certUrl = intent.getStringExtra("url");
        projectNo = params.get("pn");
        qcid = params.get("qcid");
        // Login always hands signType "3" to certLogin.
        signType = "3";
        btnPushOk.setText("确认");
        tvPushMsg.setText("登录");
        startCertLogin(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the login started with code 3 goes on, and it goes on as
        // if the confirm button had been pressed.
        if (resultCode == RESULT_OK && requestCode == 3) startCertLogin(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty);

        // Binding needs the layout set first so the required views can be found. Injection must
        // come before attachView, and init runs last because it writes to the bound views and may
        // call the presenter.
        unbinder = ButterKnife.bind(this);
        activityComponent.inject(this);
        presenter.attachView(this);
        init(getIntent());

    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Unbinding clears the bound views and their listeners before the presenter is detached.
        unbinder.unbind();
        presenter.detachView();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init(intent);
    }

    @Override
    public void onSignResult(int step, HashMap<String, String> result) {
        if(step == 2){
            finish();
        }
    }

    @Override
    public void onSignError(int step) {
        finish();
    }
}
