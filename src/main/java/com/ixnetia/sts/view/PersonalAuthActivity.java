/*
 * Routes a personal certificate request through bank-card verification, face verification, or both
 * in sequence, and then submits the certificate application. init reads the caller's extras and,
 * depending on "at" and bothAuth, opens a verification screen straight away or waits for the user
 * to tap an icon. onActivityResult takes the confirmed identity and uniqueMark from the child
 * screen and either chains into face verification, hands off to PIN entry, or calls certApply.
 * Network success or failure, a back press and missing result data are reported through
 * ApplyPersonalCertManager's applyPersonalCertResult callback, after which the activity finishes.
 */
package com.ixnetia.sts.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixnetia.sts.R;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.manager.ApplyPersonalCertManager;
import com.ixnetia.sts.models.ApplyCertResult;
import com.ixnetia.sts.models.StsCertInfo;
import com.ixnetia.sts.models.StsUserInfo;
import com.ixnetia.sts.net.StsNetRequest;
import com.ixnetia.sts.net.StsNetResult;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;

import java.util.HashMap;

public class PersonalAuthActivity extends StsBaseActivity implements View.OnClickListener, StsNetResult {

    /**
     * Request code for PersonalBankActivity; onActivityResult compares against it to decide
     * whether to chain into face verification when bothAuth is set.
     */
    public final int RequestCode_Bank = 1; //请求码：绑卡
    /**
     * Request code for PersonalFaceActivity; onActivityResult never compares against it, so every
     * OK result except bank-with-bothAuth goes on to the certificate application.
     */
    public final int RequestCode_Face = 2; //请求码：人脸

    /**
     * Passed to each child screen; before certApply reads it, its name, card type and card number
     * are overwritten from the child's returned copy.
     */
    public StsUserInfo stsUserInfo; //用户信息
    /**
     * When equal to "1", onActivityResult requires a PIN before the application is sent.
     */
    public String spi;
    /**
     * If non-empty while spi is "1", its hash is cached and the PIN screen is skipped.
     */
    public String pin;     //口令
    /**
     * Cached as the fingerprint flag next to the PIN hash.
     */
    public boolean biometricFlag;   //生物识别
    public boolean bothAuth;         //组合认证
    public TextView tvTitle;     //标题

    /**
     * 用户数据初始化
     */
    private void init(Intent intent) {
        // init runs from both onCreate and onNewIntent, so a new intent replaces every field read
        // here.
        stsUserInfo = (StsUserInfo) intent.getSerializableExtra("stsUserInfo");
        spi = intent.getStringExtra("spi");
        String at = intent.getStringExtra("at");
        // Read before "at" is checked because the single-method branches below force it back to
        // false.
        bothAuth = intent.getBooleanExtra("bothAuth", false);
        pin = intent.getStringExtra("pin");
        biometricFlag = intent.getBooleanExtra("biometricFlag", false);

        tvTitle = findViewById(R.id.tv_title);
        //返回
        findViewById(R.id.iv_back).setOnClickListener(this);

        //认证方式
        ImageView ivBank = findViewById(R.id.iv_bank);
        ImageView ivFace = findViewById(R.id.iv_face);
        // "1" hides the face icon and opens the bank screen at once; the bank icon stays tappable
        // to retry after a cancel.
        if ("1".equals(at)) {          //四要素
            bothAuth = false;
            //绑卡
            ivBank.setOnClickListener(this);
            //人脸
            ivFace.setVisibility(View.GONE);
            bankAuth();
        } else if ("2".equals(at)) {   //人脸
            bothAuth = false;
            //绑卡
            ivBank.setVisibility(View.GONE);
            //人脸
            ivFace.setOnClickListener(this);
            // Empty mark because no bank step came before it.
            faceAuth("");
        } else {
            // Any other "at" value keeps both icons; only with bothAuth is the bank screen opened
            // immediately, since face verification will follow it.
            if (bothAuth) {
                //组合认证
                String faceLicenseID = StsCacheUtil.getFaceLicenseID(this);
                String faceLicenseFileName = StsCacheUtil.getFaceLicenseFileName(this);
                // The face licence is checked here, before the bank step, so a missing licence is
                // reported before the user fills in any bank details.
                if (TextUtils.isEmpty(faceLicenseID) || TextUtils.isEmpty(faceLicenseFileName)) {
                    ApplyPersonalCertManager.getInstance().applyPersonalCertResult.applyCertCallBack(new ApplyCertResult(10511, "未初始化人脸识别参数"));
                    // Returning here skips attaching the icon listeners below.
                    return;
                }
                bankAuth();
            }
            //绑卡
            ivBank.setOnClickListener(this);
            //人脸
            ivFace.setOnClickListener(this);
        }
    }

    /*
     * 请求结束，返回结果回调
     * */
    private void applyCompelet(int resultCode, String resultMsg) {
        // Certificates and sign-cert info are read from the cache whatever the result code, and
        // returned together with the current stsUserInfo.
        String encCert = StsCacheUtil.getEncCert(this);
        String signCert = StsCacheUtil.getSignCert(this);
        StsCertInfo stsCertInfo = StsCacheUtil.getSignCertInfo(this);
        ApplyPersonalCertManager.getInstance().applyPersonalCertResult.applyCertCallBack(new ApplyCertResult(resultCode, resultMsg, encCert, signCert, stsCertInfo, stsUserInfo));
        this.finish();
    }

    /**
     * 四要素认证
     */
    private void bankAuth() {
        // The bank screen gets the current identity so it can prefill and lock the name and ID
        // fields.
        Intent intent = new Intent(this, PersonalBankActivity.class);
        intent.putExtra("stsUserInfo", stsUserInfo);
        startActivityForResult(intent, RequestCode_Bank);
    }

    /**
     * 人脸识别认证
     */
    private void faceAuth(String uniqueMark) {
        // Same licence check as in init; when it fails, code 10511 is reported and no face screen
        // starts.
        String faceLicenseID = StsCacheUtil.getFaceLicenseID(this);
        String faceLicenseFileName = StsCacheUtil.getFaceLicenseFileName(this);
        if (TextUtils.isEmpty(faceLicenseID) || TextUtils.isEmpty(faceLicenseFileName)) {
            ApplyPersonalCertManager.getInstance().applyPersonalCertResult.applyCertCallBack(new ApplyCertResult(10511, "未初始化人脸识别参数"));
            return;
        }
        Intent intent = new Intent(this, PersonalFaceActivity.class);
        intent.putExtra("stsUserInfo", stsUserInfo);
        // Mark from the preceding bank step, or empty; the face screen sends it as unique_mark.
        intent.putExtra("bankUniqueMark", uniqueMark);
        startActivityForResult(intent, RequestCode_Face);
    }

    /**
     * 证书申请
     */
    private void certApply(String uniqueMark) {
        HashMap<String, String> param = new HashMap<>();
        param.put("app_key", StsCacheUtil.getAppKey(this));
        param.put("secret_key", StsCacheUtil.getSecretKey(this));
        // Fixed category for a personal certificate.
        param.put("cert_category", "USER");
        param.put("dept_no", stsUserInfo.getDepartmentNo());
        param.put("user_name", stsUserInfo.getUserName());
        param.put("card_type", stsUserInfo.getCardType());
        param.put("card_num", stsUserInfo.getCardNum());
        param.put("phone_num", isNull(stsUserInfo.getPhoneNum()));   //选填
        param.put("user_city", isNull(stsUserInfo.getUserCity()));   //选填
        param.put("user_email", isNull(stsUserInfo.getUserEmail())); //选填
        param.put("cert_ext2", isNull(stsUserInfo.getCertExt2()));   //选填
        param.put("cert_ext3", isNull(stsUserInfo.getCertExt3()));   //选填
        param.put("cert_ext4", isNull(stsUserInfo.getCertExt4()));   //选填

        param.put("phone_info", StsBaseUtil.getDeviceIdentification(this));
        param.put("version", StsConTable.sdk_version);
        param.put("equipment_type", StsConTable.equipment_type);
        // Mark returned by the last verification step, tying this application to it.
        param.put("unique_mark", uniqueMark);
        // Fresh nonce and millisecond timestamp on every request.
        param.put("nonce", StsBaseUtil.getRandomNumber());
        param.put("time", String.valueOf(System.currentTimeMillis()));
        param.put("ci", "a");
        // The reply arrives in onNetworkSuccess or onNetworkFailure, both of which end in
        // applyCompelet.
        StsNetRequest.certApply(this, param, this);
    }

    @Override
    public void onClick(View v) {
        // Tapping the face icon always passes an empty mark, even after a bank step.
        int id = v.getId();
        if (id == R.id.iv_back) {
            //返回
            onBackPressed();
        } else if (id == R.id.iv_bank) {
            //四要素
            bankAuth();
        } else if (id == R.id.iv_face) {
            //人脸识别
            faceAuth("");
        }
    }

    @Override
    public void onBackPressed() {
        // Reports the canceled code to the caller; child screens instead return RESULT_CANCELED,
        // which onActivityResult ignores.
        ApplyPersonalCertManager.getInstance().applyPersonalCertResult.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_canceled, StsCodeTable.rtnMsg_canceled));
        this.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sts_activity_personal_auth);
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
        // Reapplied on every start so the cached theme colour takes effect.
        int themeColor = StsCacheUtil.getThemeColor(this);
        tvTitle.setBackgroundColor(themeColor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // A non-OK result (child cancelled) is ignored, leaving this screen open for another
        // choice.
        if (resultCode != Activity.RESULT_OK)
            return;
        if (data != null) {
            StsUserInfo resultUserInfo = (StsUserInfo) data.getSerializableExtra("stsUserInfo");
            String uniqueMark = data.getStringExtra("uniqueMark");
            // Example: bothAuth true, bank returns OK with mark M, so faceAuth(M) runs; when the
            // face screen returns OK, the else branch applies using the face step's mark.
            if (bothAuth && requestCode == RequestCode_Bank) {
                //人脸识别
                faceAuth(uniqueMark);
            } else {
                //证书申请
                if (resultUserInfo != null) {
                    // Copies the identity the child confirmed, including card type "00" when the
                    // child filled the number.
                    stsUserInfo.setUserName(resultUserInfo.getUserName());
                    stsUserInfo.setCardType(resultUserInfo.getCardType());
                    stsUserInfo.setCardNum(resultUserInfo.getCardNum());
                }
                if ("1".equals(spi)) {
                    //spi 为 1 时需要口令
                    if (TextUtils.isEmpty(pin)) {
                        // The PIN screen takes over with the same mark; this activity finishes
                        // without sending a callback itself.
                        Intent intent = new Intent(this, StsInputPinActivity.class);
                        intent.putExtra("stsUserInfo", stsUserInfo);
                        intent.putExtra("certType", StsConTable.cert_type_user);
                        intent.putExtra("uniqueMark", uniqueMark);
                        startActivity(intent);
                        this.finish();
                    } else {
                        //传了口令
                        String pinHash = StsBaseUtil.getPinHash(pin);
                        StsCacheUtil.setPIN(this, pinHash);
                        StsCacheUtil.setFingerprintFlag(this, biometricFlag);

                        certApply(uniqueMark);
                    }
                } else {
                    certApply(uniqueMark);
                }
            }
        } else {
            // An OK result with no data is reported as an SDK data error.
            ApplyPersonalCertManager.getInstance().applyPersonalCertResult.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_sdk_data_error, StsCodeTable.rtnMsg_sdk_data_error));
            this.finish();
        }
    }

    @Override
    public void onNetworkSuccess(int resultCode, String resultMsg) {
        // Success and failure both funnel into applyCompelet; only the result code tells them
        // apart.
        applyCompelet(resultCode, resultMsg);
    }

    @Override
    public void onNetworkFailure(int resultCode, String resultMsg) {
        applyCompelet(resultCode, resultMsg);
    }
}
