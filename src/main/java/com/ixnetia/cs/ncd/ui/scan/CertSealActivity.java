/*
 * Signs platform data with the user's certificate and uploads it, in two presenter steps. Step 1,
 * presenter.requestSign, sends params with an optional Base64 signature image. onSignResult then
 * takes the returned data and url and passes the data to CertUtils.certSign. certSignCallBack
 * uploads the signed result through presenter.uploadSignData as step 2, and onSignResult finishes
 * the screen. startSigning chooses the first call from the flag entry: "2" fetches a stored
 * signature image, "3" opens handwriting, and anything else requests signing with no image. Users
 * without user info go to login, and other users not ready for certificates go to certificate
 * application.
 */
package com.ixnetia.cs.ncd.ui.scan;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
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
import com.ixnetia.sts.listener.OnCertSignResult;
import com.ixnetia.sts.listener.OnSignImgResult;
import com.ixnetia.sts.models.ApplyCertResult;
import com.ixnetia.sts.models.CertSignResult;
import com.ixnetia.sts.models.SignImgResult;

import app.callback.ErrorCallback;
import app.presenter.SignPresenter;
import app.view.contract.SignView;
import app.cert.net.CertActions;
import app.security.ui.CertUtils;

import java.util.HashMap;

import javax.inject.Inject;

/**
 * 盖章签名
 */
public class CertSealActivity extends BaseActivity implements
          SignView,OnApplyCertResult, ErrorCallback,OnSignImgResult,OnCertSignResult {

    @Inject public SignPresenter presenter;
    @BindView(R.id.tvPushMsg)
    public TextView tvPushMsg;
    @BindView(R.id.btnPushOk)
    public Button btnPushOk;
    public Unbinder unbinder;
    public HashMap<String, String> params;
    public String url;
    public String projectNo;
    public String signType;
    public String signUrl;
    /**
     * Starts empty but is replaced by params.get("flag") in init, which may be null. equals is
     * called on the literal, so null and unknown flags both fall through to plain certificate
     * signing.
     */
    public String signFlag = "";

    @OnClick({R.id.btnPushOk,R.id.close})
    public void onBtnClick(View view) {
        switch (view.getId()){
            case R.id.btnPushOk:
                startSigning(true);
                break;
            case R.id.close:
                finish();
                break;
        }
    }

    public final void startSigning(boolean click){
        //未登录执行登录操作
        if (null == getUserInfo()) {
            Intent intent = new Intent(this, LoginActivity.class);
            // Code 3 matches onActivityResult, which resumes with click true after a successful
            // login.
            startActivityForResult(intent, 3);
        } else if (getUserInfo().grade == 3 && CertUtils.isCertDeviceReady(this)) {
            // A call from init arrives with click false, so a ready user sends no request until
            // the confirm button is pressed.
            if (click){
                //有证书时先判断签名类型
                if ("2".equals(signFlag)){
                    //预置图片签名
                    CertUtils.getSignImage(this,this);
                }else if("3".equals(signFlag)){
                    //手写面板签名
                    showToast("手写面板支持自动旋转，将手机横向持握即可");
                    // This activity is passed as the listener. The toast before it only tells the
                    // user to hold the phone sideways.
                    CertUtils.requestHandwriteSign(this,this);
                }else {
                    //证书签名
                    presenter.requestSign(1,params,url, getUserInfo().phoneNum,"","");
                }

            }
        } else {
            //无证书，申请证书
            CertUtils.applyCert(this, this);
        }
    }
    /**
     * 申请证书回调
     * @param applyCertResult  applyCertResult
     */
    @Override
    public void applyCertCallBack(ApplyCertResult applyCertResult) {
        switch (applyCertResult.resultCode) {
            //证书申请成功，提交证书
            case StsCodeTable.rtnCode_success:
            // An existing certificate is submitted the same way as a new one. Failures come back
            // through onError.
            case StsCodeTable.rtnCode_cert_exist:
                CertActions.submitCertificate(this,applyCertResult.signCert
                        ,getUserInfo().phoneNum,"",this);
                break;
            //证书申请失败，提示错误信息
            default: showToast(applyCertResult.resultMsg); break;
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        showToast(message);
    }

    /**
     * 证书签名回调
     * @param certSignResult certSignResult
     */
    @Override
    public void certSignCallBack(CertSignResult certSignResult) {
        switch (certSignResult.resultCode) {
            //获取数据成功 调用接口提交签名
            case StsCodeTable.rtnCode_success:
            // signUrl was saved from the step 1 response, so the upload goes to the url the
            // platform returned, not to the intent's url. Step 2 lets onSignResult finish the
            // screen.
            presenter.uploadSignData(2,this,
                    params,getUserInfo().phoneNum,
                    certSignResult.signData,certSignResult.signCert,
                    certSignResult.token,signUrl);
                break;
            //证书异常，重新申请证书
            case StsCodeTable.rtnCode_cert_not_exist:
                // A missing certificate sends the user back to certificate application.
                CertUtils.applyCert(this,this);
                break;
            //失败，提示错误信息
            default:showToast(certSignResult.resultMsg);break;
        }
    }

    /**
     * 获取签名图片回调
     * @param signImgResult signImgResult
     */
    @Override
    public void getSignImgCallBack(SignImgResult signImgResult) {
        switch (signImgResult.resultCode) {
            //获取签名图片成功
            case StsCodeTable.rtnCode_success:
                // A success code without image bytes does not fall back to certificate-only
                // signing. It shows a toast asking the user to set a signature image and stops
                // there.
                if (null != signImgResult.signImg){
                    // NO_WRAP yields a single line with no newlines, covering the whole array from
                    // offset 0. For example, 3 bytes become 4 characters, and 10 bytes become 16
                    // characters including padding.
                    String stringImg = Base64.encodeToString(signImgResult.signImg,
                            0, signImgResult.signImg.length, Base64.NO_WRAP);
                    //图片签名
                    presenter.requestSign(1,params,url, getUserInfo().phoneNum,"",stringImg);
                }else {
                    showToast("缓存图片出错，请点击“我的 -> 数字证书 -> 设置签名图片”进行设置");
                }

                break;
            //证书异常，重新申请证书
            case StsCodeTable.rtnCode_cert_not_exist:
                CertUtils.applyCert(this,this);
                break;
            //获取失败，提示错误信息
            default:showToast(signImgResult.resultMsg);break;
        }
    }
    public final void init(Intent intent) {
        SerializableMap sMap  = (SerializableMap) intent.getSerializableExtra("serializableMap");
        // A SerializableMap extra is required, because its map is dereferenced directly. Re-entry
        // through onNewIntent replaces every field except signUrl.
        params = sMap.map;
        url = intent.getStringExtra("url");
        projectNo = params.get("pn");
        signFlag = params.get("flag");

        // Sealing always passes signType "4" to certSign in onSignResult.
        signType = "4";
        btnPushOk.setText("确认");
        tvPushMsg.setText("签名");
        // Started with click false: only login or certificate application can start by themselves
        // here.
        startSigning(false);
    }

    @Override
    public void onSignResult(int step, HashMap<String, String> result) {
        //step 1 平台返回签名数据成功 ，2 平台登录或签名成功
        if (step == 1) {
            // rtnCode is compared as a string. "200" goes on to certSign with the returned data,
            // "315" shows a toast, and any other code does nothing, so the screen stays open.
            if ("200".equals(result.get("rtnCode"))) {
                String signData = result.get("data");
                signUrl = result.get("url");
                CertUtils.certSign(this,signData,signType,projectNo,this);
            }else if ("315".equals(result.get("rtnCode"))){
                showToast("315 数据异常，请联系客服");
            }
        }else if(step == 2){
            finish();
        }

    }

    @Override
    public void onSignError(int step) {
        // A failure at either step closes the screen, and this method shows no message.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && requestCode == 3) startSigning(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_empty);
        // The layout must be set before binding, injection must come before attachView, and init
        // runs last because it writes to the bound views.
        unbinder = ButterKnife.bind(this);
        activityComponent.inject(this);
        presenter.attachView(this);
        init(getIntent());

    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Clears view bindings and listeners, then detaches the presenter so later callbacks are
        // not delivered to this view.
        unbinder.unbind();
        presenter.detachView();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init(intent);
    }
}
