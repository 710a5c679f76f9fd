/*
 * Signs platform data with the user's certificate in two presenter steps. The type entry of params
 * decides the signType used for signing. presenter.requestSign (step 1) sends params, with a
 * Base64 image when the flag asks for one. onSignResult passes the returned data to
 * CertUtils.certSign and keeps the returned url. certSignCallBack uploads the signature to that
 * url through uploadSignData (step 2), and the step 2 result finishes the activity. Missing user
 * info leads to login, and a user who is not grade 3 or lacks a ready device leads to certificate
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

public class CertSignActivity extends BaseActivity implements
          SignView,OnCertSignResult,OnApplyCertResult,ErrorCallback,OnSignImgResult {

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
     * Read from params in init. A null or unrecognised flag means plain certificate signing,
     * because equals is called on the literal.
     */
    public String signFlag;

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
            // Code 3 is the code onActivityResult checks before it resumes signing with click
            // true.
            startActivityForResult(intent, 3);
        } else if (getUserInfo().grade == 3 && CertUtils.isCertDeviceReady(this)) {
            // Without a click, which is the call from init, a ready user gets no request until the
            // confirm button is pressed.
            if (click){
                //有证书时先判断签名类型
                if ("2".equals(signFlag)){
                    //预置图片签名
                    CertUtils.getSignImage(this,this);
                }else if("3".equals(signFlag)){
                    //手写面板签名
                    showToast("手写面板支持自动旋转，将手机横向持握即可");
                    // The handwriting request gets this activity as its listener, after a toast
                    // telling the user to hold the phone sideways.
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
            // An existing certificate is submitted just like a new one, and submission errors
            // become a toast through onError.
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

    /**
     * 证书签名回调
     * @param certSignResult certSignResult
     */
    @Override
    public void certSignCallBack(CertSignResult certSignResult) {
        switch (certSignResult.resultCode) {
            //获取数据成功 调用接口提交签名
            case StsCodeTable.rtnCode_success:
                // The upload goes to signUrl from the step 1 response, not to the intent's url.
                // Step 2 makes onSignResult close the screen.
                presenter.uploadSignData(2,this,
                        params,getUserInfo().phoneNum,
                        certSignResult.signData,certSignResult.signCert,
                        certSignResult.token,signUrl);
                break;
            //证书异常，重新申请证书
            case StsCodeTable.rtnCode_cert_not_exist:
                // A missing certificate restarts certificate application.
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
                // Without image bytes the request is not sent; a toast asks the user to set a
                // signature image.
                if (null != signImgResult.signImg){
                    // NO_WRAP encodes the whole array as a single line. For example, 6 bytes
                    // become 8 characters and 7 bytes become 12 with padding.
                    String stringImg = Base64.encodeToString(signImgResult.signImg,
                            0, signImgResult.signImg.length, Base64.NO_WRAP);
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
        // The serializableMap extra is required, since its map is read directly. signUrl is the
        // only request field init leaves alone.
        params = sMap.map;
        url = intent.getStringExtra("url");
        String type = params.get("type");
        projectNo = params.get("pn");
        signFlag = params.get("flag");
        btnPushOk.setText("确认");
        tvPushMsg.setText("签名");

        // type "3" gives signType "3", and type "5" gives signType "4". Any other type leaves
        // signType unchanged: null on first creation, or the previous request's value after
        // onNewIntent. certSign receives that value.
        if ("3".equals(type)){
            signType = "3";
        }else if ("5".equals(type)){
            signType = "4";
        }

        startSigning(false);
    }

    @Override
    public void onSignResult(int step, HashMap<String, String> result) {
        //step 1 平台返回签名数据成功 ，2 平台登录或签名成功
        if (step == 1) {
            // Only rtnCode "200" goes on to certSign. "315" shows a toast, and any other code
            // leaves the screen open with no message.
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
        // A failure at any step finishes the activity.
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
        // Binding needs the layout already set, and attachView needs the injected presenter. init
        // comes last because it writes to the bound views.
        unbinder = ButterKnife.bind(this);
        activityComponent.inject(this);
        presenter.attachView(this);
        init(getIntent());

    }

    @Override public void onDestroy() {
        super.onDestroy();
        // Bindings are released before the presenter detaches, and both happen after the base
        // class's onDestroy.
        unbinder.unbind();
        presenter.detachView();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new intent resets the request from its extras and reruns the start check with click
        // false.
        init(intent);
    }
}
