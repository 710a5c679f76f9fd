/*
 * Collects a phone number and SMS code to fetch a user certificate, and reports the outcome
 * through the callback held by DownloadCertManager rather than through an activity result. The
 * code button requests an SMS code with msg_type "4" and starts the button's countdown when that
 * request succeeds. Confirm checks both inputs and sends a preprocess request. When its "spi" is
 * "1", a PIN screen is launched and the download starts only when that screen returns RESULT_OK;
 * otherwise the download starts at once. Download success, download failure and a back press each
 * invoke the callback and close the screen.
 */
package com.ixnetia.sts.view;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixnetia.sts.R;
import com.ixnetia.sts.STShield;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.StsPreprocessListener;
import com.ixnetia.sts.listener.StsValidCodeListener;
import com.ixnetia.sts.manager.DownloadCertManager;
import com.ixnetia.sts.models.GetCertResult;
import com.ixnetia.sts.net.StsNetRequest;
import com.ixnetia.sts.net.StsNetResult;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;
import com.ixnetia.sts.view.custom.StsValidCodeButton;

import java.util.HashMap;

public class StsDownloadCertActivity extends StsBaseActivity implements View.OnClickListener {

    /**
     * Read from the launch intent and sent unchanged as dept_no in every request.
     */
    public String departmentNo;

    /**
     * Prefilled from the intent, then overwritten from the input field on every click, so
     * downloadCert sends the number last read.
     */
    public String phoneNum;
    /**
     * Set only on confirm, so a download started after the PIN screen uses the code from the
     * latest confirm.
     */
    public String validCode;

    /**
     * Chooses which certificate info the success result carries.
     */
    public int certType;

    public EditText etPhoneNum;
    public EditText etValidCode;
    public StsValidCodeButton tvValidCode;
    public TextView tvTitle;
    public TextView tvConfirm;

    /**
     * Builds the download request from the cached keys and the fields set by onClick, with a fresh
     * nonce and time on each call. It is reached from preprocess success or from onActivityResult.
     */
    private void downloadCert() {
        // 下载证书
        HashMap<String, String> params = new HashMap<>();
        params.put("app_key", StsCacheUtil.getAppKey(this));
        params.put("secret_key", StsCacheUtil.getSecretKey(this));
        params.put("cert_category", "USER");
        params.put("phone_num", phoneNum);
        params.put("dept_no", departmentNo);
        params.put("verify_code", validCode);
        params.put("cert_ext2", "");
        params.put("cert_ext3", "");
        params.put("cert_ext4", "");
        params.put("phone_info", StsBaseUtil.getDeviceIdentification(this));
        params.put("version", StsConTable.sdk_version);
        params.put("equipment_type", StsConTable.equipment_type);
        params.put("nonce", StsBaseUtil.getRandomNumber());
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("ci", "a");
        StsNetRequest.downlaodCert(this, params, new StsNetResult() {
            // On failure the network error code and message are passed to the callback unchanged
            // before the screen closes.
            @Override
            public void onNetworkFailure(int errCode, String errMsg) {
                // 失败回调
                DownloadCertManager.getInstance().result.getCertCallBack(new GetCertResult(errCode, errMsg));
                StsDownloadCertActivity.this.finish();
            }

            @Override
            public void onNetworkSuccess(int resultCode, String resultMsg) {
                // 成功回调
                GetCertResult result = new GetCertResult();
                result.resultCode = StsCodeTable.rtnCode_success;
                result.resultMsg = StsCodeTable.rtnMsg_success;
                // Both certificates are read from the cache, not taken from the resultMsg argument.
                result.enCert = StsCacheUtil.getEncCert(StsDownloadCertActivity.this);
                result.signCert = StsCacheUtil.getSignCert(StsDownloadCertActivity.this);
                // Any certType other than the sign type yields the encryption certificate info.
                if (StsDownloadCertActivity.this.certType == STShield.CERT_TYPE_SIGNCERT) {
                    result.stsCertInfo = StsCacheUtil.getSignCertInfo(StsDownloadCertActivity.this);
                } else {
                    result.stsCertInfo = StsCacheUtil.getEncCertInfo(StsDownloadCertActivity.this);
                }
                DownloadCertManager.getInstance().result.getCertCallBack(result);
                StsDownloadCertActivity.this.finish();
            }
        });
    }

    /**
     * Called from both onCreate and onNewIntent, so a new intent resets certType, phoneNum and
     * departmentNo. The phone field is overwritten only when the extra is non-empty, so text
     * already typed survives an empty extra.
     */
    private void init(Intent intent) {
        tvTitle = findViewById(R.id.tv_title);
        etPhoneNum = findViewById(R.id.et_phone_num);
        etValidCode = findViewById(R.id.et_valid_code);
        tvValidCode = findViewById(R.id.tv_valid_code);
        tvValidCode.setOnClickListener(this);
        tvConfirm = findViewById(R.id.tv_confirm);
        tvConfirm.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // A missing extra defaults to the sign certificate type.
        certType = intent.getIntExtra("certType", STShield.CERT_TYPE_SIGNCERT);
        phoneNum = intent.getStringExtra("phoneNum");
        departmentNo = intent.getStringExtra("departmentNo");
        if (!TextUtils.isEmpty(phoneNum)) {
            etPhoneNum.setText(phoneNum);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == RESULT_OK) {
            downloadCert();
        }
    }

    @Override
    public void onBackPressed() {
        // A back press, by the system key or the back icon, reports cancellation with code 10306
        // before finishing.
        DownloadCertManager.getInstance().result.getCertCallBack(new GetCertResult(StsCodeTable.rtnCode_canceled, StsCodeTable.rtnMsg_canceled));
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            onBackPressed();
        } else if (id == R.id.tv_valid_code) {
            // The number is re-read from the field, so edits made after the prefill are the ones
            // used.
            phoneNum = etPhoneNum.getText().toString();
            if (TextUtils.isEmpty(phoneNum)) {
                showToast("请输入手机号码！");
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("app_key", StsCacheUtil.getAppKey(this));
            params.put("secret_key", StsCacheUtil.getSecretKey(this));
            params.put("version", StsConTable.sdk_version);
            params.put("cert_category", "USER");
            params.put("dept_no", departmentNo);
            params.put("msg_type", "4");
            params.put("phone", phoneNum);
            params.put("phone_info", StsBaseUtil.getDeviceIdentification(this));
            params.put("equipment_type", StsConTable.equipment_type);
            params.put("nonce", StsBaseUtil.getRandomNumber());
            params.put("time", String.valueOf(System.currentTimeMillis()));
            StsNetRequest.validCode(this, params, new StsValidCodeListener() {
                @Override
                public void onValidCodeResult(int resultCode, String resultMsg) {
                    // On success the countdown starts and focus moves to the code field; otherwise
                    // the button is reset. The server message is toasted in both cases.
                    if (resultCode == StsCodeTable.rtnCode_success) {
                        tvValidCode.start();
                        etValidCode.requestFocus();
                    } else {
                        tvValidCode.init();
                    }
                    showToast(resultMsg);
                }
            });
        } else if (id == R.id.tv_confirm) {
            phoneNum = etPhoneNum.getText().toString();
            if (TextUtils.isEmpty(phoneNum)) {
                showToast("请输入手机号码！");
                return;
            }
            // The code is checked only after the phone number passes its own check.
            validCode = etValidCode.getText().toString();
            if (TextUtils.isEmpty(validCode)) {
                showToast("请输入验证码！");
                return;
            }
            HashMap<String, String> params = new HashMap<>();
            params.put("app_key", StsCacheUtil.getAppKey(this));
            params.put("secret_key", StsCacheUtil.getSecretKey(this));
            params.put("cert_category", "USER");
            params.put("phone_num", phoneNum);
            params.put("dept_no", departmentNo);
            params.put("phone_info", StsBaseUtil.getDeviceIdentification(this));
            params.put("nonce", StsBaseUtil.getRandomNumber());
            params.put("time", String.valueOf(System.currentTimeMillis()));
            StsNetRequest.preprocess(this, params, new StsPreprocessListener() {
                // Preprocess failure reports through the callback but does not finish, so the
                // screen stays open.
                @Override
                public void onPreprocessFailure(int errCode, String errMsg) {
                    // 预处理回调失败
                    DownloadCertManager.getInstance().result.getCertCallBack(new GetCertResult(errCode, errMsg));
                }

                @Override
                public void onPreprocessSuccess(HashMap<String, String> result) {
                    // 预处理回调成功
                    if ("1".equals(result.get("spi"))) {
                        Intent intent = new Intent(StsDownloadCertActivity.this, StsInputPinActivity.class);
                        intent.putExtra("certType", StsConTable.cert_type_download_cert);
                        startActivityForResult(intent, 7201);
                    } else {
                        downloadCert();
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sts_download_cert);
        init(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init(intent);
    }

    @Override
    public void onStart() {
        super.onStart();
        int themeColor = StsCacheUtil.getThemeColor(this);
        tvTitle.setBackgroundColor(themeColor);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(getResources().getDimension(R.dimen.sts_dp_4));
        drawable.setColor(themeColor);
        tvConfirm.setBackground(drawable);
    }

}
