/*
 * Wraps each certificate-service call as a static method: it sends a caller-built parameter map
 * through the StsNetworkClient singleton to a URL, which StsNetworkTable supplies for all but the
 * two scan methods, and turns the JSON reply into a typed listener callback. A missing rtnCode
 * falls back to StsCodeTable's error code. Outside getCert, which answers from cached certificates
 * instead, a missing rtnMsg gives StsCodeTable's error message, a JSONException becomes
 * rtnCode_service and a connect failure becomes rtnCode_network carrying the client's error text.
 * Most certificate handlers treat server codes 323, 392 and 451 alike: they wipe the StsCacheUtil
 * store and report rtnCode_cert_not_exist. Handlers that receive certificates write them to that
 * shared cache only after the required fields pass an emptiness check, so a reply that fails the
 * check writes nothing.
 */
package com.ixnetia.sts.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.ixnetia.sts.STShield;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.OnCertDecryptResult;
import com.ixnetia.sts.listener.OnCertEncryptResult;
import com.ixnetia.sts.listener.OnCertLoginResult;
import com.ixnetia.sts.listener.OnCertSealResult;
import com.ixnetia.sts.listener.OnCertSignResult;
import com.ixnetia.sts.listener.OnCertVerifySignResult;
import com.ixnetia.sts.listener.OnChangeCertStatusResult;
import com.ixnetia.sts.listener.OnCheckCertListener;
import com.ixnetia.sts.listener.OnGetCertResult;
import com.ixnetia.sts.listener.OnGetDepartmentNoResult;
import com.ixnetia.sts.listener.OnGetQRcodeResult;
import com.ixnetia.sts.listener.OnPKCacheTimeResult;
import com.ixnetia.sts.listener.OnPostponeCertResult;
import com.ixnetia.sts.listener.OnScanLoginResult;
import com.ixnetia.sts.listener.OnScanSignResult;
import com.ixnetia.sts.listener.OnSignImgResult;
import com.ixnetia.sts.listener.OnUpdateCertResult;
import com.ixnetia.sts.listener.StsAuthListener;
import com.ixnetia.sts.listener.StsPreprocessListener;
import com.ixnetia.sts.listener.StsValidCodeListener;
import com.ixnetia.sts.manager.SignImgManager;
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
import com.ixnetia.sts.models.StsDepartment;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;
import com.ixnetia.sts.util.StsLogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; all persistence goes through StsCacheUtil with the caller's Context,
 * and every request method reports its outcome only through the listener it is given, never as a
 * return value.
 */
public class StsNetRequest {

    /**
     * Relays the reply from the bank endpoint as it is: code, message and uniqueMark go to
     * onAuthResult with no cache writes and no remapping of 323/392/451. Example: a reply of
     * {"rtnCode":5} yields onAuthResult(5, rtnMsg_error, "").
     */
    public static void bankAuth(final Context context, HashMap<String, String> postMap, final StsAuthListener result) {
        // The URL comes from StsNetworkTable using the same Context. The listener gets either
        // onResponse with the body string or onFailure with an error string.
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlBank(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not a JSON object throws here and is reported through the
                    // catch as rtnCode_service.
                    JSONObject object = new JSONObject(response);
                    // has() only guards against absence. A present but non-numeric rtnCode makes
                    // getInt throw, and the reply then ends as rtnCode_service instead of
                    // rtnCode_error.
                    int code = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    String desc = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    // A missing uniqueMark becomes "", the same mark sent on the parse-error and
                    // network paths, so callers can't tell these cases apart by the mark alone.
                    String mark = object.has("uniqueMark") ? object.getString("uniqueMark") : "";
                    result.onAuthResult(code, desc, mark);
                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());
                    // The parse error is logged with the Context first, then the listener gets the
                    // generic service code and message with an empty mark.
                    result.onAuthResult(StsCodeTable.rtnCode_service, StsCodeTable.rtnMsg_service, "");
                }
            }

            @Override
            public void onFailure(String error) {
                // The client's error text stands in for the message, and no mark is available on
                // this path.
                result.onAuthResult(StsCodeTable.rtnCode_network, error, "");
            }
        });
    }

    /**
     * Handles the certificate-issuing reply. On success it needs uniqueId plus the signing
     * certificate, its info and its private key, while the three encryption fields are optional.
     * Example: a success reply lacking signPrivateKey is logged, reported as
     * rtnCode_service_data_empty through onNetworkFailure, and leaves the cache as it was.
     */
    public static void certApply(final Context context, HashMap<String, String> postMap, final StsNetResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlCertApply2(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    String msg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    // Only the success code reads certificate fields. Any other server code,
                    // 323/392/451 included, goes straight to onNetworkFailure without touching the
                    // cache.
                    if (code == StsCodeTable.rtnCode_success) {
                        String uniqueId = object.has("uniqueId") ? object.getString("uniqueId") : "";
                        String encCert = object.has("encCert") ? object.getString("encCert") : "";
                        String encCertInfo = object.has("encCertInfo") ? object.getString("encCertInfo") : "";
                        String encPrivateKey = object.has("encPrivateKey") ? object.getString("encPrivateKey") : "";
                        String signCert = object.has("signCert") ? object.getString("signCert") : "";
                        String signCertInfo = object.has("signCertInfo") ? object.getString("signCertInfo") : "";
                        String signPrivateKey = object.has("signPrivateKey") ? object.getString("signPrivateKey") : "";
                        // Certificates, infos and uniqueId are logged in full for diagnosis. Only
                        // the two private keys are masked.
                        StsNetRequest.logI("uniqueId = " + uniqueId);
                        StsNetRequest.logI("encCert = " + encCert);
                        StsNetRequest.logI("encCertInfo = " + encCertInfo);
                        // A private key is logged as "******" when present and as an empty string
                        // otherwise, so the log shows whether it arrived without showing its
                        // value.
                        StsNetRequest.logI("encPrivateKey = " + (TextUtils.isEmpty(encPrivateKey) ? "" : "******"));
                        StsNetRequest.logI("signCert = " + signCert);
                        StsNetRequest.logI("signCertInfo = " + signCertInfo);
                        StsNetRequest.logI("signPrivateKey = " + (TextUtils.isEmpty(signPrivateKey) ? "" : "******"));
                        // The encryption fields are left out of this check. An empty encCert or
                        // encPrivateKey still passes and is handed to its setter below.
                        if (StsNetRequest.isEmpty(uniqueId, signCert, signCertInfo, signPrivateKey)) {
                            result.onNetworkFailure(StsCodeTable.rtnCode_service_data_empty, StsCodeTable.rtnMsg_service_data_empty);
                        } else {
                            // The seven writes start only after the emptiness check, so a rejected
                            // reply writes nothing. Success is reported only after every setter
                            // has run.
                            StsCacheUtil.setEncCert(context, encCert);
                            StsCacheUtil.setEncCertInfo(context, encCertInfo);
                            StsCacheUtil.setEncPrivateKey(context, encPrivateKey);
                            StsCacheUtil.setUniqueId(context, uniqueId);
                            StsCacheUtil.setSignCert(context, signCert);
                            StsCacheUtil.setSignCertInfo(context, signCertInfo);
                            StsCacheUtil.setSignPrivateKey(context, signPrivateKey);
                            result.onNetworkSuccess(code, msg);
                        }
                    } else {
                        // The raw server code and message pass through. Unlike most certificate
                        // handlers, this method does not clear the cache on 323/392/451.
                        result.onNetworkFailure(code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());
                    // A malformed body gives the generic service failure, and nothing is cached
                    // because the writes come after all parsing.
                    result.onNetworkFailure(StsCodeTable.rtnCode_service, StsCodeTable.rtnMsg_service);
                }
            }

            @Override
            public void onFailure(String error) {
                result.onNetworkFailure(StsCodeTable.rtnCode_network, error);
            }
        });
    }

    /**
     * Fills a CertLoginResult from signData, signCert and the token2 key, which goes into the
     * token field. Every path shown ends in a single certLoginCallBack call.
     */
    public static void certLogin(final Context context, HashMap<String, String> postMap, final OnCertLoginResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlCertLogin(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                CertLoginResult certLoginResult = new CertLoginResult();

                try {
                    JSONObject object = new JSONObject(response);
                    // Result fields are assigned one by one, so a later getString failure leaves
                    // the earlier ones set when the catch runs.
                    certLoginResult.resultCode = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    certLoginResult.resultMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    certLoginResult.signData = object.has("signData") ? object.getString("signData") : "";
                    certLoginResult.signCert = object.has("signCert") ? object.getString("signCert") : "";
                    certLoginResult.token = object.has("token2") ? object.getString("token2") : "";

                    // The empty-data check fires only when both signData and signCert are empty. A
                    // success reply with signData but no signCert passes through as success.
                    // Example: a success code with "signData":"" and no signCert becomes
                    // rtnCode_service_data_empty.
                    if (certLoginResult.resultCode == StsCodeTable.rtnCode_success && TextUtils.isEmpty(certLoginResult.signData) && TextUtils.isEmpty(certLoginResult.signCert)) {
                        certLoginResult.resultCode = StsCodeTable.rtnCode_service_data_empty;
                        certLoginResult.resultMsg = StsCodeTable.rtnMsg_service_data_empty;
                    } else if (certLoginResult.resultCode == 323 || certLoginResult.resultCode == 392 || certLoginResult.resultCode == 451) {
                        StsCacheUtil.clearCache(context);
                        certLoginResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        certLoginResult.resultMsg = "证书异常，已重置，请重新申请证书";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());

                    // Only code and message are overwritten here. Fields parsed before the
                    // failure, such as signData, stay in the result handed to the callback.
                    certLoginResult.resultCode = StsCodeTable.rtnCode_service;
                    certLoginResult.resultMsg = StsCodeTable.rtnMsg_service;
                }

                // The same callback serves success, remapped and parse-error outcomes, so callers
                // have to branch on resultCode.
                result.certLoginCallBack(certLoginResult);
            }

            @Override
            public void onFailure(String error) {
                // A fresh object is built, so signData, signCert and token keep whatever defaults
                // CertLoginResult gives them.
                CertLoginResult certLoginResult = new CertLoginResult();
                certLoginResult.resultCode = StsCodeTable.rtnCode_network;
                certLoginResult.resultMsg = error;

                result.certLoginCallBack(certLoginResult);
            }
        });
    }

    /**
     * Posts to the seal-image upload endpoint and reads the token from the key "tokens". A success
     * reply with no token is downgraded to rtnCode_service_data_empty.
     */
    public static void certSeal(final Context context, HashMap<String, String> postMap, final OnCertSealResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlUploadSealImg(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                CertSealResult certSealResult = new CertSealResult();

                try {
                    JSONObject object = new JSONObject(response);
                    certSealResult.resultCode = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    certSealResult.resultMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    // A missing "tokens" key gives "", which is what the empty check below tests.
                    certSealResult.token = object.has("tokens") ? object.getString("tokens") : "";

                    // Only the success code is checked for a token. For other codes the token is
                    // passed on as found, empty or not.
                    if (certSealResult.resultCode == StsCodeTable.rtnCode_success && TextUtils.isEmpty(certSealResult.token)) {
                        certSealResult.resultCode = StsCodeTable.rtnCode_service_data_empty;
                        certSealResult.resultMsg = StsCodeTable.rtnMsg_service_data_empty;
                    } else if (certSealResult.resultCode == 323 || certSealResult.resultCode == 392 || certSealResult.resultCode == 451) {
                        StsCacheUtil.clearCache(context);
                        certSealResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        certSealResult.resultMsg = "证书异常，已重置，请重新申请证书";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());

                    certSealResult.resultCode = StsCodeTable.rtnCode_service;
                    certSealResult.resultMsg = StsCodeTable.rtnMsg_service;
                }

                result.certSealCallBack(certSealResult);
            }

            @Override
            public void onFailure(String error) {
                // Uses the two-argument constructor, so token keeps CertSealResult's default.
                CertSealResult certSealResult = new CertSealResult(StsCodeTable.rtnCode_network, error);
                result.certSealCallBack(certSealResult);
            }
        });
    }

    /**
     * updateType is captured by the listener and decides whether success clears the cache. Only
     * the exact string "revoke" does, and "revoke".equals also copes with a null updateType. A
     * successful call of any other type leaves local state alone and passes the server's code and
     * message through.
     */
    public static void changeCertStatus(final Context context, final String updateType, HashMap<String, String> postMap, final OnChangeCertStatusResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlCertChange(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                CommonResult commonResult = new CommonResult();

                try {
                    JSONObject object = new JSONObject(response);
                    commonResult.resultCode = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    commonResult.resultMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;

                    // With "revoke" and a success code, the cache is wiped but the result keeps
                    // the server's success code and message. The 323/392/451 branch below also
                    // rewrites them.
                    if (commonResult.resultCode == StsCodeTable.rtnCode_success && "revoke".equals(updateType)) {
                        StsCacheUtil.clearCache(context);
                    } else if (commonResult.resultCode == 323 || commonResult.resultCode == 392 || commonResult.resultCode == 451) {
                        StsCacheUtil.clearCache(context);
                        commonResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        commonResult.resultMsg = "证书异常，已重置，请重新申请证书";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());

                    commonResult.resultCode = StsCodeTable.rtnCode_service;
                    commonResult.resultMsg = StsCodeTable.rtnMsg_service;
                }

                // One callback for every parsed or unparsed reply. It carries the possibly
                // remapped code.
                result.changeCertStatusCallBack(commonResult);
            }

            @Override
            public void onFailure(String error) {
                // Network failure never clears the cache, even for a revoke request.
                CommonResult commonResult = new CommonResult(StsCodeTable.rtnCode_network, error);
                result.changeCertStatusCallBack(commonResult);
            }
        });
    }

    /**
     * Checks the certificate with the server and refreshes cached certificate data. Success is
     * reported as rtnCode_cert_exist rather than the server's success code.
     */
    public static void checkCert(final Context context, HashMap<String, String> postMap, final OnCheckCertListener result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlCheckCert(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                CommonResult commonResult = new CommonResult();
                try {
                    JSONObject object = new JSONObject(response);
                    commonResult.resultCode = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    commonResult.resultMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    // The four certificate fields are read before the code check, so a wrong type
                    // in any of them throws even on a failure reply.
                    String signCert = object.has("signCert") ? object.getString("signCert") : "";
                    String signCertInfo = object.has("signCertInfo") ? object.getString("signCertInfo") : "";
                    String encCert = object.has("encCert") ? object.getString("encCert") : "";
                    String encCertInfo = object.has("encCertInfo") ? object.getString("encCertInfo") : "";

                    if (commonResult.resultCode == StsCodeTable.rtnCode_success) {
                        // Each certificate is refreshed only when both it and its info are
                        // non-empty. A reply with encCert but no encCertInfo leaves both cached
                        // encryption values as they were. Private keys are neither read nor
                        // written here.
                        if (!TextUtils.isEmpty(encCert) && !TextUtils.isEmpty(encCertInfo)) {
                            StsCacheUtil.setEncCert(context, encCert);
                            StsCacheUtil.setEncCertInfo(context, encCertInfo);
                        }
                        if (!TextUtils.isEmpty(signCert) && !TextUtils.isEmpty(signCertInfo)) {
                            StsCacheUtil.setSignCert(context, signCert);
                            StsCacheUtil.setSignCertInfo(context, signCertInfo);
                        }

                        // Success is remapped so callers branch on cert_exist versus
                        // cert_not_exist. Server codes other than success and 323/392/451 fall
                        // through unchanged.
                        commonResult.resultCode = StsCodeTable.rtnCode_cert_exist;
                        commonResult.resultMsg = StsCodeTable.rtnMsg_cert_exist;
                    } else if (commonResult.resultCode == 323 || commonResult.resultCode == 392 || commonResult.resultCode == 451) {
                        StsCacheUtil.clearCache(context);
                        commonResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        // Unlike the other handlers, this reset path reports StsCodeTable's
                        // standard not-exist message instead of the fixed reset text.
                        commonResult.resultMsg = StsCodeTable.rtnMsg_cert_not_exist;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());

                    commonResult.resultCode = StsCodeTable.rtnCode_service;
                    commonResult.resultMsg = StsCodeTable.rtnMsg_service;
                }

                // A parse failure reaches this callback as rtnCode_service, not as cert_not_exist,
                // so the cache is kept.
                result.onCheckCertResult(commonResult);
            }

            @Override
            public void onFailure(String error) {
                CommonResult commonResult = new CommonResult(StsCodeTable.rtnCode_network, error);
                result.onCheckCertResult(commonResult);
            }
        });
    }

    /**
     * Same relay as bankAuth against the company URL: code, message and uniqueMark go to
     * onAuthResult unchanged, with no cache effects and no reset-code handling.
     */
    public static void companyAuth(final Context context, HashMap<String, String> postMap, final StsAuthListener result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlCompanyAuth2(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    String desc = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    String mark = object.has("uniqueMark") ? object.getString("uniqueMark") : "";
                    result.onAuthResult(code, desc, mark);
                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());
                    result.onAuthResult(StsCodeTable.rtnCode_service, StsCodeTable.rtnMsg_service, "");
                }
            }

            @Override
            public void onFailure(String error) {
                result.onAuthResult(StsCodeTable.rtnCode_network, error, "");
            }
        });
    }

    /**
     * Returns the reply's decData as decryptData. A success reply with empty or missing decData
     * becomes rtnCode_service_data_empty, so this callback never reports success without data.
     */
    public static void decrypt(final Context context, HashMap<String, String> postMap, final OnCertDecryptResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlCertDecrypt(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                CertDecryptResult decryptResult = new CertDecryptResult();

                try {
                    JSONObject object = new JSONObject(response);
                    decryptResult.resultCode = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    decryptResult.resultMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    // A missing decData gives "", which is what the success check below catches.
                    decryptResult.decryptData = object.has("decData") ? object.getString("decData") : "";

                    if (decryptResult.resultCode == StsCodeTable.rtnCode_success && TextUtils.isEmpty(decryptResult.decryptData)) {
                        decryptResult.resultCode = StsCodeTable.rtnCode_service_data_empty;
                        decryptResult.resultMsg = StsCodeTable.rtnMsg_service_data_empty;
                    } else if (decryptResult.resultCode == 323 || decryptResult.resultCode == 392 || decryptResult.resultCode == 451) {
                        StsCacheUtil.clearCache(context);
                        decryptResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        decryptResult.resultMsg = "证书异常，已重置，请重新申请证书";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());

                    decryptResult.resultCode = StsCodeTable.rtnCode_service;
                    decryptResult.resultMsg = StsCodeTable.rtnMsg_service;
                }

                result.certDecryptCallBack(decryptResult);
            }

            @Override
            public void onFailure(String error) {
                // The three-argument constructor sets decryptData to "", the same value a missing
                // decData gives on the response path.
                CertDecryptResult decryptResult = new CertDecryptResult(StsCodeTable.rtnCode_network, error, "");
                result.certDecryptCallBack(decryptResult);
            }
        });
    }

    /**
     * Same parsing and caching as certApply, against the download endpoint. uniqueId, signCert,
     * signCertInfo and signPrivateKey must all be non-empty before the seven cache setters run.
     */
    public static void downlaodCert(final Context context, HashMap<String, String> postMap, final StsNetResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlDownloadCert(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    String msg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    // Non-success codes, 323/392/451 included, skip the cache entirely and reach
                    // onNetworkFailure raw.
                    if (code == StsCodeTable.rtnCode_success) {
                        String uniqueId = object.has("uniqueId") ? object.getString("uniqueId") : "";
                        String encCert = object.has("encCert") ? object.getString("encCert") : "";
                        String encCertInfo = object.has("encCertInfo") ? object.getString("encCertInfo") : "";
                        String encPrivateKey = object.has("encPrivateKey") ? object.getString("encPrivateKey") : "";
                        String signCert = object.has("signCert") ? object.getString("signCert") : "";
                        String signCertInfo = object.has("signCertInfo") ? object.getString("signCertInfo") : "";
                        String signPrivateKey = object.has("signPrivateKey") ? object.getString("signPrivateKey") : "";
                        StsNetRequest.logI("uniqueId = " + uniqueId);
                        StsNetRequest.logI("encCert = " + encCert);
                        StsNetRequest.logI("encCertInfo = " + encCertInfo);
                        StsNetRequest.logI("encPrivateKey = " + (TextUtils.isEmpty(encPrivateKey) ? "" : "******"));
                        StsNetRequest.logI("signCert = " + signCert);
                        StsNetRequest.logI("signCertInfo = " + signCertInfo);
                        StsNetRequest.logI("signPrivateKey = " + (TextUtils.isEmpty(signPrivateKey) ? "" : "******"));
                        // Example: a success reply with every field except uniqueId reports
                        // rtnCode_service_data_empty and writes nothing, even though the
                        // certificates themselves arrived.
                        if (StsNetRequest.isEmpty(uniqueId, signCert, signCertInfo, signPrivateKey)) {
                            result.onNetworkFailure(StsCodeTable.rtnCode_service_data_empty, StsCodeTable.rtnMsg_service_data_empty);
                        } else {
                            // The encryption values are written even when empty, in the same order
                            // as certApply, and success is signalled only after the last setter.
                            StsCacheUtil.setEncCert(context, encCert);
                            StsCacheUtil.setEncCertInfo(context, encCertInfo);
                            StsCacheUtil.setEncPrivateKey(context, encPrivateKey);
                            StsCacheUtil.setUniqueId(context, uniqueId);
                            StsCacheUtil.setSignCert(context, signCert);
                            StsCacheUtil.setSignCertInfo(context, signCertInfo);
                            StsCacheUtil.setSignPrivateKey(context, signPrivateKey);
                            result.onNetworkSuccess(code, msg);
                        }
                    } else {
                        result.onNetworkFailure(code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());
                    result.onNetworkFailure(StsCodeTable.rtnCode_service, StsCodeTable.rtnMsg_service);
                }
            }

            @Override
            public void onFailure(String error) {
                result.onNetworkFailure(StsCodeTable.rtnCode_network, error);
            }
        });
    }

    /**
     * Fetches the stored signature image and decodes it from Base64 into bytes for the callback.
     * Only the success code reads the "data" object.
     */
    public static void downloadSignImg(final Context context, HashMap<String, String> postMap, final OnSignImgResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlDownloadSignImg(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                SignImgResult signImgResult = new SignImgResult();

                try {
                    JSONObject object = new JSONObject(response);
                    signImgResult.resultCode = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    signImgResult.resultMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;

                    if (signImgResult.resultCode == StsCodeTable.rtnCode_success) {
                        // getJSONObject throws when "data" is absent or not an object, so a
                        // success reply without it ends as rtnCode_service through the catch.
                        JSONObject dataObject = object.getJSONObject("data");
                        String imgStr = dataObject.has("data_base64") ? dataObject.getString("data_base64") : "";
                        // NO_WRAP matches a single-line encoding. A missing data_base64 becomes ""
                        // and decodes to a zero-length array rather than data_empty, so the
                        // callback can report success with an empty image.
                        signImgResult.signImg = Base64.decode(imgStr, Base64.NO_WRAP);
                    } else if (signImgResult.resultCode == 323 || signImgResult.resultCode == 392 || signImgResult.resultCode == 451) {
                        // A reset code leaves signImg unset and clears the cache before the code
                        // is rewritten.
                        StsCacheUtil.clearCache(context);
                        signImgResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        signImgResult.resultMsg = "证书异常，已重置，请重新申请证书";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());

                    signImgResult.resultCode = StsCodeTable.rtnCode_service;
                    signImgResult.resultMsg = StsCodeTable.rtnMsg_service;
                }

                result.getSignImgCallBack(signImgResult);
            }

            @Override
            public void onFailure(String error) {
                // signImg is left at SignImgResult's default on network failure.
                SignImgResult signImgResult = new SignImgResult();
                signImgResult.resultCode = StsCodeTable.rtnCode_network;
                signImgResult.resultMsg = error;

                result.getSignImgCallBack(signImgResult);
            }
        });
    }

    /**
     * Mirror of decrypt for encryption: the reply's encData becomes encryptData, and a success
     * reply with empty data is downgraded to rtnCode_service_data_empty.
     */
    public static void encrypt(final Context context, HashMap<String, String> postMap, final OnCertEncryptResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlCertEncrypt(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                CertEncryptResult encryptResult = new CertEncryptResult();

                try {
                    JSONObject object = new JSONObject(response);
                    encryptResult.resultCode = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    encryptResult.resultMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    encryptResult.encryptData = object.has("encData") ? object.getString("encData") : "";

                    // Both conditions are needed. A non-empty encData with a failure code is
                    // passed on, and any reset code below replaces only code and message.
                    if (encryptResult.resultCode == StsCodeTable.rtnCode_success && TextUtils.isEmpty(encryptResult.encryptData)) {
                        encryptResult.resultCode = StsCodeTable.rtnCode_service_data_empty;
                        encryptResult.resultMsg = StsCodeTable.rtnMsg_service_data_empty;
                    } else if (encryptResult.resultCode == 323 || encryptResult.resultCode == 392 || encryptResult.resultCode == 451) {
                        StsCacheUtil.clearCache(context);
                        encryptResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        encryptResult.resultMsg = "证书异常，已重置，请重新申请证书";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());

                    encryptResult.resultCode = StsCodeTable.rtnCode_service;
                    encryptResult.resultMsg = StsCodeTable.rtnMsg_service;
                }

                result.certEncryptCallBack(encryptResult);

            }

            @Override
            public void onFailure(String error) {
                // encryptData is set to "" so it matches the missing-field value from the response
                // path.
                CertEncryptResult encryptResult = new CertEncryptResult(StsCodeTable.rtnCode_network, error, "");
                result.certEncryptCallBack(encryptResult);
            }
        });
    }

    /**
     * Same relay as bankAuth for the face endpoint. Nothing is cached, and 323/392/451 reach the
     * listener as raw codes.
     */
    public static void faceAuth(final Context context, HashMap<String, String> postMap, final StsAuthListener result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlFace(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    String desc = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    String mark = object.has("uniqueMark") ? object.getString("uniqueMark") : "";
                    result.onAuthResult(code, desc, mark);
                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());
                    result.onAuthResult(StsCodeTable.rtnCode_service, StsCodeTable.rtnMsg_service, "");
                }
            }

            @Override
            public void onFailure(String error) {
                result.onAuthResult(StsCodeTable.rtnCode_network, error, "");
            }
        });
    }

    /**
     * Prefers fresh certificates from the server but answers from StsCacheUtil.getLocalCert on
     * each softer failure: empty signing data, a non-success code outside 323/392/451, a parse
     * error or a network failure. certType chooses which cached info goes with a fresh result.
     */
    public static void getCert(final Context context, HashMap<String, String> postMap, final int certType, final OnGetCertResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlGetCert(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    // rtnMsg is never read. A fresh result carries StsCodeTable's own success
                    // message instead.
                    int code = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    if (code == StsCodeTable.rtnCode_success) {
                        // Fields are read only on success. The encryption pair is optional and the
                        // signing pair required.
                        String signCert = object.has("signCert") ? object.getString("signCert") : "";
                        String encCert = object.has("encCert") ? object.getString("encCert") : "";
                        String signCertInfo = object.has("signCertInfo") ? object.getString("signCertInfo") : "";
                        String encCertInfo = object.has("encCertInfo") ? object.getString("encCertInfo") : "";

                        if (StsNetRequest.isEmpty(signCert, signCertInfo)) {
                            //返回空数据，取缓存值
                            result.getCertCallBack(StsCacheUtil.getLocalCert(context, certType));
                        } else {
                            // The new values are cached before the result is built, and the info
                            // is then read back through StsCacheUtil. stsCertInfo is therefore
                            // whatever the cache returns for the just-written info, not the raw
                            // reply string.
                            StsCacheUtil.setEncCert(context, encCert);
                            StsCacheUtil.setEncCertInfo(context, encCertInfo);
                            StsCacheUtil.setSignCert(context, signCert);
                            StsCacheUtil.setSignCertInfo(context, signCertInfo);
                            GetCertResult getCertResult = new GetCertResult();
                            getCertResult.resultCode = StsCodeTable.rtnCode_success;
                            getCertResult.resultMsg = StsCodeTable.rtnMsg_success;
                            // enCert and signCert are both filled whatever certType is; only the
                            // info below depends on it.
                            getCertResult.enCert = encCert;
                            getCertResult.signCert = signCert;

                            // Any certType other than CERT_TYPE_SIGNCERT gets the encryption
                            // certificate's info.
                            if (certType == STShield.CERT_TYPE_SIGNCERT) {
                                getCertResult.stsCertInfo = StsCacheUtil.getSignCertInfo(context);
                            } else {
                                getCertResult.stsCertInfo = StsCacheUtil.getEncCertInfo(context);
                            }

                            result.getCertCallBack(getCertResult);
                        }
                    } else if (code == 323 || code == 392 || code == 451) {
                        StsCacheUtil.clearCache(context);
                        GetCertResult getCertResult = new GetCertResult();
                        getCertResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        getCertResult.resultMsg = "证书异常，已重置，请重新申请证书";
                        result.getCertCallBack(getCertResult);
                    } else {
                        //其他不是1的情况，取缓存值
                        result.getCertCallBack(StsCacheUtil.getLocalCert(context, certType));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());
                    //解析失败，取缓存值
                    result.getCertCallBack(StsCacheUtil.getLocalCert(context, certType));
                }
            }

            // The client's error text is dropped, so callers see whatever code and message
            // getLocalCert puts in its result.
            @Override
            public void onFailure(String error) {
                //请求失败，取缓存值
                result.getCertCallBack(StsCacheUtil.getLocalCert(context, certType));
            }
        });
    }

    /**
     * Turns the deptList array into StsDepartment entries. A success reply without a non-empty
     * list counts as a service error.
     */
    public static void getDepartmentNo(final Context context, HashMap<String, String> postMap, final OnGetDepartmentNoResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlGetDepartmentNo(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    // The message is kept so a non-success reply can pass it through raw below.
                    String msg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    if (code == StsCodeTable.rtnCode_success) {
                        // array stays null when deptList is missing. A deptList that is not an
                        // array makes getJSONArray throw into the catch.
                        JSONArray array = null;
                        if (object.has("deptList")) {
                            array = object.getJSONArray("deptList");
                        }

                        // A missing list and an empty list both end as rtnCode_service with its
                        // message, not as data_empty.
                        if (array != null && array.length() > 0) {
                            // The result starts with the server's success code and message, and
                            // the list is filled in reply order.
                            GetDepartmentNoResult getDepartmentNoResult = new GetDepartmentNoResult(code, msg);
                            getDepartmentNoResult.departmentList = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                // getJSONObject throws on a non-object element, dropping the
                                // partly built list. Example:
                                // [{"deptName":"A","deptNo":"01"},{"deptNo":"02"}] yields
                                // StsDepartment("01","A") then StsDepartment("02",""); the
                                // constructor takes the number first.
                                JSONObject departmentObject = array.getJSONObject(i);
                                String departmentName = departmentObject.has("deptName") ? departmentObject.getString("deptName") : "";
                                String departmentNo = departmentObject.has("deptNo") ? departmentObject.getString("deptNo") : "";
                                getDepartmentNoResult.departmentList.add(new StsDepartment(departmentNo, departmentName));
                            }

                            result.getDepartmentNoCallBack(getDepartmentNoResult);
                        } else {
                            result.getDepartmentNoCallBack(new GetDepartmentNoResult(StsCodeTable.rtnCode_service, StsCodeTable.rtnMsg_service));
                        }
                    } else {
                        // Non-success codes pass through raw. This handler has no reset-code
                        // handling.
                        result.getDepartmentNoCallBack(new GetDepartmentNoResult(code, msg));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());
                    result.getDepartmentNoCallBack(new GetDepartmentNoResult(StsCodeTable.rtnCode_service, StsCodeTable.rtnMsg_service));
                }
            }

            @Override
            public void onFailure(String error) {
                result.getDepartmentNoCallBack(new GetDepartmentNoResult(StsCodeTable.rtnCode_network, error));
            }
        });
    }

    /**
     * Returns the "data" string as qrCode on success. Unlike encrypt and decrypt there is no empty
     * check, so a success with an empty qrCode is possible.
     */
    public static void getQRcode(final Context context, HashMap<String, String> postMap, final OnGetQRcodeResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlGetQRcode(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                GetQRcodeResult qRcodeResult = new GetQRcodeResult();

                try {
                    JSONObject object = new JSONObject(response);
                    qRcodeResult.resultCode = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    qRcodeResult.resultMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;

                    if (qRcodeResult.resultCode == StsCodeTable.rtnCode_success) {
                        // qrCode is set only on success. Failure and reset results keep
                        // GetQRcodeResult's default.
                        qRcodeResult.qrCode = object.has("data") ? object.getString("data") : "";
                    } else if (qRcodeResult.resultCode == 323 || qRcodeResult.resultCode == 392 || qRcodeResult.resultCode == 451) {
                        StsCacheUtil.clearCache(context);
                        qRcodeResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        qRcodeResult.resultMsg = "证书异常，已重置，请重新申请证书";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());

                    qRcodeResult.resultCode = StsCodeTable.rtnCode_service;
                    qRcodeResult.resultMsg = StsCodeTable.rtnMsg_service;
                }

                result.getQRcodeCallBack(qRcodeResult);
            }

            @Override
            public void onFailure(String error) {
                GetQRcodeResult qRcodeResult = new GetQRcodeResult();
                qRcodeResult.resultCode = StsCodeTable.rtnCode_network;
                qRcodeResult.resultMsg = error;

                result.getQRcodeCallBack(qRcodeResult);
            }
        });
    }

    /**
     * Returns true as soon as one argument is null or zero-length according to TextUtils.isEmpty,
     * and false when given no arguments. Whitespace counts as content. Example: isEmpty("id", "",
     * null) stops at the second value and returns true, while isEmpty("id", "cert") returns false.
     */
    public static boolean isEmpty(String... params) {
        boolean result = false;
        for (String param: params) {
            if (TextUtils.isEmpty(param)) {
                result = true;
                // Later arguments are not examined once one empty value is found.
                break;
            }
        }
        return result;
    }

    /**
     * Pass-through to StsLogUtil so every handler logs parse errors with its Context.
     */
    public static void logE(Context context, String message) {
        StsLogUtil.logE(context, message);
    }

    /**
     * Used for field dumps of replies. Values are logged as given, so callers mask private keys
     * before calling.
     */
    public static void logI(String message) {
        StsLogUtil.logI(message);
    }

    /**
     * Handles the postpone reply. On success it needs uniqueId, signCert and signCertInfo and
     * refreshes those plus the encryption certificate and info. No private key is read, so cached
     * keys stay as they were. Unlike certApply, the outcome goes out as one CommonResult, with
     * data_empty written into it instead of a separate failure call.
     */
    public static void postponeCert(final Context context, HashMap<String, String> postMap, final OnPostponeCertResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlCertPostpone(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                CommonResult commonResult = new CommonResult();

                try {
                    JSONObject object = new JSONObject(response);
                    commonResult.resultCode = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    commonResult.resultMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;

                    // Only the success code reads certificate fields. Any other code except the
                    // reset trio passes through unchanged.
                    if (commonResult.resultCode == StsCodeTable.rtnCode_success) {
                        String uniqueId = object.has("uniqueId") ? object.getString("uniqueId") : "";
                        String encCert = object.has("encCert") ? object.getString("encCert") : "";
                        String encCertInfo = object.has("encCertInfo") ? object.getString("encCertInfo") : "";
                        String signCert = object.has("signCert") ? object.getString("signCert") : "";
                        String signCertInfo = object.has("signCertInfo") ? object.getString("signCertInfo") : "";

                        StsNetRequest.logI("uniqueId = " + uniqueId);
                        StsNetRequest.logI("encCert = " + encCert);
                        StsNetRequest.logI("encCertInfo = " + encCertInfo);
                        StsNetRequest.logI("signCert = " + signCert);
                        StsNetRequest.logI("signCertInfo = " + signCertInfo);

                        // Example: a success reply with signCertInfo missing sets resultCode to
                        // rtnCode_service_data_empty and skips all five setters.
                        if (StsNetRequest.isEmpty(uniqueId, signCert, signCertInfo)) {
                            commonResult.resultCode = StsCodeTable.rtnCode_service_data_empty;
                            commonResult.resultMsg = StsCodeTable.rtnMsg_service_data_empty;
                        } else {
                            // The encryption values are written even when empty. The server's
                            // success code and message stay in the result.
                            StsCacheUtil.setEncCert(context, encCert);
                            StsCacheUtil.setEncCertInfo(context, encCertInfo);
                            StsCacheUtil.setUniqueId(context, uniqueId);
                            StsCacheUtil.setSignCert(context, signCert);
                            StsCacheUtil.setSignCertInfo(context, signCertInfo);
                        }
                    } else if (commonResult.resultCode == 323 || commonResult.resultCode == 392 || commonResult.resultCode == 451) {
                        StsCacheUtil.clearCache(context);
                        commonResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        commonResult.resultMsg = "证书异常，已重置，请重新申请证书";
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());

                    commonResult.resultCode = StsCodeTable.rtnCode_service;
                    commonResult.resultMsg = StsCodeTable.rtnMsg_service;
                }

                // A single callback covers success, data_empty, reset and parse-error outcomes.
                result.postponeCertCallBack(commonResult);
            }

            @Override
            public void onFailure(String error) {
                CommonResult commonResult = new CommonResult(StsCodeTable.rtnCode_network, error);
                result.postponeCertCallBack(commonResult);
            }
        });
    }

    /**
     * Fetches the server's configuration values and hands them to onPreprocessSuccess as a
     * 16-entry string map, with eleven of the data fields required to be non-empty.
     */
    public static void preprocess(final Context context, HashMap<String, String> postMap, final StsPreprocessListener result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlPreprocess(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    String msg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    // Non-success codes skip all parsing and go to onPreprocessFailure with the
                    // server's code and message.
                    if (code == StsCodeTable.rtnCode_success) {
                        // black, white and popup default to the string "false" and popupMsg to "",
                        // so they are optional and the map always holds them on success.
                        String black = object.has("black") ? object.getString("black") : "false";
                        String white = object.has("white") ? object.getString("white") : "false";
                        String popup = object.has("popup") ? object.getString("popup") : "false";
                        String popupMsg = object.has("popupMsg") ? object.getString("popupMsg") : "";
                        // getJSONObject throws when "data" is missing or not an object, so such a
                        // reply ends in the catch as rtnCode_service.
                        JSONObject jsonObject = object.getJSONObject("data");
                        if (jsonObject != null) {
                            String auci = jsonObject.has("auci") ? jsonObject.getString("auci") : "";
                            String aeci = jsonObject.has("aeci") ? jsonObject.getString("aeci") : "";
                            String avci = jsonObject.has("avci") ? jsonObject.getString("avci") : "";
                            String spi = jsonObject.has("spi") ? jsonObject.getString("spi") : "";
                            String vps = jsonObject.has("vps") ? jsonObject.getString("vps") : "";
                            String vpd = jsonObject.has("vpd") ? jsonObject.getString("vpd") : "";
                            String vpl = jsonObject.has("vpl") ? jsonObject.getString("vpl") : "";
                            String kii = jsonObject.has("kii") ? jsonObject.getString("kii") : "";
                            String kiu = jsonObject.has("kiu") ? jsonObject.getString("kiu") : "";
                            String kit = jsonObject.has("kit") ? jsonObject.getString("kit") : "";
                            String ksit = jsonObject.has("ksit") ? jsonObject.getString("ksit") : "";
                            String at = jsonObject.has("at") ? jsonObject.getString("at") : "";
                            // Every value is logged before validation, so a rejected reply still
                            // shows which field was empty.
                            StsNetRequest.logI("黑名单 = " + black);
                            StsNetRequest.logI("白名单 = " + white);
                            StsNetRequest.logI("注销已有证书提示 = " + popup);
                            StsNetRequest.logI("注销已有证书提示信息 = " + popupMsg);
                            StsNetRequest.logI("申请个人证书接口等级 = " + auci);
                            StsNetRequest.logI("申请企业证书接口等级 = " + aeci);
                            StsNetRequest.logI("申请虚拟人证书接口等级 = " + avci);
                            StsNetRequest.logI("设置密码接口 = " + spi);
                            StsNetRequest.logI("签名验证密码 = " + vps);
                            StsNetRequest.logI("解密验证密码 = " + vpd);
                            StsNetRequest.logI("登录验证密码 = " + vpl);
                            StsNetRequest.logI("密钥失效接口 = " + kii);
                            StsNetRequest.logI("失效计时单位 = " + kiu);
                            StsNetRequest.logI("失效时间 = " + kit);
                            StsNetRequest.logI("服务器密钥剩余失效时间 = " + ksit);
                            StsNetRequest.logI("可以支持的用户实名认证的认证类型 = " + at);
                            // at is logged and returned but not required. An empty value in any of
                            // the other eleven data keys gives rtnCode_service_data_empty and no
                            // map.
                            if (StsNetRequest.isEmpty(auci, aeci, avci, spi, vps, vpd, vpl, kii, kiu, kit, ksit)) {
                                result.onPreprocessFailure(StsCodeTable.rtnCode_service_data_empty, StsCodeTable.rtnMsg_service_data_empty);
                            } else {
                                // Map keys reuse the reply's key names, so callers look up a value
                                // by the same name, for example resultMap.get("kit").
                                HashMap<String, String> resultMap = new HashMap<>();
                                resultMap.put("black", black);
                                resultMap.put("white", white);
                                resultMap.put("popup", popup);
                                resultMap.put("popupMsg", popupMsg);
                                resultMap.put("auci", auci);
                                resultMap.put("aeci", aeci);
                                resultMap.put("avci", avci);
                                resultMap.put("spi", spi);
                                resultMap.put("vps", vps);
                                resultMap.put("vpd", vpd);
                                resultMap.put("vpl", vpl);
                                resultMap.put("kii", kii);
                                resultMap.put("kiu", kiu);
                                resultMap.put("kit", kit);
                                resultMap.put("ksit", ksit);
                                resultMap.put("at", at);

                                result.onPreprocessSuccess(resultMap);
                            }
                        } else {
                            result.onPreprocessFailure(StsCodeTable.rtnCode_service_data_empty, StsCodeTable.rtnMsg_service_data_empty);
                        }
                    } else {
                        result.onPreprocessFailure(code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());
                    result.onPreprocessFailure(StsCodeTable.rtnCode_service, StsCodeTable.rtnMsg_service);
                }
            }

            @Override
            public void onFailure(String error) {
                result.onPreprocessFailure(StsCodeTable.rtnCode_network, error);
            }
        });
    }

    /**
     * Submits a reset request and records its review state in the cache based on the reply's
     * status string.
     */
    public static void resetApply(final Context context, HashMap<String, String> postMap, final StsNetResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlResetApply(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    String msg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    if (code == StsCodeTable.rtnCode_success) {
                        // A missing status defaults to "100", so a bare success reply is recorded
                        // as reviewed and reported as success.
                        String status = object.has("status") ? object.getString("status") : "100";

                        if ("100".equals(status)) {
                            StsCacheUtil.setResetApplyStatus(context, StsConTable.reset_pin_status_reviewed);
                            result.onNetworkSuccess(code, msg);
                        } else if ("101".equals(status)) {
                            // Statuses 101 and 102 both need a non-empty uniqueReset, which is
                            // stored along with the new state. Without it, data_empty is reported
                            // and neither value is written.
                            String uniqueReset = object.has("uniqueReset") ? object.getString("uniqueReset") : "";

                            if (!TextUtils.isEmpty(uniqueReset)) {
                                StsCacheUtil.setUniqueReset(context, uniqueReset);
                                StsCacheUtil.setResetApplyStatus(context, StsConTable.reset_pin_status_reviewing);
                                result.onNetworkSuccess(code, msg);
                            } else {
                                result.onNetworkFailure(StsCodeTable.rtnCode_service_data_empty, StsCodeTable.rtnMsg_service_data_empty);
                            }
                        } else if ("102".equals(status)) {
                            // 102 differs from 101 only in the state recorded:
                            // reset_pin_status_valid_code instead of reviewing.
                            String uniqueReset = object.has("uniqueReset") ? object.getString("uniqueReset") : "";

                            if (!TextUtils.isEmpty(uniqueReset)) {
                                StsCacheUtil.setUniqueReset(context, uniqueReset);
                                StsCacheUtil.setResetApplyStatus(context, StsConTable.reset_pin_status_valid_code);
                                result.onNetworkSuccess(code, msg);
                            } else {
                                result.onNetworkFailure(StsCodeTable.rtnCode_service_data_empty, StsCodeTable.rtnMsg_service_data_empty);
                            }
                        }
                    } else {
                        // Server failure codes pass through raw and leave the stored reset state
                        // untouched.
                        result.onNetworkFailure(code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());
                    result.onNetworkFailure(StsCodeTable.rtnCode_service, StsCodeTable.rtnMsg_service);
                }
            }

            @Override
            public void onFailure(String error) {
                result.onNetworkFailure(StsCodeTable.rtnCode_network, error);
            }
        });
    }

    /**
     * Polls the review outcome and maps its status into the cached reset state. Only 102 is
     * reported as success.
     */
    public static void resetApplyRefresh(final Context context, HashMap<String, String> postMap, final StsNetResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlResetApplyResult(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    String msg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    if (code == StsCodeTable.rtnCode_success) {
                        // A missing status defaults to "102", which takes the approved path:
                        // uniqueReset is blanked and the state set to reviewed.
                        String status = object.has("status") ? object.getString("status") : "102";

                        if ("101".equals(status)) {
                            StsCacheUtil.setResetApplyStatus(context, StsConTable.reset_pin_status_reviewing);
                            // A pending review is reported through onNetworkFailure with the
                            // server's success code and a fixed wait message, so callers have to
                            // tell pending from done by which callback fires, not by the code.
                            result.onNetworkFailure(code, "正在审核，请等待");
                        } else if ("102".equals(status)) {
                            // uniqueReset is stored as an empty string before the state changes to
                            // reviewed.
                            StsCacheUtil.setUniqueReset(context, "");
                            StsCacheUtil.setResetApplyStatus(context, StsConTable.reset_pin_status_reviewed);
                            result.onNetworkSuccess(code, msg);
                        } else if ("103".equals(status)) {
                            // Rejection (103) sets the state to not_apply, leaves uniqueReset as
                            // stored, and reports a fixed rejection message with the server's
                            // success code.
                            StsCacheUtil.setResetApplyStatus(context, StsConTable.reset_pin_status_not_apply);
                            result.onNetworkFailure(code, "审核被拒绝，请重新提交或联系工作人员");
                        }
                    } else {
                        result.onNetworkFailure(code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());
                    result.onNetworkFailure(StsCodeTable.rtnCode_service, StsCodeTable.rtnMsg_service);
                }
            }

            @Override
            public void onFailure(String error) {
                result.onNetworkFailure(StsCodeTable.rtnCode_network, error);
            }
        });
    }

    /**
     * Same status mapping as resetApplyRefresh, against the valid-code URL, except that a pending
     * 101 records reset_pin_status_valid_code instead of reviewing.
     */
    public static void resetApplyValidCode(final Context context, HashMap<String, String> postMap, final StsNetResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlResetApplyValidCode(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    String msg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    if (code == StsCodeTable.rtnCode_success) {
                        // As in the refresh call, a missing status counts as approval.
                        String status = object.has("status") ? object.getString("status") : "102";

                        if ("101".equals(status)) {
                            StsCacheUtil.setResetApplyStatus(context, StsConTable.reset_pin_status_valid_code);
                            result.onNetworkFailure(code, "正在审核，请等待");
                        } else if ("102".equals(status)) {
                            // Approval blanks uniqueReset before marking the state reviewed,
                            // matching the refresh path.
                            StsCacheUtil.setUniqueReset(context, "");
                            StsCacheUtil.setResetApplyStatus(context, StsConTable.reset_pin_status_reviewed);
                            result.onNetworkSuccess(code, msg);
                        } else if ("103".equals(status)) {
                            // Rejection returns the state to not_apply with the fixed rejection
                            // message, exactly as the refresh call does.
                            StsCacheUtil.setResetApplyStatus(context, StsConTable.reset_pin_status_not_apply);
                            result.onNetworkFailure(code, "审核被拒绝，请重新提交或联系工作人员");
                        }
                    } else {
                        result.onNetworkFailure(code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());
                    result.onNetworkFailure(StsCodeTable.rtnCode_service, StsCodeTable.rtnMsg_service);
                }
            }

            @Override
            public void onFailure(String error) {
                result.onNetworkFailure(StsCodeTable.rtnCode_network, error);
            }
        });
    }

    /**
     * The URL comes from the caller, not StsNetworkTable: the scanned code's address, which STShield
     * takes only under the base URL. Apart from the reset codes, the server's code and message are
     * passed through unchanged.
     */
    public static void scanLogin(final Context context, HashMap<String, String> postMap, String url, final OnScanLoginResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, url, new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                CommonResult commonResult = new CommonResult();

                try {
                    JSONObject object = new JSONObject(response);
                    commonResult.resultCode = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    commonResult.resultMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;

                    // The reset codes are checked whatever the server's code, and a success reply
                    // never touches the cache.
                    if (commonResult.resultCode == 323 || commonResult.resultCode == 392 || commonResult.resultCode == 451) {
                        StsCacheUtil.clearCache(context);
                        commonResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        commonResult.resultMsg = "证书异常，已重置，请重新申请证书";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());

                    // A parse failure still produces one callback, with the generic service code.
                    commonResult.resultCode = StsCodeTable.rtnCode_service;
                    commonResult.resultMsg = StsCodeTable.rtnMsg_service;
                }

                result.scanLoginCallBack(commonResult);
            }

            @Override
            public void onFailure(String error) {
                // Filled field by field, which gives the same code and message the two-argument
                // constructor sets elsewhere.
                CommonResult commonResult = new CommonResult();
                commonResult.resultCode = StsCodeTable.rtnCode_network;
                commonResult.resultMsg = error;
                result.scanLoginCallBack(commonResult);
            }
        });
    }

    /**
     * Same handling as scanLogin: posts to the URL the caller passes, remaps only 323/392/451 to
     * cert_not_exist after clearing the cache, and forwards every other code and message
     * unchanged.
     */
    public static void scanSign(final Context context, HashMap<String, String> postMap, String url, final OnScanSignResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, url, new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                CommonResult commonResult = new CommonResult();

                try {
                    JSONObject object = new JSONObject(response);
                    commonResult.resultCode = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    commonResult.resultMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;

                    if (commonResult.resultCode == 323 || commonResult.resultCode == 392 || commonResult.resultCode == 451) {
                        StsCacheUtil.clearCache(context);
                        commonResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        commonResult.resultMsg = "证书异常，已重置，请重新申请证书";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());

                    commonResult.resultCode = StsCodeTable.rtnCode_service;
                    commonResult.resultMsg = StsCodeTable.rtnMsg_service;
                }

                result.scanSignCallBack(commonResult);
            }

            @Override
            public void onFailure(String error) {
                CommonResult commonResult = new CommonResult();
                commonResult.resultCode = StsCodeTable.rtnCode_network;
                commonResult.resultMsg = error;
                result.scanSignCallBack(commonResult);
            }
        });
    }

    /**
     * Posts to the PK cache endpoint and returns the reply's token alongside code and message.
     */
    public static void setPKCacheTime(final Context context, HashMap<String, String> postMap, final OnPKCacheTimeResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlPkCache(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                PKCacheResult pkCacheResult = new PKCacheResult();

                try {
                    JSONObject object = new JSONObject(response);
                    pkCacheResult.resultCode = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    pkCacheResult.resultMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    // A missing token gives "". No empty check applies, so success can carry an
                    // empty token.
                    pkCacheResult.token = object.has("token") ? object.getString("token") : "";

                    // Reset codes rewrite code and message but keep any token read above.
                    if (pkCacheResult.resultCode == 323 || pkCacheResult.resultCode == 392 || pkCacheResult.resultCode == 451) {
                        StsCacheUtil.clearCache(context);
                        pkCacheResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        pkCacheResult.resultMsg = "证书异常，已重置，请重新申请证书";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());

                    pkCacheResult.resultCode = StsCodeTable.rtnCode_service;
                    pkCacheResult.resultMsg = StsCodeTable.rtnMsg_service;
                }

                // Runs after every server reply, reset and parse-error cases included, but not on
                // connect failure, so the hint flag stays as it was when onFailure fires.
                StsCacheUtil.setPKCacheDialogHintFlag(context, false);
                result.setPKCacheTimeCallBack(pkCacheResult);
            }

            @Override
            public void onFailure(String error) {
                // Uses the two-argument constructor, so token keeps PKCacheResult's default and
                // the hint flag is not changed.
                result.setPKCacheTimeCallBack(new PKCacheResult(StsCodeTable.rtnCode_network, error));
            }
        });
    }

    /**
     * Same parsing as certLogin against the signing endpoint: signData, signCert and token2 fill
     * the result, and a success reply becomes data_empty only when both signData and signCert are
     * empty.
     */
    public static void sign(final Context context, HashMap<String, String> postMap, final OnCertSignResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlCertSign(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                CertSignResult signResult = new CertSignResult();

                try {
                    JSONObject object = new JSONObject(response);
                    signResult.resultCode = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    signResult.resultMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    signResult.signData = object.has("signData") ? object.getString("signData") : "";
                    signResult.signCert = object.has("signCert") ? object.getString("signCert") : "";
                    signResult.token = object.has("token2") ? object.getString("token2") : "";

                    // Example: a success reply with signCert but an empty signData stays a
                    // success, and the caller gets an empty signData.
                    if (signResult.resultCode == StsCodeTable.rtnCode_success && TextUtils.isEmpty(signResult.signData) && TextUtils.isEmpty(signResult.signCert)) {
                        signResult.resultCode = StsCodeTable.rtnCode_service_data_empty;
                        signResult.resultMsg = StsCodeTable.rtnMsg_service_data_empty;
                    } else if (signResult.resultCode == 323 || signResult.resultCode == 392 || signResult.resultCode == 451) {
                        // The whole cache is cleared before the code is rewritten, so a later
                        // getCert can find no local certificate.
                        StsCacheUtil.clearCache(context);
                        signResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        signResult.resultMsg = "证书异常，已重置，请重新申请证书";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());

                    signResult.resultCode = StsCodeTable.rtnCode_service;
                    signResult.resultMsg = StsCodeTable.rtnMsg_service;
                }

                result.certSignCallBack(signResult);
            }

            @Override
            public void onFailure(String error) {
                // Network failures carry only code and message. Data fields keep CertSignResult's
                // defaults.
                CertSignResult signResult = new CertSignResult(StsCodeTable.rtnCode_network, error);
                result.certSignCallBack(signResult);
            }
        });
    }

    /**
     * Handles the reply exactly like certApply and downlaodCert: a success reply must bring a full
     * new certificate set, which replaces the cached one, both private keys included, only after
     * the four required fields pass.
     */
    public static void untiePhone(final Context context, HashMap<String, String> postMap, final StsNetResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlUntiePhone(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    String msg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;
                    if (code == StsCodeTable.rtnCode_success) {
                        String uniqueId = object.has("uniqueId") ? object.getString("uniqueId") : "";
                        String encCert = object.has("encCert") ? object.getString("encCert") : "";
                        String encCertInfo = object.has("encCertInfo") ? object.getString("encCertInfo") : "";
                        String encPrivateKey = object.has("encPrivateKey") ? object.getString("encPrivateKey") : "";
                        String signCert = object.has("signCert") ? object.getString("signCert") : "";
                        String signCertInfo = object.has("signCertInfo") ? object.getString("signCertInfo") : "";
                        String signPrivateKey = object.has("signPrivateKey") ? object.getString("signPrivateKey") : "";
                        StsNetRequest.logI("uniqueId = " + uniqueId);
                        StsNetRequest.logI("encCert = " + encCert);
                        StsNetRequest.logI("encCertInfo = " + encCertInfo);
                        StsNetRequest.logI("encPrivateKey = " + (TextUtils.isEmpty(encPrivateKey) ? "" : "******"));
                        StsNetRequest.logI("signCert = " + signCert);
                        StsNetRequest.logI("signCertInfo = " + signCertInfo);
                        StsNetRequest.logI("signPrivateKey = " + (TextUtils.isEmpty(signPrivateKey) ? "" : "******"));
                        // Example: a success reply whose signPrivateKey is "" reports data_empty
                        // and leaves the cached set, keys included, untouched.
                        if (StsNetRequest.isEmpty(uniqueId, signCert, signCertInfo, signPrivateKey)) {
                            result.onNetworkFailure(StsCodeTable.rtnCode_service_data_empty, StsCodeTable.rtnMsg_service_data_empty);
                        } else {
                            StsCacheUtil.setEncCert(context, encCert);
                            StsCacheUtil.setEncCertInfo(context, encCertInfo);
                            StsCacheUtil.setEncPrivateKey(context, encPrivateKey);
                            StsCacheUtil.setUniqueId(context, uniqueId);
                            StsCacheUtil.setSignCert(context, signCert);
                            StsCacheUtil.setSignCertInfo(context, signCertInfo);
                            StsCacheUtil.setSignPrivateKey(context, signPrivateKey);
                            result.onNetworkSuccess(code, msg);
                        }
                    } else {
                        // Failure codes go out raw, and 323/392/451 are not remapped here.
                        result.onNetworkFailure(code, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());
                    result.onNetworkFailure(StsCodeTable.rtnCode_service, StsCodeTable.rtnMsg_service);
                }
            }

            @Override
            public void onFailure(String error) {
                result.onNetworkFailure(StsCodeTable.rtnCode_network, error);
            }
        });
    }

    /**
     * Handles the renewal reply: success requires uniqueId, signCert, signCertInfo and
     * signPrivateKey and writes six values. The encryption private key is neither read nor
     * written, so any cached one stays.
     */
    public static void updateCert(final Context context, HashMap<String, String> postMap, final OnUpdateCertResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlCertUpdate(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                CommonResult commonResult = new CommonResult();
                try {
                    JSONObject object = new JSONObject(response);
                    commonResult.resultCode = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    commonResult.resultMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;

                    if (commonResult.resultCode == StsCodeTable.rtnCode_success) {
                        String uniqueId = object.has("uniqueId") ? object.getString("uniqueId") : "";
                        String encCert = object.has("encCert") ? object.getString("encCert") : "";
                        String encCertInfo = object.has("encCertInfo") ? object.getString("encCertInfo") : "";
                        String signCert = object.has("signCert") ? object.getString("signCert") : "";
                        String signCertInfo = object.has("signCertInfo") ? object.getString("signCertInfo") : "";
                        // signPrivateKey is read here, unlike postponeCert, and is masked in the
                        // log below.
                        String signPrivateKey = object.has("signPrivateKey") ? object.getString("signPrivateKey") : "";

                        StsNetRequest.logI("uniqueId = " + uniqueId);
                        StsNetRequest.logI("encCert = " + encCert);
                        StsNetRequest.logI("encCertInfo = " + encCertInfo);
                        StsNetRequest.logI("signCert = " + signCert);
                        StsNetRequest.logI("signCertInfo = " + signCertInfo);
                        StsNetRequest.logI("signPrivateKey = " + (TextUtils.isEmpty(signPrivateKey) ? "" : "******"));

                        // On a failed check the result's code is rewritten in place. The server's
                        // success code is replaced, so callers never see success with missing
                        // data.
                        if (StsNetRequest.isEmpty(uniqueId, signCert, signCertInfo, signPrivateKey)) {
                            commonResult.resultCode = StsCodeTable.rtnCode_service_data_empty;
                            commonResult.resultMsg = StsCodeTable.rtnMsg_service_data_empty;
                        } else {
                            // Success keeps the server's code and message once the six setters
                            // have run.
                            StsCacheUtil.setEncCert(context, encCert);
                            StsCacheUtil.setEncCertInfo(context, encCertInfo);
                            StsCacheUtil.setUniqueId(context, uniqueId);
                            StsCacheUtil.setSignCert(context, signCert);
                            StsCacheUtil.setSignCertInfo(context, signCertInfo);
                            StsCacheUtil.setSignPrivateKey(context, signPrivateKey);
                        }
                    } else if (commonResult.resultCode == 323 || commonResult.resultCode == 392 || commonResult.resultCode == 451) {
                        StsCacheUtil.clearCache(context);
                        commonResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        commonResult.resultMsg = "证书异常，已重置，请重新申请证书";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());

                    commonResult.resultCode = StsCodeTable.rtnCode_service;
                    commonResult.resultMsg = StsCodeTable.rtnMsg_service;
                }

                result.updateCertCallBack(commonResult);
            }

            @Override
            public void onFailure(String error) {
                CommonResult commonResult = new CommonResult(StsCodeTable.rtnCode_network, error);
                result.updateCertCallBack(commonResult);
            }
        });
    }

    /**
     * Uploads a signature image from an Activity. Unlike the other handlers, it reports through
     * SignImgManager's shared signImgResult listener and then finishes the Activity, on both
     * response and failure.
     */
    public static void uploadSignImg(final Activity activity, final byte[] imgBytes, HashMap<String, String> postMap) {
        StsNetworkClient.getInstance().connect(activity, postMap, StsNetworkTable.getUrlUploadSignImg(activity), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                SignImgResult signImgResult = new SignImgResult();

                try {
                    JSONObject object = new JSONObject(response);
                    signImgResult.resultCode = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    signImgResult.resultMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;

                    if (signImgResult.resultCode == StsCodeTable.rtnCode_success) {
                        // On success the result echoes the caller's imgBytes rather than data from
                        // the reply, so the listener gets back the image that was sent.
                        signImgResult.signImg = imgBytes;
                    } else if (signImgResult.resultCode == 323 || signImgResult.resultCode == 392 || signImgResult.resultCode == 451) {
                        // The Activity serves as the Context for cache and log calls.
                        StsCacheUtil.clearCache(activity);
                        signImgResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        signImgResult.resultMsg = "证书异常，已重置，请重新申请证书";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(activity, "JSONException e：" + e.getMessage());

                    signImgResult.resultCode = StsCodeTable.rtnCode_service;
                    signImgResult.resultMsg = StsCodeTable.rtnMsg_service;
                }

                // The callback runs before finish(), so the listener sees the result while the
                // Activity is still alive. The SignImgManager listener is dereferenced without a
                // check and needs to be set before the reply arrives.
                SignImgManager.getInstance().signImgResult.getSignImgCallBack(signImgResult);

                //关闭界面
                activity.finish();
            }

            @Override
            public void onFailure(String error) {
                SignImgResult signImgResult = new SignImgResult();
                signImgResult.resultCode = StsCodeTable.rtnCode_network;
                signImgResult.resultMsg = error;

                // The failure path reports through the same shared listener and also closes the
                // Activity, so the screen closes whatever the outcome.
                SignImgManager.getInstance().signImgResult.getSignImgCallBack(signImgResult);

                //关闭界面
                activity.finish();
            }
        });
    }

    /**
     * Uploads through the same endpoint as uploadSignImg but reports to the passed listener and
     * leaves any Activity alone. signImg is never filled, so success carries only code and
     * message.
     */
    public static void uploadSignImgWithBase64Str(final Context context, HashMap<String, String> postMap, final OnSignImgResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlUploadSignImg(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                SignImgResult signImgResult = new SignImgResult();

                try {
                    JSONObject object = new JSONObject(response);
                    signImgResult.resultCode = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    signImgResult.resultMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;

                    // The reset codes are the only remapping. A success code needs no reply
                    // fields.
                    if (signImgResult.resultCode == 323 || signImgResult.resultCode == 392 || signImgResult.resultCode == 451) {
                        StsCacheUtil.clearCache(context);
                        signImgResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        signImgResult.resultMsg = "证书异常，已重置，请重新申请证书";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());

                    signImgResult.resultCode = StsCodeTable.rtnCode_service;
                    signImgResult.resultMsg = StsCodeTable.rtnMsg_service;
                }

                result.getSignImgCallBack(signImgResult);
            }

            @Override
            public void onFailure(String error) {
                SignImgResult signImgResult = new SignImgResult();
                signImgResult.resultCode = StsCodeTable.rtnCode_network;
                signImgResult.resultMsg = error;

                result.getSignImgCallBack(signImgResult);
            }
        });
    }

    /**
     * Relays the verification-code reply's code and message to onValidCodeResult, with no cache
     * effects and no remapping of 323/392/451.
     */
    public static void validCode(final Context context, HashMap<String, String> postMap, final StsValidCodeListener result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlValidCode(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject object = new JSONObject(response);
                    int code = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    String desc = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;

                    // Whatever code the server returns, success or not, reaches this one callback.
                    result.onValidCodeResult(code, desc);
                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());
                    result.onValidCodeResult(StsCodeTable.rtnCode_service, StsCodeTable.rtnMsg_service);
                }
            }

            @Override
            public void onFailure(String error) {
                result.onValidCodeResult(StsCodeTable.rtnCode_network, error);
            }
        });
    }

    /**
     * Asks the server to verify a signature and returns only code and message. The reset codes
     * clear the cache as in the other certificate calls.
     */
    public static void verifySign(final Context context, HashMap<String, String> postMap, final OnCertVerifySignResult result) {
        StsNetworkClient.getInstance().connect(context, postMap, StsNetworkTable.getUrlCertVerify(context), new OnNetConnectListener() {
            @Override
            public void onResponse(String response) {
                CommonResult commonResult = new CommonResult();

                try {
                    JSONObject object = new JSONObject(response);
                    commonResult.resultCode = object.has("rtnCode") ? object.getInt("rtnCode") : StsCodeTable.rtnCode_error;
                    commonResult.resultMsg = object.has("rtnMsg") ? object.getString("rtnMsg") : StsCodeTable.rtnMsg_error;

                    // Checked whatever the server's code; a verification success or failure with
                    // any other code passes through unchanged.
                    if (commonResult.resultCode == 323 || commonResult.resultCode == 392 || commonResult.resultCode == 451) {
                        StsCacheUtil.clearCache(context);
                        commonResult.resultCode = StsCodeTable.rtnCode_cert_not_exist;
                        commonResult.resultMsg = "证书异常，已重置，请重新申请证书";
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    StsNetRequest.logE(context, "JSONException e：" + e.getMessage());

                    commonResult.resultCode = StsCodeTable.rtnCode_service;
                    commonResult.resultMsg = StsCodeTable.rtnMsg_service;
                }

                result.certVerifySignCallBack(commonResult);
            }

            @Override
            public void onFailure(String error) {
                // Network failure leaves the cache as it is and reports the client's error text.
                CommonResult commonResult = new CommonResult(StsCodeTable.rtnCode_network, error);
                result.certVerifySignCallBack(commonResult);
            }
        });
    }
}
