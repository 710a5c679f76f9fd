/*
 * Acts as the single entry point for certificate operations: each public method validates the
 * cached configuration through baseJudgement, usually confirms the device's certificate state
 * through checkCertStatus, and then either hands off to a dedicated manager or builds a parameter
 * map for StsNetRequest. Outcomes travel back only through the caller's listener, so a null
 * listener makes a call return without doing anything. Configuration, keys, certificates, PIN and
 * biometric flags are read from and written to StsCacheUtil for the given Activity, and this class
 * keeps no state of its own besides the singleton. Operations tied to a service number pn add a
 * preprocess round trip between the certificate check and the real work, passing the returned
 * serviceInfoMap along. Base URL, use id, app key and secret key must be cached before most calls,
 * or those calls fail at once with an error result.
 */
package com.ixnetia.sts.main;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import com.ixnetia.sts.STShield;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.OnApplyCertResult;
import com.ixnetia.sts.listener.OnCertDecryptResult;
import com.ixnetia.sts.listener.OnCertEncryptResult;
import com.ixnetia.sts.listener.OnCertLoginResult;
import com.ixnetia.sts.listener.OnCertSealResult;
import com.ixnetia.sts.listener.OnCertSignResult;
import com.ixnetia.sts.listener.OnCertVerifySignResult;
import com.ixnetia.sts.listener.OnChangeCertStatusResult;
import com.ixnetia.sts.listener.OnCheckCertListener;
import com.ixnetia.sts.listener.OnFingerprintResult;
import com.ixnetia.sts.listener.OnGetCertResult;
import com.ixnetia.sts.listener.OnGetDepartmentNoResult;
import com.ixnetia.sts.listener.OnGetQRcodeResult;
import com.ixnetia.sts.listener.OnModifyPinResult;
import com.ixnetia.sts.listener.OnPKCacheTimeResult;
import com.ixnetia.sts.listener.OnPermissionResult;
import com.ixnetia.sts.listener.OnPostponeCertResult;
import com.ixnetia.sts.listener.OnResetPinResult;
import com.ixnetia.sts.listener.OnScanLoginResult;
import com.ixnetia.sts.listener.OnScanSignResult;
import com.ixnetia.sts.listener.OnSignImgResult;
import com.ixnetia.sts.listener.OnUpdateCertResult;
import com.ixnetia.sts.listener.StsBiometricListener;
import com.ixnetia.sts.listener.StsKeyboardDialogListener;
import com.ixnetia.sts.listener.StsPKCacheDialogListener;
import com.ixnetia.sts.listener.StsPreprocessListener;
import com.ixnetia.sts.manager.ApplyCompanyCertManager;
import com.ixnetia.sts.manager.ApplyPersonalCertManager;
import com.ixnetia.sts.manager.ApplyVHCertManager;
import com.ixnetia.sts.manager.CertLoginManager;
import com.ixnetia.sts.manager.CertSealManager;
import com.ixnetia.sts.manager.CertSignManager;
import com.ixnetia.sts.manager.DecryptManager;
import com.ixnetia.sts.manager.DownloadCertManager;
import com.ixnetia.sts.manager.ModifyPinManager;
import com.ixnetia.sts.manager.PermissionManager;
import com.ixnetia.sts.manager.ResetPinManager;
import com.ixnetia.sts.manager.ScanLoginManager;
import com.ixnetia.sts.manager.ScanSignManager;
import com.ixnetia.sts.manager.SignImgManager;
import com.ixnetia.sts.manager.UntieEquipmentManager;
import com.ixnetia.sts.models.ApplyCertResult;
import com.ixnetia.sts.models.CertDecryptResult;
import com.ixnetia.sts.models.CertEncryptResult;
import com.ixnetia.sts.models.CertLoginResult;
import com.ixnetia.sts.models.CertSealResult;
import com.ixnetia.sts.models.CertSignResult;
import com.ixnetia.sts.models.CommonResult;
import com.ixnetia.sts.models.GetCertResult;
import com.ixnetia.sts.models.GetDepartmentNoResult;
import com.ixnetia.sts.models.GetQRcodeResult;
import com.ixnetia.sts.models.PKCacheResult;
import com.ixnetia.sts.models.SignImgResult;
import com.ixnetia.sts.models.SignImgSetting;
import com.ixnetia.sts.models.StsCertInfo;
import com.ixnetia.sts.models.StsCompanyInfo;
import com.ixnetia.sts.models.StsUserInfo;
import com.ixnetia.sts.models.StsVHInfo;
import com.ixnetia.sts.net.StsNetRequest;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsBiometricUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;
import com.ixnetia.sts.util.StsKeyboardUtil;
import com.ixnetia.sts.util.StsPKCacheUtil;

import java.util.HashMap;
import java.util.regex.Pattern;

public class StsManager {
    /**
     * Created eagerly when the class loads; getInstance hands out this same object, and because
     * the class has no other fields, sharing it across callers shares no per-call state.
     */
    public static StsManager instance = new StsManager();

    /**
     * Returns the eagerly built instance; no lazy creation or locking is involved.
     */
    public static StsManager getInstance(){
        return instance;
    }

    //验证初始化、app_key、secret_key、unique_id、必传参数、用户自定义url等
    private CommonResult baseJudgement(Activity activity, String... params) {
        // Returns null when every check passes, otherwise a CommonResult for the first failing
        // check, which callers wrap into their own result type. The order is activity, base URL
        // presence, URL scheme, use id, app key and secret key, then each extra value in params. A
        // null activity is caught first because every later cache lookup reads through it.
        if (activity == null) {
            return new CommonResult(StsCodeTable.rtnCode_no_data, StsCodeTable.rtnMsg_no_data);
        }

        String baseUrl = StsCacheUtil.getBaseUrl(activity);
        String httpPrefix = "";
        String httpsPrefix = "";
        if (!TextUtils.isEmpty(baseUrl) && baseUrl.length() >= 7) {
            httpPrefix = baseUrl.substring(0, 7);
        }
        if (!TextUtils.isEmpty(baseUrl) && baseUrl.length() >= 8) {
            httpsPrefix = baseUrl.substring(0, 8);
        }

        // Tested after the slicing, which does no harm for an empty URL since both prefixes stay
        // empty; an unset URL is reported as not initialised rather than as malformed.
        if (TextUtils.isEmpty(baseUrl)) {
            return new CommonResult(StsCodeTable.rtnCode_url_not_init, StsCodeTable.rtnMsg_url_not_init);
        }

        if (!httpPrefix.equalsIgnoreCase("http://") && !httpsPrefix.equalsIgnoreCase("https://")) {
            return new CommonResult(StsCodeTable.rtnCode_url_error, StsCodeTable.rtnMsg_url_error);
        }

        // The use id is checked before the keys, so a caller missing both sees the use-id error
        // first.
        String useId = StsCacheUtil.getUseId(activity);

        if (TextUtils.isEmpty(useId)) {
            return new CommonResult(StsCodeTable.rtnCode_useid_is_empty, StsCodeTable.rtnMsg_useid_is_empty);
        }

        String appKey = StsCacheUtil.getAppKey(activity);
        // serviceId holds the cached secret key; both values must be non-empty, and a failure here
        // is reported with the literal code 10518 rather than a StsCodeTable constant.
        String serviceId = StsCacheUtil.getSecretKey(activity);


        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(serviceId)) {
            return new CommonResult(10518, "授权码为空");
        }

        boolean result = false;
        // params is the varargs array: calling with no extras gives an empty array and skips the
        // loop, while any single null or empty element, for example baseJudgement(activity, data,
        // ""), stops the scan and produces the no-data result.
        if (params != null) {
            for (String param : params) {
                if (TextUtils.isEmpty(param)) {
                    result = true;
                    break;
                }
            }
        }

        if (result) {
            return new CommonResult(StsCodeTable.rtnCode_no_data, StsCodeTable.rtnMsg_no_data);
        }


        // Null is the success signal every caller tests for before going on.
        return null;
    }


    //检测是否有证书
    public void checkCert(final Activity activity, final OnCheckCertListener result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // Runs only the configuration checks without extra values, then the same
        // permission-and-server check that the other operations reuse; the listener receives
        // either the validation error or whatever checkCertStatus reports.
        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.onCheckCertResult(baseJudgementResult);
            return;
        }

        // Whatever code checkCertStatus produces, including cert_not_exist, reaches the caller
        // unchanged.
        checkCertStatus(activity, result);
    }


    //验证证书状态
    private void checkCertStatus(final Activity activity, final OnCheckCertListener result) {

        // Shared gate for almost every operation: the permission request comes first and its
        // callback goes on without inspecting permissionResult, so the local and server checks run
        // whichever way the request ended. Callers branch on the reported code, treating
        // cert_exist or cert_not_exist as the expected answer for their flow and forwarding or
        // replacing anything else.
        PermissionManager.getInstance().requestPermissions(activity, new OnPermissionResult() {
            @Override
            public void permissionCallBack(CommonResult permissionResult) {

                // A missing local certificate is settled without a network call: the whole cache
                // for the activity is cleared and cert_not_exist is reported, which is the code
                // the apply, untie and download flows wait for.
                if (!StsCacheUtil.isCertExist(activity)){
                    StsCacheUtil.clearCache(activity);
                    result.onCheckCertResult(new CommonResult(StsCodeTable.rtnCode_cert_not_exist, StsCodeTable.rtnMsg_cert_not_exist));
                    return;
                }

                // Only reached when a local certificate exists; the request carries the app
                // credentials, the unique id, both cached private keys and the device
                // identification.
                HashMap<String, String> map = new HashMap<>();
                map.put("app_key", StsCacheUtil.getAppKey(activity));
                map.put("secret_key", StsCacheUtil.getSecretKey(activity));
                map.put("unique_id", StsCacheUtil.getUniqueId(activity));
                map.put("sign_private_key", StsCacheUtil.getSignPrivateKey(activity));
                map.put("enc_private_key", StsCacheUtil.getEncPrivateKey(activity));
                map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                // nonce and time are produced fresh for this request, as they are in every other
                // map built in this class.
                map.put("nonce", StsBaseUtil.getRandomNumber());
                map.put("time", String.valueOf(System.currentTimeMillis()));
                map.put("ci", "a");
                // The listener is handed to StsNetRequest, where the server's answer is delivered;
                // nothing in this method runs after the request is issued.
                StsNetRequest.checkCert(activity, map, result);
            }
        });
    }


    //预处理
    final void preprocess(Activity activity, String pn, StsPreprocessListener result) {


        // Package-private step used by the pn-based flows once the certificate is known to exist.
        // It does no validation of its own, so pn goes into the map exactly as the caller passed
        // it; success delivers a serviceInfoMap that callers pass unchanged to their manager, and
        // failure delivers a code and message they wrap into their own result type.
        HashMap<String, String> map = new HashMap<>();
        map.put("app_key", StsCacheUtil.getAppKey(activity));
        map.put("secret_key", StsCacheUtil.getSecretKey(activity));
        map.put("pn", pn);
        map.put("unique_id", StsCacheUtil.getUniqueId(activity));
        map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
        map.put("nonce", StsBaseUtil.getRandomNumber());
        map.put("time", String.valueOf(System.currentTimeMillis()));

        StsNetRequest.preprocess(activity, map, result);

    }


    //企业证书申请
    public void applyCompanyCert(final Activity activity, final StsCompanyInfo stsCompanyInfo, final OnApplyCertResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // Company application needs no extra required values; stsCompanyInfo is passed on
        // unchecked to ApplyCompanyCertManager.
        CommonResult baseJudgeResult = baseJudgement(activity);
        if (baseJudgeResult != null) {
            result.applyCertCallBack(new ApplyCertResult(baseJudgeResult.resultCode, baseJudgeResult.resultMsg));
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {

            @Override
            public void onCheckCertResult(CommonResult checkResult) {


                // Applying happens only when the check reports cert_not_exist. Every other code,
                // including a failure of the server check, falls through to the cert-exist reply
                // below.
                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_not_exist) {

                    ApplyCompanyCertManager.getInstance().applyCompanyCert(activity, stsCompanyInfo, result);

                    return;
                }

                // Instead of applying again, the reply is built from the cached signing
                // certificate, encryption certificate and signing certificate info, so the caller
                // receives the data of the certificate already held.
                ApplyCertResult applyCertResult = new ApplyCertResult();
                applyCertResult.resultCode = StsCodeTable.rtnCode_cert_exist;
                applyCertResult.resultMsg = StsCodeTable.rtnMsg_cert_exist;
                applyCertResult.signCert = StsCacheUtil.getSignCert(activity);
                applyCertResult.enCert = StsCacheUtil.getEncCert(activity);
                applyCertResult.stsCertInfo = StsCacheUtil.getSignCertInfo(activity);

                result.applyCertCallBack(applyCertResult);
            }
        });

    }


    //个人证书申请
    public void applyPersonalCert(final Activity activity, final StsUserInfo stsUserInfo, final OnApplyCertResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // Same sequence as the company variant: configuration check, then the certificate check
        // decides between applying and returning the cached certificate.
        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.applyCertCallBack(new ApplyCertResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {

            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                // stsUserInfo is only read inside ApplyPersonalCertManager; this method never
                // inspects it.
                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_not_exist) {
                    ApplyPersonalCertManager.getInstance().applyPersonalCert(activity, stsUserInfo, result);
                    return;
                }

                // Any code other than cert_not_exist ends here with the cert-exist code and
                // whatever the cache holds for the three certificate fields.
                ApplyCertResult applyCertResult = new ApplyCertResult();
                applyCertResult.resultCode = StsCodeTable.rtnCode_cert_exist;
                applyCertResult.resultMsg = StsCodeTable.rtnMsg_cert_exist;
                applyCertResult.signCert = StsCacheUtil.getSignCert(activity);
                applyCertResult.enCert = StsCacheUtil.getEncCert(activity);
                applyCertResult.stsCertInfo = StsCacheUtil.getSignCertInfo(activity);

                result.applyCertCallBack(applyCertResult);

            }
        });

    }


    //个人证书带PIN码申请
    public void applyPersonalCertWithPIN(final Activity activity, final String pin, final boolean biometricFlag, final StsUserInfo stsUserInfo, final OnApplyCertResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // pin is passed to baseJudgement, so a null or empty PIN fails with the no-data code
        // before the format test, and pin.length() below never sees null.
        CommonResult baseJudgementResult = baseJudgement(activity, pin);
        if (baseJudgementResult != null) {
            result.applyCertCallBack(new ApplyCertResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        // The PIN must be exactly six ASCII digits: "123456" passes, "12345a" fails the pattern
        // and "1234567" fails the length test, both returning the PIN-format error without any
        // permission request or network call.
        if (pin.length() != 6 || !Pattern.matches("^\\d{6}$", pin)) {
            result.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_pin_num_error, StsCodeTable.rtnMsg_pin_num_error));
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {

            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_not_exist) {
                    // The validated PIN and biometricFlag are forwarded unchanged; this method
                    // does not store either.
                    ApplyPersonalCertManager.getInstance().applyPersonalCertWithPIN(activity, pin, biometricFlag, stsUserInfo, result);
                    return;
                }

                ApplyCertResult applyCertResult = new ApplyCertResult();
                applyCertResult.resultCode = StsCodeTable.rtnCode_cert_exist;
                applyCertResult.resultMsg = StsCodeTable.rtnMsg_cert_exist;
                applyCertResult.signCert = StsCacheUtil.getSignCert(activity);
                applyCertResult.enCert = StsCacheUtil.getEncCert(activity);
                applyCertResult.stsCertInfo = StsCacheUtil.getSignCertInfo(activity);

                result.applyCertCallBack(applyCertResult);

            }
        });

    }


    //虚拟人证书申请
    public void applyVHCert(final Activity activity, final StsVHInfo stsVHInfo, final OnApplyCertResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // The virtual-person variant also needs no extra required values; stsVHInfo is handed on
        // as given.
        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.applyCertCallBack(new ApplyCertResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {

            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                // Only cert_not_exist leads to ApplyVHCertManager; any other code yields the
                // cached certificate with the cert-exist code.
                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_not_exist) {

                    ApplyVHCertManager.getInstance().applyVHCert(activity, stsVHInfo, result);
                    return;
                }

                ApplyCertResult applyCertResult = new ApplyCertResult();
                applyCertResult.resultCode = StsCodeTable.rtnCode_cert_exist;
                applyCertResult.resultMsg = StsCodeTable.rtnMsg_cert_exist;
                applyCertResult.signCert = StsCacheUtil.getSignCert(activity);
                applyCertResult.enCert = StsCacheUtil.getEncCert(activity);
                applyCertResult.stsCertInfo = StsCacheUtil.getSignCertInfo(activity);

                result.applyCertCallBack(applyCertResult);

            }
        });

    }


    //数据解密
    public void certDecrypt(final Activity activity, final String decData, final String dataType, final String pn, final OnCertDecryptResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // decData and dataType are required; pn is not part of this check and reaches preprocess
        // as given.
        CommonResult baseJudgementResult = baseJudgement(activity, decData, dataType);
        if (baseJudgementResult != null) {
            result.certDecryptCallBack(new CertDecryptResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {
            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                // Decryption needs an existing certificate, so the test is the reverse of the
                // apply flows; any other code, including cert_not_exist, is returned to the caller
                // as a CertDecryptResult.
                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    // Second asynchronous hop: preprocess fetches service info for pn, and only
                    // its success path reaches DecryptManager, carrying serviceInfoMap along.
                    preprocess(activity, pn, new StsPreprocessListener() {
                        @Override
                        public void onPreprocessSuccess(HashMap<String, String> serviceInfoMap) {

                            DecryptManager.getInstance().decrypt(activity, decData, dataType, result, serviceInfoMap);

                        }

                        @Override
                        public void onPreprocessFailure(int resultCode, String resultMsg) {

                            // Preprocess failures keep the code and message they arrived with.
                            result.certDecryptCallBack(new CertDecryptResult(resultCode, resultMsg));
                        }
                    });

                    return;
                }
                result.certDecryptCallBack(new CertDecryptResult(checkResult.resultCode, checkResult.resultMsg));
            }
        });
    }


    //数据加密
    public void certEncrypt(final Activity activity, final String data, final String dataType, final OnCertEncryptResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // data and dataType are required; unlike decryption, encryption takes no pn.
        CommonResult baseJudgementResult = baseJudgement(activity, data, dataType);
        if (baseJudgementResult != null) {
            result.certEncryptCallBack(new CertEncryptResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {
            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    // Encryption is done by a direct request rather than through a manager and
                    // without the preprocess step.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("app_key", StsCacheUtil.getAppKey(activity));
                    map.put("secret_key", StsCacheUtil.getSecretKey(activity));
                    map.put("unique_id", StsCacheUtil.getUniqueId(activity));
                    map.put("enc_public_key", "");
                    // Line breaks are removed before sending: "ab" followed by a carriage return,
                    // a line feed and "cd" becomes "abcd". dataType is sent as given.
                    map.put("data", data.replace("\n", "").replace("\r", ""));
                    map.put("data_type", dataType);
                    map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                    map.put("nonce", StsBaseUtil.getRandomNumber());
                    map.put("time", String.valueOf(System.currentTimeMillis()));

                    StsNetRequest.encrypt(activity, map, result);
                    return;
                }
                // The certificate check's own code and message are returned when no certificate is
                // confirmed.
                result.certEncryptCallBack(new CertEncryptResult(checkResult.resultCode, checkResult.resultMsg));
            }
        });
    }


    //证书登录认证
    public void certLogin(final Activity activity, final String data, final String dataType, final String pn, final OnCertLoginResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // data and dataType are required; pn is not checked and is used twice below, for
        // preprocess and for CertLoginManager.
        CommonResult baseJudgementResult = baseJudgement(activity, data, dataType);
        if (baseJudgementResult != null) {
            result.certLoginCallBack(new CertLoginResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {
            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    preprocess(activity, pn, new StsPreprocessListener() {
                        @Override
                        public void onPreprocessSuccess(HashMap<String, String> serviceInfoMap) {

                            // pn goes to CertLoginManager along with the data and the service info
                            // returned for that same pn.
                            CertLoginManager.getInstance().login(activity, data, dataType, pn, result, serviceInfoMap);

                        }

                        @Override
                        public void onPreprocessFailure(int resultCode, String resultMsg) {

                            result.certLoginCallBack(new CertLoginResult(resultCode, resultMsg));
                        }
                    });

                    return;
                }
                // Any code other than cert_exist ends the login with the check's code and message.
                result.certLoginCallBack(new CertLoginResult(checkResult.resultCode, checkResult.resultMsg));
            }
        });
    }


    //印章数据认证
    public void certSeal(final Activity activity, final String pn, final OnCertSealResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // Only configuration is checked up front; pn is not validated and goes straight to
        // preprocess and CertSealManager.
        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.certSealCallBack(new CertSealResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {
            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    preprocess(activity, pn, new StsPreprocessListener() {
                        @Override
                        public void onPreprocessSuccess(HashMap<String, String> serviceInfoMap) {

                            CertSealManager.getInstance().certSeal(activity, pn, result, serviceInfoMap);

                        }

                        @Override
                        public void onPreprocessFailure(int resultCode, String resultMsg) {

                            // Preprocess failures are reported as a CertSealResult with the code
                            // and message unchanged.
                            result.certSealCallBack(new CertSealResult(resultCode, resultMsg));
                        }
                    });

                    return;
                }
                // Without a confirmed certificate no preprocess request is made.
                result.certSealCallBack(new CertSealResult(checkResult.resultCode, checkResult.resultMsg));
            }
        });
    }


    //数据签名
    public void certSign(final Activity activity, final String data, final String dataType, final String pn, final OnCertSignResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // data and dataType are required; as with login, pn is forwarded unchecked to both
        // preprocess and CertSignManager.
        CommonResult baseJudgementResult = baseJudgement(activity, data, dataType);
        if (baseJudgementResult != null) {
            result.certSignCallBack(new CertSignResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {
            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    preprocess(activity, pn, new StsPreprocessListener() {
                        @Override
                        public void onPreprocessSuccess(HashMap<String, String> serviceInfoMap) {

                            // Signing itself happens in CertSignManager, which receives the raw
                            // data; unlike certEncrypt, no line breaks are stripped here.
                            CertSignManager.getInstance().sign(activity, data, dataType, pn, result, serviceInfoMap);

                        }

                        @Override
                        public void onPreprocessFailure(int resultCode, String resultMsg) {

                            result.certSignCallBack(new CertSignResult(resultCode, resultMsg));
                        }
                    });

                    return;
                }
                // The certificate check's result is wrapped into a CertSignResult when it is not
                // cert_exist.
                result.certSignCallBack(new CertSignResult(checkResult.resultCode, checkResult.resultMsg));
            }
        });
    }

    //签名验签
    public void certVerifySign(final Activity activity, final String data, final String signData, final String dataType, final OnCertVerifySignResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // All three inputs must be non-empty; the plain CommonResult from baseJudgement goes
        // straight to the listener because this listener takes CommonResult rather than a
        // dedicated result type.
        CommonResult baseJudgementResult = baseJudgement(activity, data, signData, dataType);
        if (baseJudgementResult != null) {
            result.certVerifySignCallBack(baseJudgementResult);
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {
            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    HashMap<String, String> map = new HashMap<>();
                    map.put("app_key", StsCacheUtil.getAppKey(activity));
                    map.put("secret_key", StsCacheUtil.getSecretKey(activity));
                    map.put("unique_id", StsCacheUtil.getUniqueId(activity));
                    map.put("sign_public_key", "");
                    // Only data has its carriage returns and line feeds removed; sign_data and
                    // data_type are sent exactly as given.
                    map.put("data", data.replace("\n", "").replace("\r", ""));
                    map.put("data_type", dataType);
                    map.put("sign_data", signData);
                    map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                    map.put("nonce", StsBaseUtil.getRandomNumber());
                    map.put("time", String.valueOf(System.currentTimeMillis()));

                    // Verification runs as one direct request with no preprocess step and no pn.
                    StsNetRequest.verifySign(activity, map, result);
                    return;
                }
                // Any code other than cert_exist is forwarded unchanged.
                result.certVerifySignCallBack(checkResult);
            }
        });
    }


    //解除设备
    public void untieEquipment(final Activity activity, final String qrcode, final OnApplyCertResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // qrcode joins the required values, so a null or empty code fails before the string
        // operations below.
        CommonResult baseJudgementResult = baseJudgement(activity, qrcode);
        if (baseJudgementResult != null) {
            result.applyCertCallBack(new ApplyCertResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        // The code must contain the cached base URL somewhere, not necessarily at the start as the
        // scan flows require, and must contain a question mark.
        if (!qrcode.contains(StsCacheUtil.getBaseUrl(activity)) || !qrcode.contains("?")) {
            result.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_qr_code_error, StsCodeTable.rtnMsg_qr_code_error));
            return;
        }

        final String str = qrcode.split("\\?")[1];
        final String qcid = str.substring(str.indexOf("=") + 1);

        checkCertStatus(activity, new OnCheckCertListener() {

            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                // Unlike most operations, untying goes ahead only when no local certificate
                // exists; when one exists, the cached certificate data is returned with the
                // cert-exist code.
                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_not_exist) {

                    UntieEquipmentManager.getInstance().untieEquipment(activity, qcid, result);
                    return;
                }

                ApplyCertResult applyCertResult = new ApplyCertResult();
                applyCertResult.resultCode = StsCodeTable.rtnCode_cert_exist;
                applyCertResult.resultMsg = StsCodeTable.rtnMsg_cert_exist;
                applyCertResult.signCert = StsCacheUtil.getSignCert(activity);
                applyCertResult.enCert = StsCacheUtil.getEncCert(activity);
                applyCertResult.stsCertInfo = StsCacheUtil.getSignCertInfo(activity);

                result.applyCertCallBack(applyCertResult);
            }
        });

    }


    //更新企业证书信息
    public void updateCompanyCert(final Activity activity, final StsCompanyInfo stsCompanyInfo, final OnUpdateCertResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // The update variants pass the plain CommonResult through because OnUpdateCertResult takes
        // it directly.
        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.updateCertCallBack(baseJudgementResult);
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {

            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    HashMap<String, String> map = new HashMap<>();
                    map.put("app_key", StsCacheUtil.getAppKey(activity));
                    map.put("secret_key", StsCacheUtil.getSecretKey(activity));
                    map.put("unique_id", StsCacheUtil.getUniqueId(activity));
                    // The company name is sent under the user_name key; only name and phone number
                    // are read from stsCompanyInfo.
                    map.put("user_name", stsCompanyInfo.getCompanyName());
                    map.put("phone_num", stsCompanyInfo.getPhoneNum());
                    map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                    map.put("nonce", StsBaseUtil.getRandomNumber());
                    map.put("ci", "a");
                    map.put("time", String.valueOf(System.currentTimeMillis()));

                    // All three update variants share StsNetRequest.updateCert and differ only in
                    // the profile fields placed in the map.
                    StsNetRequest.updateCert(activity, map, result);
                    return;
                }
                // Without a confirmed certificate the check's result is reported and no update is
                // sent.
                result.updateCertCallBack(checkResult);
            }
        });
    }


    //更新个人证书信息
    public void updatePersonalCert(final Activity activity, final StsUserInfo stsUserInfo, final OnUpdateCertResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.updateCertCallBack(baseJudgementResult);
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {

            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    HashMap<String, String> map = new HashMap<>();
                    map.put("app_key", StsCacheUtil.getAppKey(activity));
                    map.put("secret_key", StsCacheUtil.getSecretKey(activity));
                    map.put("unique_id", StsCacheUtil.getUniqueId(activity));
                    // The personal update adds city and e-mail to name and phone number;
                    // stsUserInfo is read only after the certificate check succeeds.
                    map.put("user_name", stsUserInfo.getUserName());
                    map.put("phone_num", stsUserInfo.getPhoneNum());
                    map.put("user_city", stsUserInfo.getUserCity());
                    map.put("user_email", stsUserInfo.getUserEmail());
                    map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                    map.put("nonce", StsBaseUtil.getRandomNumber());
                    map.put("ci", "a");
                    map.put("time", String.valueOf(System.currentTimeMillis()));

                    StsNetRequest.updateCert(activity, map, result);
                    return;
                }
                // Any code other than cert_exist reaches the listener unchanged.
                result.updateCertCallBack(checkResult);
            }
        });

    }


    //更新虚拟人证书信息
    public void updateVHCert(final Activity activity, final StsVHInfo stsVHInfo, final OnUpdateCertResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.updateCertCallBack(baseJudgementResult);
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {

            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    HashMap<String, String> map = new HashMap<>();
                    map.put("app_key", StsCacheUtil.getAppKey(activity));
                    map.put("secret_key", StsCacheUtil.getSecretKey(activity));
                    map.put("unique_id", StsCacheUtil.getUniqueId(activity));
                    // Only the public userName field is read for this profile type, so the request
                    // carries fewer profile fields than the other two variants.
                    map.put("user_name", stsVHInfo.userName);
                    map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                    map.put("nonce", StsBaseUtil.getRandomNumber());
                    map.put("ci", "a");
                    map.put("time", String.valueOf(System.currentTimeMillis()));

                    StsNetRequest.updateCert(activity, map, result);
                    return;
                }
                result.updateCertCallBack(checkResult);
            }
        });
    }


    //冻结/解冻/注销
    public void changeCertStatus(final Activity activity, final int operaFlag, final OnChangeCertStatusResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.changeCertStatusCallBack(baseJudgementResult);
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {

            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    // "revoke" is the default: the freeze and unfreeze constants map to their own
                    // strings, and any other operaFlag value, for example 99, is sent as "revoke".
                    String operaFlagStr = "revoke";
                    switch (operaFlag) {
                        case STShield.CERT_STATUS_TYPE_FREEZE:
                            operaFlagStr = "freeze";
                            break;
                        case STShield.CERT_STATUS_TYPE_UNFREEZE:
                            operaFlagStr = "unfreeze";
                            break;
                    }

                    HashMap<String, String> map = new HashMap<>();
                    map.put("app_key", StsCacheUtil.getAppKey(activity));
                    map.put("secret_key", StsCacheUtil.getSecretKey(activity));
                    map.put("unique_id", StsCacheUtil.getUniqueId(activity));
                    map.put("update_type", operaFlagStr);
                    map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                    map.put("nonce", StsBaseUtil.getRandomNumber());
                    map.put("time", String.valueOf(System.currentTimeMillis()));

                    // The chosen operation string goes both into the map and as a separate
                    // argument, alongside the listener.
                    StsNetRequest.changeCertStatus(activity, operaFlagStr, map, result);
                    return;
                }
                result.changeCertStatusCallBack(checkResult);
            }
        });
    }


    //重置企业个人
    public void resetCompanyPIN(final Activity activity, final StsCompanyInfo stsCompanyInfo, final OnResetPinResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // Each reset variant has the same shape: configuration check, then the certificate check,
        // and only an existing certificate reaches ResetPinManager.
        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.resetPinCallBack(baseJudgementResult);
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {

            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    // stsCompanyInfo is not validated here; ResetPinManager receives it as given.
                    ResetPinManager.getInstance().resetCompany(activity, stsCompanyInfo, result);
                    return;
                }
                // The certificate check's result, including cert_not_exist, is passed straight
                // through.
                result.resetPinCallBack(checkResult);
            }
        });
    }


    //重置个人
    public void resetPersonalPIN(final Activity activity, final StsUserInfo stsUserInfo, final OnResetPinResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.resetPinCallBack(baseJudgementResult);
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {

            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    // The personal reset differs from the company one only in the ResetPinManager
                    // method and the info object it receives.
                    ResetPinManager.getInstance().resetPersonal(activity, stsUserInfo, result);
                    return;
                }
                result.resetPinCallBack(checkResult);
            }
        });
    }


    //重置虚拟人
    public void resetVHPIN(final Activity activity, final StsVHInfo stsVHInfo, final OnResetPinResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.resetPinCallBack(baseJudgementResult);
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {

            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    // The virtual-person reset passes stsVHInfo as given, just as the other two
                    // reset variants pass their info objects.
                    ResetPinManager.getInstance().resetVH(activity, stsVHInfo, result);
                    return;
                }
                result.resetPinCallBack(checkResult);
            }
        });
    }


    //修改pin码
    public void modifyPIN(final Activity activity, final OnModifyPinResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.modifyPinCallBack(baseJudgementResult);
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {

            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    // No PIN values pass through this method; ModifyPinManager receives only the
                    // activity and the listener.
                    ModifyPinManager.getInstance().modifyPin(activity, result);
                    return;
                }
                // A missing or unconfirmed certificate ends the flow before any PIN dialog is
                // shown.
                result.modifyPinCallBack(checkResult);
            }
        });
    }


    //设置PIN码有效期
    public void setPKCacheTime(final Activity activity, final String pn, final OnPKCacheTimeResult result){

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.setPKCacheTimeCallBack(new PKCacheResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {
            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    // Setting the PIN cache period takes three asynchronous steps: certificate
                    // check, preprocess for pn, then a dialog in which the user picks the period;
                    // the request is built only after the dialog answers.
                    preprocess(activity, pn, new StsPreprocessListener() {
                        @Override
                        public void onPreprocessSuccess(HashMap<String, String> serviceInfoMap) {

                            // The dialog receives the "kit" entry of serviceInfoMap; an absent
                            // entry is passed as null because HashMap.get returns null for missing
                            // keys.
                            new StsPKCacheUtil().init(activity, serviceInfoMap.get("kit"), new StsPKCacheDialogListener() {
                                @Override
                                public void pkCacheResult(String time, boolean autoUpdateFlag) {

                                    // The dialog signals cancellation with the time string "-1",
                                    // which ends the flow with the canceled code and no request.
                                    if ("-1".equals(time)) {
                                        result.setPKCacheTimeCallBack(new PKCacheResult(StsCodeTable.rtnCode_canceled, StsCodeTable.rtnMsg_canceled));
                                        return;
                                    }

                                    HashMap<String, String> map = new HashMap<>();
                                    map.put("app_key", StsCacheUtil.getAppKey(activity));
                                    map.put("secret_key", StsCacheUtil.getSecretKey(activity));
                                    map.put("unique_id", StsCacheUtil.getUniqueId(activity));
                                    map.put("sign_private_key", StsCacheUtil.getSignPrivateKey(activity));
                                    map.put("version", StsConTable.sdk_version);
                                    map.put("equipment_type", StsConTable.equipment_type);
                                    map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                                    // token_time is the dialog's chosen value, sent as the string
                                    // the dialog returned.
                                    map.put("token_time", time);
                                    // The attachment has a fixed first part followed by the
                                    // auto-update choice: autoUpdateFlag true gives "false|true",
                                    // false gives "false|false".
                                    map.put("token_attach", String.format("false|%s",autoUpdateFlag ? "true" : "false"));
                                    map.put("nonce", StsBaseUtil.getRandomNumber());
                                    map.put("time", String.valueOf(System.currentTimeMillis()));

                                    // The same endpoint and listener method serve
                                    // clearPKCacheTime, which sends token_time "0" instead.
                                    StsNetRequest.setPKCacheTime(activity, map, result);

                                }
                            });


                        }

                        @Override
                        public void onPreprocessFailure(int resultCode, String resultMsg) {

                            // Preprocess failures are wrapped into a PKCacheResult, so set and
                            // clear report errors through one listener method.
                            result.setPKCacheTimeCallBack(new PKCacheResult(resultCode, resultMsg));
                        }
                    });

                    return;
                }
                result.setPKCacheTimeCallBack(new PKCacheResult(checkResult.resultCode, checkResult.resultMsg));
            }
        });
    }


    //取消PIN码有效期
    public void clearPKCacheTime(final Activity activity, final String pn, final OnPKCacheTimeResult result){

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.setPKCacheTimeCallBack(new PKCacheResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {
            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    // Clearing follows the same certificate check and preprocess steps as setting,
                    // but shows no dialog.
                    preprocess(activity, pn, new StsPreprocessListener() {
                        @Override
                        public void onPreprocessSuccess(HashMap<String, String> serviceInfoMap) {

                            HashMap<String, String> map = new HashMap<>();
                            map.put("app_key", StsCacheUtil.getAppKey(activity));
                            map.put("secret_key", StsCacheUtil.getSecretKey(activity));
                            map.put("unique_id", StsCacheUtil.getUniqueId(activity));
                            map.put("sign_private_key", StsCacheUtil.getSignPrivateKey(activity));
                            map.put("version", StsConTable.sdk_version);
                            map.put("equipment_type", StsConTable.equipment_type);
                            map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                            // A token_time of "0" is what separates clearing from setting on the
                            // shared endpoint; no token_attach is sent on this path.
                            map.put("token_time", "0");
                            map.put("nonce", StsBaseUtil.getRandomNumber());
                            map.put("time", String.valueOf(System.currentTimeMillis()));

                            StsNetRequest.setPKCacheTime(activity, map, result);

                        }

                        @Override
                        public void onPreprocessFailure(int resultCode, String resultMsg) {

                            result.setPKCacheTimeCallBack(new PKCacheResult(resultCode, resultMsg));
                        }
                    });

                    return;
                }
                result.setPKCacheTimeCallBack(new PKCacheResult(checkResult.resultCode, checkResult.resultMsg));
            }
        });
    }



    //扫描登录
    public void scanLogin(final Activity activity, final String qrcode, final OnScanLoginResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // Only the presence of qrcode is checked before the certificate check; its format is
        // checked afterwards, so a malformed code still goes through the permission request and
        // the server check first.
        CommonResult baseJudgementResult = baseJudgement(activity, qrcode);
        if (baseJudgementResult != null) {
            result.scanLoginCallBack(baseJudgementResult);
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {
            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    // A valid code starts with the cached base URL followed by '/', and contains
                    // '?', '&' and '='; a code with a single query parameter and so no '&' is
                    // rejected here.
                    if (!qrcode.startsWith(StsCacheUtil.getBaseUrl(activity) + "/") || !qrcode.contains("?")
                            || !qrcode.contains("&") || !qrcode.contains("=")) {
                        result.scanLoginCallBack(new CommonResult(StsCodeTable.rtnCode_qr_code_error, StsCodeTable.rtnMsg_qr_code_error));
                        return;
                    }

                    // Example: "<base URL>/s?id=5&pn=77" gives the segments "id=5" and "pn=77";
                    // the first has key "id" and is passed over, the second sets pn to "77".
                    // Segments without '=' are skipped, and the first pn found wins.
                    String[] temp = qrcode.split("\\?")[1].split("&");
                    String pn = null;
                    for (String str : temp) {
                        int i = str.indexOf("=");
                        if (i < 0) {
                            continue;
                        }
                        String key = str.substring(0, i);

                        if ("pn".equals(key)) {
                            pn = str.substring(i + 1);
                            break;
                        }
                    }

                    // pn stays null only when no segment has the key pn; "pn=" gives an empty pn,
                    // which is not caught here and reaches preprocess.
                    if (pn == null) {
                        result.scanLoginCallBack(new CommonResult(StsCodeTable.rtnCode_pn_is_empty, StsCodeTable.rtnMsg_pn_is_empty));
                        return;
                    }

                    preprocess(activity, pn, new StsPreprocessListener() {
                        @Override
                        public void onPreprocessSuccess(HashMap<String, String> serviceInfoMap) {

                            // The manager receives the whole qrcode, not only pn, together with
                            // the service info.
                            ScanLoginManager.getInstance().scanLogin(activity, qrcode, result, serviceInfoMap);

                        }

                        @Override
                        public void onPreprocessFailure(int resultCode, String resultMsg) {

                            result.scanLoginCallBack(new CommonResult(resultCode, resultMsg));
                        }
                    });

                    return;
                }

                result.scanLoginCallBack(checkResult);
            }
        });
    }


    //扫描签名
    public void scanSign(final Activity activity, final String qrcode, final OnScanSignResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        CommonResult baseJudgementResult = baseJudgement(activity, qrcode);
        if (baseJudgementResult != null) {
            result.scanSignCallBack(baseJudgementResult);
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {
            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    // The validation and pn extraction match scanLogin exactly, so a change to the
                    // accepted code format has to be made in both methods.
                    if (!qrcode.startsWith(StsCacheUtil.getBaseUrl(activity) + "/") || !qrcode.contains("?")
                            || !qrcode.contains("&") || !qrcode.contains("=")) {
                        result.scanSignCallBack(new CommonResult(StsCodeTable.rtnCode_qr_code_error, StsCodeTable.rtnMsg_qr_code_error));
                        return;
                    }

                    // Splitting uses the text between the first and second '?', then '&' between
                    // parameters; keys are compared case-sensitively, so "PN=1" does not set pn.
                    String[] temp = qrcode.split("\\?")[1].split("&");
                    String pn = null;
                    for (String str : temp) {
                        int i = str.indexOf("=");
                        if (i < 0) {
                            continue;
                        }
                        String key = str.substring(0, i);

                        if ("pn".equals(key)) {
                            pn = str.substring(i + 1);
                            break;
                        }
                    }

                    // A code that passes the format test but carries no pn key is reported as
                    // pn-empty rather than as a QR code error.
                    if (pn == null) {
                        result.scanSignCallBack(new CommonResult(StsCodeTable.rtnCode_pn_is_empty, StsCodeTable.rtnMsg_pn_is_empty));
                        return;
                    }

                    preprocess(activity, pn, new StsPreprocessListener() {
                        @Override
                        public void onPreprocessSuccess(HashMap<String, String> serviceInfoMap) {

                            // ScanSignManager receives the full code and the service info fetched
                            // for the extracted pn.
                            ScanSignManager.getInstance().scanSign(activity, qrcode, result, serviceInfoMap);

                        }

                        @Override
                        public void onPreprocessFailure(int resultCode, String resultMsg) {

                            result.scanSignCallBack(new CommonResult(resultCode, resultMsg));
                        }
                    });

                    return;
                }

                result.scanSignCallBack(checkResult);
            }
        });
    }


    //画板绘制印章图片
    public void getSignImgWithDrawingBoard(final Activity activity, final SignImgSetting sis, final OnSignImgResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // Only the activity is checked: local drawing needs no cached URL, keys or use id, unlike
        // the server-backed image methods.
        if (activity == null) {
            result.getSignImgCallBack(new SignImgResult(StsCodeTable.rtnCode_no_data, StsCodeTable.rtnMsg_no_data));
            return;
        }

        // permissionResult is not inspected; SignImgManager.draw runs once the request answers.
        PermissionManager.getInstance().requestPermissions(activity, new OnPermissionResult() {
            @Override
            public void permissionCallBack(CommonResult permissionResult) {

                SignImgManager.getInstance().draw(activity, sis, result);
            }
        });
    }


    //设置印章图片,画板,上传图片
    public void setSignImgWithDrawingBoard(final Activity activity, final SignImgSetting sis, final OnSignImgResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // The image methods that reach the server run baseJudgement but skip checkCertStatus, so
        // they work without a certificate.
        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.getSignImgCallBack(new SignImgResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        PermissionManager.getInstance().requestPermissions(activity, new OnPermissionResult() {
            @Override
            public void permissionCallBack(CommonResult permissionResult) {

                // drawWithServer is the server-backed counterpart of the draw call used by
                // getSignImgWithDrawingBoard.
                SignImgManager.getInstance().drawWithServer(activity, sis, result);
            }
        });

    }


    //设置印章图片base64字符串
    public void setSignImgBase64Str(final Activity activity, final String signImgBase64, final OnSignImgResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        // signImgBase64 is not among the required values, so it reaches the upload map as given.
        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.getSignImgCallBack(new SignImgResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        PermissionManager.getInstance().requestPermissions(activity, new OnPermissionResult() {
            @Override
            public void permissionCallBack(CommonResult permissionResult) {

                HashMap<String, String> map = new HashMap<>();
                map.put("app_key", StsCacheUtil.getAppKey(activity));
                map.put("secret_key", StsCacheUtil.getSecretKey(activity));
                // type and data_id match the values used by getSignImgFromService, and data_id is
                // the cached use id rather than the unique id used by certificate requests.
                map.put("type", "2");
                map.put("data_id", StsCacheUtil.getUseId(activity));
                map.put("data_base64", signImgBase64);
                map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                map.put("nonce", StsBaseUtil.getRandomNumber());
                map.put("time", String.valueOf(System.currentTimeMillis()));

                StsNetRequest.uploadSignImgWithBase64Str(activity, map, result);

            }
        });

    }


    //获取印章图片，服务器没有时用画板设置
    public void getSignImgAndSetItIfNotExist(final Activity activity, final SignImgSetting sis, final OnSignImgResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.getSignImgCallBack(new SignImgResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        // Each nested call requests permissions and reruns baseJudgement itself, so in this flow
        // the permission request and configuration checks repeat: here, in getSignImgFromService
        // and, on the fallback path, in setSignImgWithDrawingBoard.
        PermissionManager.getInstance().requestPermissions(activity, new OnPermissionResult() {
            @Override
            public void permissionCallBack(CommonResult permissionResult) {

                getSignImgFromService(activity, new OnSignImgResult() {
                    @Override
                    public void getSignImgCallBack(SignImgResult signImgResult) {

                        // Only the success code returns the downloaded image; any other code,
                        // whether the image is absent or the request failed, opens the drawing
                        // board, whose own result then goes to the caller's listener.
                        if (signImgResult.resultCode == StsCodeTable.rtnCode_success) {
                            result.getSignImgCallBack(signImgResult);
                            return;
                        }

                        // The caller's listener is passed on, so exactly one of the two paths
                        // reports to it.
                        setSignImgWithDrawingBoard(activity, sis, result);
                    }
                });
            }
        });

    }


    //从服务器中获取印章图片
    public void getSignImgFromService(final Activity activity, final OnSignImgResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.getSignImgCallBack(new SignImgResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        PermissionManager.getInstance().requestPermissions(activity, new OnPermissionResult() {
            @Override
            public void permissionCallBack(CommonResult permissionResult) {

                // The download uses type "2" and the use id, the same pair setSignImgBase64Str
                // uploads with.
                HashMap<String, String> map = new HashMap<>();
                map.put("app_key", StsCacheUtil.getAppKey(activity));
                map.put("secret_key", StsCacheUtil.getSecretKey(activity));
                map.put("type", "2");
                map.put("data_id", StsCacheUtil.getUseId(activity));
                map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                map.put("nonce", StsBaseUtil.getRandomNumber());
                map.put("time", String.valueOf(System.currentTimeMillis()));

                StsNetRequest.downloadSignImg(activity, map, result);

            }
        });

    }


    //获取指纹开关状态
    public boolean getFingerprintStatus(Activity activity) {

        // Reads only the cached flag: no configuration check, no biometric hardware query and no
        // null check on activity.
        return StsCacheUtil.getFingerprintFlag(activity);
    }


    //开启指纹/开启人脸
    public void openFingerprint(final Activity activity, final boolean openFlag, final OnFingerprintResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.openFingerprintCallBack(new CommonResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {
            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                // The PIN test runs before the certificate code is examined, so a device with no
                // stored PIN reports not_set_pin even when the certificate check itself failed.
                if (TextUtils.isEmpty(StsCacheUtil.getPIN(activity))) {
                    result.openFingerprintCallBack(new CommonResult(StsCodeTable.rtnCode_not_set_pin, StsCodeTable.rtnMsg_not_set_pin));
                    return;
                }

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    // Below API 23 (Android 6.0) the flag is forced off and code 10203 is
                    // returned; the two hardware checks below reuse that code with different
                    // messages.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        StsCacheUtil.setFingerprintFlag(activity, false);
                        result.openFingerprintCallBack(new CommonResult(10203, "Android6.0以下系统不支持生物识别功能"));
                        return;
                    }

                    FingerprintManagerCompat manager = FingerprintManagerCompat.from(activity);

                    // Each failed capability check also clears the stored flag, so
                    // getFingerprintStatus reads false afterwards.
                    if (!manager.isHardwareDetected()) {
                        StsCacheUtil.setFingerprintFlag(activity, false);
                        result.openFingerprintCallBack(new CommonResult(10203, "此设备不支持生物识别功能"));
                        return;
                    }

                    if (!manager.hasEnrolledFingerprints()) {
                        StsCacheUtil.setFingerprintFlag(activity, false);
                        result.openFingerprintCallBack(new CommonResult(10203, "此设备未注册过生物特征"));
                        return;
                    }

                    // Asking for the state already stored, for example openFlag true when the flag
                    // is already true, returns the repeated code without prompting the user.
                    if (StsCacheUtil.getFingerprintFlag(activity) == openFlag) {
                        result.openFingerprintCallBack(new CommonResult(StsCodeTable.rtnCode_repeated, "状态未更改，传入标识与之前重复"));
                        return;
                    }

                    // One listener serves both opening and closing: the new flag value is stored
                    // only after a successful biometric step, and a failure with clearFlag set
                    // also resets the biometric state before the failure is reported.
                    final StsBiometricListener listener = new StsBiometricListener() {
                        @Override
                        public void onBiometricResult(boolean resultFlag, boolean clearFlag, final String msg) {

                            if (resultFlag) {
                                StsCacheUtil.setFingerprintFlag(activity, openFlag);
                                result.openFingerprintCallBack(new CommonResult(StsCodeTable.rtnCode_success, StsCodeTable.rtnMsg_success));
                            } else {
                                if (clearFlag) {
                                    StsBiometricUtil.resetBiometricStatus(activity);
                                }
                                result.openFingerprintCallBack(new CommonResult(StsCodeTable.rtnCode_fingerprint_init_failed, msg));
                            }
                        }
                    };

                    // Turning the feature off goes straight to closeBiometric without asking for
                    // the PIN.
                    if (!openFlag) {
                        new StsBiometricUtil().closeBiometric(activity, listener);
                        return;
                    }

                    // Turning it on first requires the PIN on the keyboard dialog; only
                    // keyboard_flag_ok goes on to openBiometric.
                    new StsKeyboardUtil().init(activity, new StsKeyboardDialogListener() {
                        @Override
                        public void pinResult(int resultFlag) {

                            if (resultFlag == StsConTable.keyboard_flag_cancel) {
                                result.openFingerprintCallBack(new CommonResult(StsCodeTable.rtnCode_user_canceled, StsCodeTable.rtnMsg_user_canceled));
                                return;
                            }

                            // Any result other than cancel and ok is treated as a wrong PIN.
                            if (resultFlag != StsConTable.keyboard_flag_ok) {
                                result.openFingerprintCallBack(new CommonResult(StsCodeTable.rtnCode_pin_error, StsCodeTable.rtnMsg_pin_error));
                                return;
                            }

                            new StsBiometricUtil().openBiometric(activity, listener);

                        }
                    });

                    return;
                }

                // Any code other than cert_exist, including cert_not_exist, is forwarded
                // unchanged.
                result.openFingerprintCallBack(checkResult);
            }
        });
    }


    //延期证书有效期
    public void postponeCert(final Activity activity, final OnPostponeCertResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.postponeCertCallBack(baseJudgementResult);
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {

            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    // Postponing sends only the identity fields and device data; no certificate
                    // content is included.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("app_key", StsCacheUtil.getAppKey(activity));
                    map.put("secret_key", StsCacheUtil.getSecretKey(activity));
                    map.put("unique_id", StsCacheUtil.getUniqueId(activity));
                    map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                    map.put("nonce", StsBaseUtil.getRandomNumber());
                    map.put("ci", "a");
                    map.put("time", String.valueOf(System.currentTimeMillis()));

                    StsNetRequest.postponeCert(activity, map, result);
                    return;
                }

                result.postponeCertCallBack(checkResult);
            }
        });
    }


    //获取证书
    public void getCert(final Activity activity, final int flag, final OnGetCertResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.getCertCallBack(new GetCertResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {

            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    // These values are read before the second existence check; if that check fails
                    // they are discarded.
                    String uniqueId = StsCacheUtil.getUniqueId(activity);
                    String signCert = StsCacheUtil.getSignCert(activity);

                    // Repeats the local check made in checkCertStatus after the server round trip;
                    // if the cache no longer holds a certificate it is cleared and cert_not_exist
                    // is returned instead of sending the request.
                    if (!StsCacheUtil.isCertExist(activity)){
                        StsCacheUtil.clearCache(activity);
                        result.getCertCallBack(new GetCertResult(StsCodeTable.rtnCode_cert_not_exist, StsCodeTable.rtnMsg_cert_not_exist));
                        return;
                    }

                    HashMap<String, String> map = new HashMap<>();
                    map.put("app_key", StsCacheUtil.getAppKey(activity));
                    map.put("secret_key", StsCacheUtil.getSecretKey(activity));
                    map.put("unique_id", uniqueId);
                    map.put("sign_cert", signCert);
                    map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                    map.put("nonce", StsBaseUtil.getRandomNumber());
                    map.put("ci", "a");
                    map.put("time", String.valueOf(System.currentTimeMillis()));

                    // flag is not interpreted here; StsNetRequest.getCert receives it together
                    // with the listener.
                    StsNetRequest.getCert(activity, map, flag, result);
                    return;
                }

                result.getCertCallBack(new GetCertResult(checkResult.resultCode, checkResult.resultMsg));
            }
        });
    }


    //下载证书
    public void downloadCert(final Activity activity, final String phoneNum, final String departmentNo, final int flag, final OnGetCertResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.getCertCallBack(new GetCertResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {

            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                // With a certificate already present, download behaves like getCert, but the local
                // test below is stricter.
                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    String uniqueId = StsCacheUtil.getUniqueId(activity);
                    StsCertInfo signCertInfo = StsCacheUtil.getSignCertInfo(activity);
                    StsCertInfo encCertInfo = StsCacheUtil.getEncCertInfo(activity);
                    String signCert = StsCacheUtil.getSignCert(activity);
                    String encCert = StsCacheUtil.getEncCert(activity);

                    // All five cached values must be present: signing and encryption certificate
                    // info, the unique id and both certificates; if any is missing the cache is
                    // cleared and cert_not_exist is reported without attempting a download.
                    if (signCertInfo == null || encCertInfo == null || TextUtils.isEmpty(uniqueId) || TextUtils.isEmpty(signCert) || TextUtils.isEmpty(encCert)) {
                        StsCacheUtil.clearCache(activity);
                        result.getCertCallBack(new GetCertResult(StsCodeTable.rtnCode_cert_not_exist, StsCodeTable.rtnMsg_cert_not_exist));
                        return;
                    }

                    HashMap<String, String> map = new HashMap<>();
                    map.put("app_key", StsCacheUtil.getAppKey(activity));
                    map.put("secret_key", StsCacheUtil.getSecretKey(activity));
                    map.put("unique_id", uniqueId);
                    map.put("sign_cert", signCert);
                    map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                    map.put("nonce", StsBaseUtil.getRandomNumber());
                    map.put("ci", "a");
                    map.put("time", String.valueOf(System.currentTimeMillis()));

                    StsNetRequest.getCert(activity, map, flag, result);
                    return;
                }

                // Only when no local certificate exists does the actual download run, using
                // phoneNum and departmentNo, which this method does not validate.
                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_not_exist) {

                    DownloadCertManager.getInstance().downloadCert(activity, phoneNum, departmentNo, flag, result);
                    return;
                }

                // Any other code from the certificate check is wrapped into a GetCertResult
                // unchanged.
                result.getCertCallBack(new GetCertResult(checkResult.resultCode, checkResult.resultMsg));
            }
        });
    }


    //获取本地缓存证书
    public GetCertResult getLocalCert(final Activity activity, final int mode) {

        // Synchronous and offline: the result is returned directly, and no listener, permission
        // request or server check is involved.
        if (activity == null) {
            return new GetCertResult(StsCodeTable.rtnCode_no_data, StsCodeTable.rtnMsg_no_data);
        }

        // Only the use id is required; base URL and keys are not checked, so this works before the
        // rest of the configuration is cached.
        String useId = StsCacheUtil.getUseId(activity);
        if (TextUtils.isEmpty(useId)) {
            return new GetCertResult(StsCodeTable.rtnCode_useid_is_empty, StsCodeTable.rtnMsg_useid_is_empty);
        }

        // mode is forwarded to StsCacheUtil.getLocalCert unchanged.
        return StsCacheUtil.getLocalCert(activity, mode);
    }


    //获取授权码
    public void getDepartmentNo(final Activity activity, final OnGetDepartmentNoResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.getDepartmentNoCallBack(new GetDepartmentNoResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        // Runs without the permission request or the certificate check and sends no unique id, so
        // it can be called before any certificate exists.
        HashMap<String, String> map = new HashMap<>();
        map.put("app_key", StsCacheUtil.getAppKey(activity));
        map.put("secret_key", StsCacheUtil.getSecretKey(activity));
        map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
        // version and equipment_type come from StsConTable constants, the same pair sent by the
        // PIN cache and QR code requests.
        map.put("version", StsConTable.sdk_version);
        map.put("equipment_type", StsConTable.equipment_type);
        map.put("nonce", StsBaseUtil.getRandomNumber());
        map.put("time", String.valueOf(System.currentTimeMillis()));

        StsNetRequest.getDepartmentNo(activity, map, result);
    }


    //获取二维码图片
    public void getUntieEquipmentQRcode(final Activity activity, final OnGetQRcodeResult result) {

        //阻止网络请求回调
        if (result == null) {
            return;
        }

        CommonResult baseJudgementResult = baseJudgement(activity);
        if (baseJudgementResult != null) {
            result.getQRcodeCallBack(new GetQRcodeResult(baseJudgementResult.resultCode, baseJudgementResult.resultMsg));
            return;
        }

        checkCertStatus(activity, new OnCheckCertListener() {
            @Override
            public void onCheckCertResult(CommonResult checkResult) {

                // Requires an existing certificate, the opposite condition of untieEquipment,
                // which accepts a code only when no local certificate exists.
                if (checkResult.resultCode == StsCodeTable.rtnCode_cert_exist) {

                    HashMap<String, String> map = new HashMap<>();
                    map.put("app_key", StsCacheUtil.getAppKey(activity));
                    map.put("secret_key", StsCacheUtil.getSecretKey(activity));
                    map.put("unique_id", StsCacheUtil.getUniqueId(activity));
                    map.put("version", StsConTable.sdk_version);
                    map.put("equipment_type", StsConTable.equipment_type);
                    map.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                    map.put("nonce", StsBaseUtil.getRandomNumber());
                    map.put("time", String.valueOf(System.currentTimeMillis()));

                    StsNetRequest.getQRcode(activity, map, result);
                    return;
                }
                // Without a confirmed certificate no QR code is requested, and the check's code
                // and message are returned.
                result.getQRcodeCallBack(new GetQRcodeResult(checkResult.resultCode, checkResult.resultMsg));
            }
        });
    }

}
