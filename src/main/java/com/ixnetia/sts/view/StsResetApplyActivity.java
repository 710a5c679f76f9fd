/*
 * Drives the reset-PIN application screen by the reset status cached in StsCacheUtil. Not applied
 * shows the apply panel, reviewing shows a refresh panel, the valid-code status shows a code entry
 * panel, and reviewed hands over to StsResetPinActivity. Each button builds a form map with the
 * cached app key, secret key and unique id, plus device info, a nonce and a timestamp. It sends
 * the map through one of three StsNetRequest calls with this activity as the result listener. Both
 * network callbacks call refreshView, so the panel shown after a request is whichever one the
 * cached status names at that moment.
 */
package com.ixnetia.sts.view;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetia.sts.R;
import com.ixnetia.sts.models.StsCertInfo;
import com.ixnetia.sts.models.StsCompanyInfo;
import com.ixnetia.sts.models.StsUserInfo;
import com.ixnetia.sts.models.StsVHInfo;
import com.ixnetia.sts.net.StsNetRequest;
import com.ixnetia.sts.net.StsNetResult;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;
import com.ixnetia.sts.util.StsToastUtil;

import java.util.HashMap;

public class StsResetApplyActivity extends StsBaseActivity implements StsNetResult
        , View.OnClickListener {

    public TextView tvTitle;

    /**
     * Chooses which identity object's fields go into the apply request; defaults to the user type
     * when the extra is missing.
     */
    public int certType;
    /**
     * Only the object that matches certType is read, so the caller must supply that one; the other
     * two may be absent.
     */
    public StsUserInfo stsUserInfo;
    public StsCompanyInfo stsCompanyInfo;
    public StsVHInfo stsVHInfo;

    public RelativeLayout rlApply;
    public TextView btnMakeSure;

    public RelativeLayout rlRefresh;
    public TextView btnRefreshResetStatus;

    public LinearLayout rlValidCode;
    public EditText etPhoneNum;
    public EditText etValidCode;
    public TextView btnValidCodeOk;

    private void init(Intent intent) {
        tvTitle = findViewById(R.id.tv_title);

        certType = intent.getIntExtra("certType", StsConTable.cert_type_user);
        stsUserInfo = (StsUserInfo) intent.getSerializableExtra("stsUserInfo");
        stsCompanyInfo = (StsCompanyInfo) intent.getSerializableExtra("stsCompanyInfo");
        stsVHInfo = (StsVHInfo) intent.getSerializableExtra("stsVHInfo");

        rlApply = findViewById(R.id.rl_apply);
        rlRefresh = findViewById(R.id.rl_refresh);
        rlValidCode = findViewById(R.id.rl_valid_code);

        btnMakeSure = findViewById(R.id.btn_make_sure_and_apply);
        btnMakeSure.setOnClickListener(this);
        btnRefreshResetStatus = findViewById(R.id.btn_refresh_reset_status);
        btnRefreshResetStatus.setOnClickListener(this);

        etPhoneNum = findViewById(R.id.et_phone_num);
        etValidCode = findViewById(R.id.et_valid_code);
        btnValidCodeOk = findViewById(R.id.btn_valid_code_ok);
        btnValidCodeOk.setOnClickListener(this);

        // The panel is chosen straight from the cached status, so reopening the screen resumes at
        // the stored step.
        refreshView();
    }

    // 刷新页面显示
    private void refreshView() {
        // Only four statuses are handled; any other value leaves the panels as the layout declares
        // them.
        int resetApplyStatus = StsCacheUtil.getResetApplyStatus(this);
        if (resetApplyStatus == StsConTable.reset_pin_status_not_apply) {
            tvTitle.setText(getResources().getString(R.string.activity_apply_reset_title));
            rlApply.setVisibility(View.VISIBLE);
            rlRefresh.setVisibility(View.GONE);
            rlValidCode.setVisibility(View.GONE);
        } else if (resetApplyStatus == StsConTable.reset_pin_status_reviewing) {
            tvTitle.setText(getResources().getString(R.string.activity_reset_review_title));
            rlApply.setVisibility(View.GONE);
            rlRefresh.setVisibility(View.VISIBLE);
            rlValidCode.setVisibility(View.GONE);
        } else if (resetApplyStatus == StsConTable.reset_pin_status_valid_code) {
            tvTitle.setText(getResources().getString(R.string.activity_reset_valid_code_title));
            rlApply.setVisibility(View.GONE);
            rlRefresh.setVisibility(View.GONE);
            rlValidCode.setVisibility(View.VISIBLE);

            // 显示签名证书中的手机号
            StsCertInfo signCertInfo = StsCacheUtil.getSignCertInfo(this);
            if (signCertInfo != null) {
                // The phone field is filled from the ST field of the cached signing certificate's
                // subject, and left unchanged when no certificate is cached.
                etPhoneNum.setText(signCertInfo.subjectDN.ST);
            }
        } else if (resetApplyStatus == StsConTable.reset_pin_status_reviewed) {
            // A reviewed application skips this screen: the reset activity is started and this one
            // closes.
            Intent intent = new Intent(this, StsResetPinActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving from the code entry step sets the status back to not applied, so the next visit
        // starts at the apply panel; any other status is kept.
        super.onBackPressed();

        // 重置
        int status = StsCacheUtil.getResetApplyStatus(this);
        if(status == StsConTable.reset_pin_status_valid_code) {
            StsCacheUtil.setResetApplyStatus(this, StsConTable.reset_pin_status_not_apply);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_make_sure_and_apply) {
            HashMap<String, String> resetApply = new HashMap<>();
            resetApply.put("app_key", StsCacheUtil.getAppKey(this));
            resetApply.put("secret_key", StsCacheUtil.getSecretKey(this));
            resetApply.put("unique_id", StsCacheUtil.getUniqueId(this));

            // User certificates send name, card type, card number and phone. Company certificates
            // send the company name as user_name plus the registration number. Any other type
            // sends only the user name from stsVHInfo.
            if (certType == StsConTable.cert_type_user) {
                resetApply.put("user_name", stsUserInfo.getUserName());
                resetApply.put("card_type", stsUserInfo.getCardType());
                resetApply.put("card_num", stsUserInfo.getCardNum());
                resetApply.put("phone_num", stsUserInfo.getPhoneNum());
            } else if (certType == StsConTable.cert_type_company) {
                resetApply.put("user_name", stsCompanyInfo.getCompanyName());
                resetApply.put("ent_register_no", stsCompanyInfo.getCompanyNo());
            } else {
                resetApply.put("user_name", stsVHInfo.userName);
            }

            resetApply.put("phone_info", StsBaseUtil.getDeviceIdentification(this));
            resetApply.put("nonce", StsBaseUtil.getRandomNumber());
            resetApply.put("time", String.valueOf(System.currentTimeMillis()));

            StsNetRequest.resetApply(this, resetApply, this);
        } else if (id == R.id.btn_refresh_reset_status) {
            HashMap<String, String> refreshApply = new HashMap<>();
            refreshApply.put("app_key", StsCacheUtil.getAppKey(this));
            refreshApply.put("secret_key", StsCacheUtil.getSecretKey(this));
            refreshApply.put("unique_id", StsCacheUtil.getUniqueId(this));
            // Refresh and code submission both identify the pending application by the cached
            // unique_reset value, which the apply request does not send.
            refreshApply.put("unique_reset", StsCacheUtil.getUniqueReset(this));

            refreshApply.put("phone_info", StsBaseUtil.getDeviceIdentification(this));
            refreshApply.put("nonce", StsBaseUtil.getRandomNumber());
            refreshApply.put("time", String.valueOf(System.currentTimeMillis()));

            StsNetRequest.resetApplyRefresh(this, refreshApply, this);
        } else if (id == R.id.btn_valid_code_ok) {
            String strValidCode = etValidCode.getText().toString().trim();
            // The code is trimmed before the check, so a blank or whitespace-only entry is
            // rejected locally and no request is made.
            if (TextUtils.isEmpty(strValidCode)) {
                StsToastUtil.showToastLongTime(StsResetApplyActivity.this, "请输入验证码");
                return;
            }

            HashMap<String, String> pinApply = new HashMap<>();
            pinApply.put("app_key", StsCacheUtil.getAppKey(this));
            pinApply.put("secret_key", StsCacheUtil.getSecretKey(this));
            pinApply.put("unique_id", StsCacheUtil.getUniqueId(this));
            pinApply.put("unique_reset", StsCacheUtil.getUniqueReset(this));

            pinApply.put("verify_code", strValidCode);
            pinApply.put("phone_info", StsBaseUtil.getDeviceIdentification(this));
            pinApply.put("nonce", StsBaseUtil.getRandomNumber());
            pinApply.put("time", String.valueOf(System.currentTimeMillis()));

            StsNetRequest.resetApplyValidCode(this, pinApply, this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sts_activity_apply_reset);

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

        // 设置主题颜色
        int themeColor = StsCacheUtil.getThemeColor(this);
        tvTitle.setBackgroundColor(themeColor);

        // One rounded drawable in the theme color is shared by all three buttons and rebuilt on
        // each start, so a changed theme color shows the next time the screen starts.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(getResources().getDimension(R.dimen.sts_dp_4));
        drawable.setColor(themeColor);
        btnMakeSure.setBackground(drawable);
        btnRefreshResetStatus.setBackground(drawable);
        btnValidCodeOk.setBackground(drawable);
    }

    @Override
    public void onNetworkSuccess(int resultCode, String resultMsg) {
        refreshView();
    }

    @Override
    public void onNetworkFailure(int errorCode, String errorMsg) {
        // On failure the server message is shown first, and the view is still refreshed from
        // whatever status is cached.
        showToast(errorMsg);
        refreshView();
    }
}
