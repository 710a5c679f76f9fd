/*
 * Collects company and legal-person details for an enterprise identity check, then drives the next
 * step. Fields prefilled from the StsCompanyInfo extra are locked, and the rest are typed in.
 * judgeInputInfo both checks the inputs and copies them into the fields the request-building code
 * reads. The code button sends a verification-code request and the confirm button an
 * authentication request, and both answer through callbacks on this activity. A successful check
 * either opens the PIN screen when spi is "1" or sends a certificate application. That
 * application's network result, like a back press, is reported to ApplyCompanyCertManager's
 * callback.
 */
package com.ixnetia.sts.view;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnetia.sts.R;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.StsAuthListener;
import com.ixnetia.sts.listener.StsValidCodeListener;
import com.ixnetia.sts.manager.ApplyCompanyCertManager;
import com.ixnetia.sts.models.ApplyCertResult;
import com.ixnetia.sts.models.StsCertInfo;
import com.ixnetia.sts.models.StsCompanyInfo;
import com.ixnetia.sts.net.StsNetRequest;
import com.ixnetia.sts.net.StsNetResult;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;
import com.ixnetia.sts.view.custom.StsValidCodeButton;

import java.util.HashMap;

/**
 * Acts as its own click, authentication, verification-code and network listener, so every request
 * result comes back to one of the callbacks below.
 */
public class CompanyAuthActivity extends StsBaseActivity implements View.OnClickListener, StsAuthListener, StsValidCodeListener, StsNetResult {

    public TextView tvTitle;
    public EditText etCompanyName, etCompanyNum, etIdCardName, etIdCardNum, etBankCard, etPhoneNum, etValidCode;
    public StsValidCodeButton tvValidCode;
    public TextView btnConfirm;
    /**
     * Read from the intent in init and updated with the checked values on successful
     * authentication. It is passed to the next step and returned in the certificate result.
     */
    public StsCompanyInfo stsCompanyInfo;
    /**
     * spi comes from the intent. The other strings hold the trimmed inputs from the latest
     * judgeInputInfo call, and they are what the requests send.
     */
    public String spi, companyName, companyNum, idCardName, idCardNum, bankCard, phoneNum;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sts_activity_company_auth);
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
        int color = StsCacheUtil.getThemeColor(CompanyAuthActivity.this);
        tvTitle.setBackgroundColor(color);
        tvValidCode.setTextColor(color);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(getResources().getDimension(R.dimen.sts_dp_4));
        drawable.setColor(color);
        btnConfirm.setBackground(drawable);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.iv_back) {
            onBackPressed();
        } else if(id == R.id.tv_valid_code) {
            // Validation runs first and also refreshes phoneNum, so the code request uses the
            // number currently in the field.
            if(judgeInputInfo()) {
                // The code button gets init before sending. onValidCodeResult later calls start on
                // success or init again on failure.
                tvValidCode.init();
                HashMap<String, String> requestData = new HashMap<>();
                requestData.put("app_key", StsCacheUtil.getAppKey(CompanyAuthActivity.this));
                requestData.put("secret_key", StsCacheUtil.getSecretKey(CompanyAuthActivity.this));
                requestData.put("version", StsConTable.sdk_version);
                requestData.put("msg_type", "2");
                requestData.put("phone", phoneNum);
                requestData.put("phone_info", StsBaseUtil.getDeviceIdentification(CompanyAuthActivity.this));
                requestData.put("equipment_type", StsConTable.equipment_type);
                // Each request carries a fresh nonce and a millisecond timestamp.
                requestData.put("nonce", StsBaseUtil.getRandomNumber());
                requestData.put("time", String.valueOf(System.currentTimeMillis()));
                StsNetRequest.validCode(CompanyAuthActivity.this, requestData, this);
            }
        } else if(id == R.id.tv_confirm) {
            if(judgeInputInfo()) {
                String validCode = etValidCode.getText().toString().trim();
                // The code must be exactly six characters after trimming, so "12345" or "1234567"
                // stops here with a toast.
                if(TextUtils.isEmpty(validCode) || validCode.length() != 6) {
                    showToast(getString(R.string.sts_please_input_valid_code));
                    return;
                }
                HashMap<String, String> requestData = new HashMap<>();
                requestData.put("app_key", StsCacheUtil.getAppKey(CompanyAuthActivity.this));
                requestData.put("secret_key", StsCacheUtil.getSecretKey(CompanyAuthActivity.this));
                requestData.put("ent_name", companyName);
                requestData.put("szhyh", companyNum);
                requestData.put("user_name", idCardName);
                requestData.put("id_card", idCardNum);
                requestData.put("bank_card", bankCard);
                requestData.put("phone", phoneNum);
                requestData.put("verify_code", validCode);
                requestData.put("version", StsConTable.sdk_version);
                requestData.put("phone_info", StsBaseUtil.getDeviceIdentification(CompanyAuthActivity.this));
                requestData.put("equipment_type", StsConTable.equipment_type);
                requestData.put("nonce", StsBaseUtil.getRandomNumber());
                requestData.put("time", String.valueOf(System.currentTimeMillis()));
                // The outcome arrives in onAuthResult.
                StsNetRequest.companyAuth(CompanyAuthActivity.this, requestData, this);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reports a canceled result in place of the default back behaviour. The manager's
        // applyCompanyCertResult must already be set, since it is called directly.
        ApplyCompanyCertManager.getInstance().applyCompanyCertResult.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_canceled, StsCodeTable.rtnMsg_canceled));
        finish();
    }

    private void init(Intent intent) {
        // stsCompanyInfo must be in the intent, because the prefill below reads it directly. spi
        // may be absent, and then it simply fails the "1" check later.
        stsCompanyInfo = (StsCompanyInfo) intent.getSerializableExtra("stsCompanyInfo");
        spi = intent.getStringExtra("spi");
        tvTitle = findViewById(R.id.tv_title);
        etCompanyName = findViewById(R.id.et_company_name);
        etCompanyNum = findViewById(R.id.et_company_num);
        etIdCardName = findViewById(R.id.et_id_card_name);
        etIdCardNum = findViewById(R.id.et_id_card_num);
        etBankCard = findViewById(R.id.et_bank_card);
        etPhoneNum = findViewById(R.id.et_phone_num);
        etValidCode = findViewById(R.id.et_valid_code);
        ImageView ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(this);
        tvValidCode = findViewById(R.id.tv_valid_code);
        tvValidCode.setOnClickListener(this);
        btnConfirm = findViewById(R.id.tv_confirm);
        btnConfirm.setOnClickListener(this);
        // Each non-empty prefilled value is shown and locked against editing. Empty ones leave the
        // field open for input.
        if(!TextUtils.isEmpty(stsCompanyInfo.getCompanyName())) {
            etCompanyName.setText(stsCompanyInfo.getCompanyName());
            etCompanyName.setEnabled(false);
            etCompanyName.setClickable(false);
        }
        if(!TextUtils.isEmpty(stsCompanyInfo.getCompanyNo())) {
            etCompanyNum.setText(stsCompanyInfo.getCompanyNo());
            etCompanyNum.setEnabled(false);
            etCompanyNum.setClickable(false);
        }
        if(!TextUtils.isEmpty(stsCompanyInfo.getUserName())) {
            etIdCardName.setText(stsCompanyInfo.getUserName());
            etIdCardName.setEnabled(false);
            etIdCardName.setClickable(false);
        }
        if(!TextUtils.isEmpty(stsCompanyInfo.getCardNum())) {
            etIdCardNum.setText(stsCompanyInfo.getCardNum());
            etIdCardNum.setEnabled(false);
            etIdCardNum.setClickable(false);
        }
    }

    /**
     * Trims every input into its field, then checks the inputs in screen order and stops at the
     * first empty one with that field's toast. With everything above the bank card filled and the
     * bank card blank, it shows the bank card prompt and returns false. Only emptiness is checked,
     * not format.
     */
    private boolean judgeInputInfo() {
        companyName = etCompanyName.getText().toString().trim();
        companyNum = etCompanyNum.getText().toString().trim();
        idCardName = etIdCardName.getText().toString().trim();
        idCardNum = etIdCardNum.getText().toString().trim();
        bankCard = etBankCard.getText().toString().trim();
        phoneNum = etPhoneNum.getText().toString().trim();
        if(TextUtils.isEmpty(companyName)) {
            showToast(getString(R.string.sts_please_input_company_name));
            return false;
        }
        if(TextUtils.isEmpty(companyNum)) {
            showToast(getString(R.string.sts_please_input_uscc));
            return false;
        }
        if(TextUtils.isEmpty(idCardName)) {
            showToast(getString(R.string.sts_please_input_id_card_name));
            return false;
        }
        if(TextUtils.isEmpty(idCardNum)) {
            showToast(getString(R.string.sts_please_input_id_card_num));
            return false;
        }
        if(TextUtils.isEmpty(bankCard)) {
            showToast(getString(R.string.sts_please_input_bank_card_num));
            return false;
        }
        if(TextUtils.isEmpty(phoneNum)) {
            showToast(getString(R.string.sts_please_input_bank_phone_num));
            return false;
        }
        return true;
    }

    @Override
    public void onAuthResult(int code, String message, String requestId) {
        // Only a success code moves on. Any other code shows the service message and keeps the
        // screen open for another try.
        if(code == StsCodeTable.rtnCode_success) {
            // The checked values, given or typed here, go on with stsCompanyInfo.
            stsCompanyInfo.setCompanyName(companyName);
            stsCompanyInfo.setCompanyNo(companyNum);
            stsCompanyInfo.setUserName(idCardName);
            stsCompanyInfo.setCardNum(idCardNum);
            // With spi "1" the PIN screen continues the flow. It receives the company info, the
            // company certificate type and the authentication requestId as uniqueMark.
            if("1".equals(spi)) {
                Intent intent = new Intent(this, StsInputPinActivity.class);
                intent.putExtra("stsCompanyInfo", stsCompanyInfo);
                intent.putExtra("certType", StsConTable.cert_type_company);
                intent.putExtra("uniqueMark", requestId);
                startActivity(intent);
            } else {
                // Otherwise the certificate application is sent from here, linked to the
                // authentication through unique_mark set to requestId.
                HashMap<String, String> requestData = new HashMap<>();
                requestData.put("app_key", StsCacheUtil.getAppKey(CompanyAuthActivity.this));
                requestData.put("secret_key", StsCacheUtil.getSecretKey(CompanyAuthActivity.this));
                requestData.put("cert_category", "ENT");
                // Values come from stsCompanyInfo, which now holds the fields checked on this
                // screen. dept_no and user_name are sent without isNull.
                requestData.put("dept_no", stsCompanyInfo.getDepartmentNo());
                requestData.put("user_name", stsCompanyInfo.getCompanyName());
                requestData.put("ent_register_no", isNull(stsCompanyInfo.getCompanyNo()));
                requestData.put("legal_person", isNull(stsCompanyInfo.getUserName()));
                requestData.put("card_num", isNull(stsCompanyInfo.getCardNum()));
                requestData.put("phone_num", isNull(stsCompanyInfo.getPhoneNum()));
                requestData.put("user_email", isNull(stsCompanyInfo.getUserEmail()));
                requestData.put("cert_ext2", isNull(stsCompanyInfo.getCertExt2()));
                requestData.put("cert_ext3", isNull(stsCompanyInfo.getCertExt3()));
                requestData.put("cert_ext4", isNull(stsCompanyInfo.getCertExt4()));
                requestData.put("phone_info", StsBaseUtil.getDeviceIdentification(this));
                requestData.put("version", StsConTable.sdk_version);
                requestData.put("equipment_type", StsConTable.equipment_type);
                requestData.put("unique_mark", requestId);
                requestData.put("nonce", StsBaseUtil.getRandomNumber());
                requestData.put("time", String.valueOf(System.currentTimeMillis()));
                requestData.put("ci", "a");
                // This activity is the network listener, so the result comes back through
                // onNetworkSuccess or onNetworkFailure.
                StsNetRequest.certApply(CompanyAuthActivity.this, requestData, CompanyAuthActivity.this);
            }
            // The screen finishes in both success branches, right after starting the PIN activity
            // or sending the application.
            finish();
        } else {
            Toast.makeText(CompanyAuthActivity.this, message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onValidCodeResult(int code, String message) {
        // Success calls start on the code button and focuses the code field, and failure calls
        // init on it. The service message is shown as a toast either way.
        if(code == StsCodeTable.rtnCode_success) {
            tvValidCode.start();
            etValidCode.requestFocus();
        } else {
            tvValidCode.init();
        }
        showToast(message);
    }

    @Override
    public void onNetworkSuccess(int code, String message) {
        // Success and failure take the same path, and the code and message are passed on as
        // received.
        applyCompelet(code, message);
    }

    @Override
    public void onNetworkFailure(int code, String message) {
        applyCompelet(code, message);
    }

    /**
     * Builds the final result from the code and message, the encryption certificate, signing
     * certificate and signing certificate info that StsCacheUtil holds at this moment, and
     * stsCompanyInfo. It then hands the result to the manager's callback and closes the screen.
     */
    private void applyCompelet(int code, String message) {
        String encCert = StsCacheUtil.getEncCert(this);
        String signCert = StsCacheUtil.getSignCert(this);
        StsCertInfo stsCertInfo = StsCacheUtil.getSignCertInfo(this);
        ApplyCertResult applyCertResult = new ApplyCertResult(code, message, encCert, signCert, stsCertInfo, stsCompanyInfo);
        ApplyCompanyCertManager.getInstance().applyCompanyCertResult.applyCertCallBack(applyCertResult);
        finish();
    }

}
