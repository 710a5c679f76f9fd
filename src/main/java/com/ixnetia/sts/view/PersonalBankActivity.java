/*
 * Collects name, ID number, bank card and phone, requests an SMS code, and submits them all for
 * bank-card verification. init prefills and locks the name and ID when the caller's StsUserInfo
 * already holds them. The validCode and bankAuth requests answer through onValidCodeResult and
 * onAuthResult. On success, blank identity fields are filled from the input and RESULT_OK is
 * returned carrying uniqueMark and StsUserInfo; back returns RESULT_CANCELED.
 */
package com.ixnetia.sts.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixnetia.sts.R;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.StsAuthListener;
import com.ixnetia.sts.listener.StsValidCodeListener;
import com.ixnetia.sts.models.StsUserInfo;
import com.ixnetia.sts.net.StsNetRequest;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;
import com.ixnetia.sts.view.custom.StsValidCodeButton;

import java.util.HashMap;

public class PersonalBankActivity extends StsBaseActivity implements View.OnClickListener, StsValidCodeListener, StsAuthListener {

    /**
     * Received from the caller, completed on success and returned in the result intent.
     */
    public StsUserInfo stsUserInfo;        //用户信息

    public TextView tvTitle;     //标题
    public EditText etIdCardName;  //身份证上姓名
    public EditText etIdCardNum;   //身份证
    public EditText etBankCard;    //银行卡
    public EditText etPhoneNum;    //手机号
    public EditText etValidCode;   //验证码
    /**
     * Reset with init() before each code request and after a failed one; start() runs only after a
     * successful send.
     */
    public StsValidCodeButton tvValidCode;   //验证码获取按钮
    public TextView btnConfirm;    //提交

    /**
     * Trimmed snapshots taken by judgeInputInfo; onAuthResult reads the name and ID from these
     * rather than the inputs.
     */
    public String idCardName;      //身份证上姓名
    public String idCardNum;       //身份证
    public String bankCard;        //银行卡
    public String bankPhone;       //手机号

    /**
     * 用户数据初始化
     */
    private void init(Intent intent) {
        // The getters below are called directly, so the caller must always pass stsUserInfo.
        stsUserInfo = (StsUserInfo) intent.getSerializableExtra("stsUserInfo");

        tvTitle = findViewById(R.id.tv_title);
        etIdCardName = findViewById(R.id.et_id_card_name);
        etIdCardNum = findViewById(R.id.et_id_card_num);
        etBankCard = findViewById(R.id.et_bank_card);
        etPhoneNum = findViewById(R.id.et_phone_num);
        etValidCode = findViewById(R.id.et_valid_code);
        tvValidCode = findViewById(R.id.tv_valid_code);
        //验证码
        tvValidCode.setOnClickListener(this);
        //返回
        findViewById(R.id.iv_back).setOnClickListener(this);
        //提交
        btnConfirm = findViewById(R.id.tv_confirm);
        btnConfirm.setOnClickListener(this);
        //默认值
        if (!TextUtils.isEmpty(stsUserInfo.getUserName())) {
            etIdCardName.setText(stsUserInfo.getUserName());
            etIdCardName.setEnabled(false);
            etIdCardName.setClickable(false);
        }
        if (!TextUtils.isEmpty(stsUserInfo.getCardNum())) {
            etIdCardNum.setText(stsUserInfo.getCardNum());
            etIdCardNum.setEnabled(false);
            etIdCardNum.setClickable(false);
        }
    }

    /**
     * 判断输入信息
     *
     * @return 是否符合规范
     */
    private boolean judgeInputInfo() {
        // Every call refreshes the snapshots; checks run in field order and only the first empty
        // field gets its toast.
        idCardName = etIdCardName.getText().toString().trim();
        idCardNum = etIdCardNum.getText().toString().trim();
        bankCard = etBankCard.getText().toString().trim();
        bankPhone = etPhoneNum.getText().toString().trim();

        if (TextUtils.isEmpty(idCardName)) {
            showToast(getString(R.string.sts_please_input_id_card_name));
            return false;
        } else if (TextUtils.isEmpty(idCardNum)) {
            showToast(getString(R.string.sts_please_input_id_card_num));
            return false;
        } else if (TextUtils.isEmpty(bankCard)) {
            showToast(getString(R.string.sts_please_input_bank_card_num));
            return false;
        } else if (TextUtils.isEmpty(bankPhone)) {
            showToast(getString(R.string.sts_please_input_bank_phone_num));
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back) {
            //返回
            onBackPressed();
        } else if (id == R.id.tv_valid_code) {
            //验证码
            if (judgeInputInfo()) {
                tvValidCode.init();
                HashMap<String, String> passRequest = new HashMap<>();
                passRequest.put("app_key", StsCacheUtil.getAppKey(this));
                passRequest.put("secret_key", StsCacheUtil.getSecretKey(this));
                passRequest.put("version", StsConTable.sdk_version);
                // Message type is fixed at "1" for this screen.
                passRequest.put("msg_type", "1");
                passRequest.put("phone", bankPhone);
                passRequest.put("phone_info", StsBaseUtil.getDeviceIdentification(this));
                passRequest.put("equipment_type", StsConTable.equipment_type);
                passRequest.put("nonce", StsBaseUtil.getRandomNumber());
                passRequest.put("time", String.valueOf(System.currentTimeMillis()));
                StsNetRequest.validCode(this, passRequest, this);
            }
        } else if (id == R.id.tv_confirm) {
            //提交
            if (judgeInputInfo()) {
                String validCode = etValidCode.getText().toString().trim();
                // After trimming, the code must be exactly 6 characters; "12345" or "1234567"
                // shows the input toast and sends nothing.
                if (!TextUtils.isEmpty(validCode) && validCode.length() == 6) {
                    HashMap<String, String> passRequest = new HashMap<>();
                    passRequest.put("app_key", StsCacheUtil.getAppKey(this));
                    passRequest.put("secret_key", StsCacheUtil.getSecretKey(this));
                    passRequest.put("user_name", idCardName);
                    passRequest.put("id_card", idCardNum);
                    passRequest.put("bank_card", bankCard);
                    passRequest.put("phone", bankPhone);
                    passRequest.put("verify_code", validCode);

                    passRequest.put("version", StsConTable.sdk_version);
                    passRequest.put("phone_info", StsBaseUtil.getDeviceIdentification(this));
                    passRequest.put("equipment_type", StsConTable.equipment_type);
                    passRequest.put("nonce", StsBaseUtil.getRandomNumber());
                    passRequest.put("time", String.valueOf(System.currentTimeMillis()));
                    // The verdict comes back in onAuthResult.
                    StsNetRequest.bankAuth(this, passRequest, this);
                } else {
                    showToast(getString(R.string.sts_please_input_valid_code));
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sts_activity_personal_bank);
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
        // The code button text, title and rounded confirm background all take the cached theme
        // colour on each start.
        tvValidCode.setTextColor(themeColor);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(getResources().getDimension(R.dimen.sts_dp_4));
        gradientDrawable.setColor(themeColor);
        btnConfirm.setBackground(gradientDrawable);
    }

    @Override
    public void onBackPressed() {
        // The caller ignores non-OK results, so cancelling returns to its method choice.
        setResult(Activity.RESULT_CANCELED);
        this.finish();
    }

    @Override
    public void onValidCodeResult(int resultCode, String resultMsg) {
        // Success starts the countdown and moves focus to the code field; failure resets the
        // button so the user can retry; the server message is shown in both cases.
        if (resultCode == StsCodeTable.rtnCode_success) {
            tvValidCode.start();
            etValidCode.requestFocus();
        } else {
            tvValidCode.init();
        }
        showToast(resultMsg);
    }

    @Override
    public void onAuthResult(int resultCode, String resultMsg, String uniqueMark) {
        if (resultCode == StsCodeTable.rtnCode_success) {
            // Only blank fields are filled, so prefilled caller values win; card type "00" is set
            // together with the number typed here.
            if (TextUtils.isEmpty(stsUserInfo.getUserName()))
                stsUserInfo.setUserName(idCardName);
            if (TextUtils.isEmpty(stsUserInfo.getCardNum())) {
                stsUserInfo.setCardType("00");
                stsUserInfo.setCardNum(idCardNum);
            }

            Intent intent = new Intent();
            intent.putExtra("uniqueMark", uniqueMark);
            intent.putExtra("stsUserInfo", stsUserInfo);
            // The caller reads uniqueMark and stsUserInfo from this intent.
            setResult(Activity.RESULT_OK, intent);
            this.finish();
        } else {
            // On failure the screen stays open for correction and resubmission.
            Toast.makeText(this, resultMsg, Toast.LENGTH_LONG).show();
        }
    }

}
