package app.security.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.greendao.UserInfo;
import com.ixnetia.sts.STShield;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.OnApplyCertResult;
import com.ixnetia.sts.listener.OnCertLoginResult;
import com.ixnetia.sts.listener.OnCertSignResult;
import com.ixnetia.sts.listener.OnFingerprintResult;
import com.ixnetia.sts.listener.OnGetCertResult;
import com.ixnetia.sts.listener.OnModifyPinResult;
import com.ixnetia.sts.listener.OnPKCacheTimeResult;
import com.ixnetia.sts.listener.OnResetPinResult;
import com.ixnetia.sts.listener.OnSignImgResult;
import com.ixnetia.sts.models.CommonResult;
import com.ixnetia.sts.models.SignImgSetting;
import com.ixnetia.sts.models.StsUserInfo;

/**
 * The app's access to the certificate SDK. Every call first points the SDK at the current user
 * (its phone number is the SDK's user id), so certificates are kept per user. The string
 * arguments go to STShield in the order StsManager reads them: data, data type, project number.
 */
public class CertUtils {

    /**
     * Points the SDK at the current user, or at phone when nobody is logged in (a login in
     * progress). With neither, the SDK keeps the user id it had.
     */
    public static void initUseId(Context context, String phone) {
        UserInfo user = App.getInstance().getUserInfo();
        String useId = user != null && !TextUtils.isEmpty(user.phoneNum) ? user.phoneNum : phone;
        if (!TextUtils.isEmpty(useId)) {
            STShield.getInstance().initUseId(context, useId);
        }
    }

    /**
     * The SDK's personal applicant built from the current user.
     */
    public static StsUserInfo currentStsUser() {
        StsUserInfo stsUserInfo = new StsUserInfo();
        UserInfo user = App.getInstance().getUserInfo();
        if (user != null) {
            stsUserInfo.setUserName(user.idCardName);
            stsUserInfo.setCardType("00");
            stsUserInfo.setCardNum(user.idCardNum);
            stsUserInfo.setPhoneNum(user.phoneNum);
        }
        return stsUserInfo;
    }

    public static boolean isCertExists(Activity activity) {
        initUseId(activity, null);
        return STShield.getInstance().isLocalCertExist(activity);
    }

    public static boolean isCertDeviceReady(Activity activity) {
        return isCertExists(activity);
    }

    /**
     * Signs phone as a login with the local certificate; the result has signCert and signData.
     */
    public static void refreshToken(Activity activity, String phone, String signType, String pn, OnCertLoginResult listener) {
        initUseId(activity, phone);
        STShield.getInstance().certLogin(activity, phone, signType, pn, listener);
    }

    /**
     * Signs the QR code's qcid as a login for project pn.
     */
    public static void certLogin(Activity activity, String qcid, String signType, String pn, OnCertLoginResult listener) {
        initUseId(activity, null);
        STShield.getInstance().certLogin(activity, qcid, signType, pn, listener);
    }

    public static void certSign(Activity activity, String data, String signType, String pn, OnCertSignResult listener) {
        initUseId(activity, null);
        STShield.getInstance().certSign(activity, data, signType, pn, listener);
    }

    public static void applyCert(Activity activity, OnApplyCertResult listener) {
        initUseId(activity, null);
        STShield.getInstance().applyPersonalCert(activity, currentStsUser(), listener);
    }

    public static void startApply(Activity activity, OnApplyCertResult listener) {
        applyCert(activity, listener);
    }

    /**
     * Whether the current user has a certificate on this device: 10503 with "证书已存在" when it
     * does, 10502 when it does not.
     */
    public static CommonResult checkCert(Context context) {
        initUseId(context, null);
        if (STShield.getInstance().isLocalCertExist(context)) {
            return new CommonResult(StsCodeTable.rtnCode_cert_exist, StsCodeTable.rtnMsg_cert_exist);
        }
        return new CommonResult(StsCodeTable.rtnCode_cert_not_exist, StsCodeTable.rtnMsg_cert_not_exist);
    }

    public static CommonResult clearCert(Context context) {
        initUseId(context, null);
        return STShield.getInstance().clearCert(context);
    }

    /**
     * The server refused the certificate login (440): the local certificate is dropped, so the
     * next login goes by SMS code.
     */
    public static void handleCertLoginError(Context context) {
        clearCert(context);
    }

    public static boolean isFingerprintEnabled(Activity activity) {
        initUseId(activity, null);
        return STShield.getInstance().getFingerprintStatus(activity);
    }

    public static void setFingerprintEnabled(Activity activity, boolean enabled, OnFingerprintResult listener) {
        initUseId(activity, null);
        STShield.getInstance().openFingerprint(activity, enabled, listener);
    }

    public static void getCert(Activity activity, OnGetCertResult listener) {
        initUseId(activity, null);
        STShield.getInstance().getCert(activity, STShield.CERT_TYPE_SIGNCERT, listener);
    }

    /**
     * The signature image from the server; when there is none, the user draws one, which is
     * uploaded.
     */
    public static void getSignImg(Activity activity, OnSignImgResult listener) {
        initUseId(activity, null);
        STShield.getInstance().getSignImgAndSetItIfNotExist(activity, new SignImgSetting(), listener);
    }

    /**
     * The preset signature image from the server, for signing. signImg is null when none is set.
     */
    public static void getSignImage(Activity activity, OnSignImgResult listener) {
        initUseId(activity, null);
        STShield.getInstance().getSignImgFromService(activity, listener);
    }

    /**
     * A signature drawn now, for this signing only.
     */
    public static void requestHandwriteSign(Activity activity, OnSignImgResult listener) {
        initUseId(activity, null);
        STShield.getInstance().getSignImgWithDrawingBoard(activity, new SignImgSetting(), listener);
    }

    /**
     * A signature drawn now that replaces the stored one on the server.
     */
    public static void updateSignImg(Activity activity, OnSignImgResult listener) {
        initUseId(activity, null);
        STShield.getInstance().setSignImgWithDrawingBoard(activity, new SignImgSetting(), listener);
    }

    public static void setPKCacheTime(Activity activity, String pn, OnPKCacheTimeResult listener) {
        initUseId(activity, null);
        STShield.getInstance().setPKCacheTime(activity, pn, listener);
    }

    public static void resetPin(Activity activity, OnResetPinResult listener) {
        initUseId(activity, null);
        STShield.getInstance().resetPersonalPIN(activity, currentStsUser(), listener);
    }

    public static void modifyPin(Activity activity, OnModifyPinResult listener) {
        initUseId(activity, null);
        STShield.getInstance().modifyPIN(activity, listener);
    }
}
