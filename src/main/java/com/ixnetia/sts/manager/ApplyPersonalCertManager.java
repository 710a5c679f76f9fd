/*
 * Drives the personal certificate application in two variants: one where a PIN page may be opened
 * later, and one where the caller supplies the PIN and biometric flag up front. Each public entry
 * builds a preprocess request and acts on the server's reply map. The request holds the cached app
 * credentials, the user's identity fields, the device identification, a nonce and the current
 * time. A deregistered or unknown user ends at once with a failure result, and a popup flag first
 * asks the user to agree. Otherwise the auci and spi values from the reply choose between a direct
 * certificate request, the PIN page and the personal auth page. Results reach the caller only
 * through the OnApplyCertResult passed in, which is also kept on the shared instance.
 */
package com.ixnetia.sts.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.OnApplyCertResult;
import com.ixnetia.sts.listener.StsPreprocessListener;
import com.ixnetia.sts.models.ApplyCertResult;
import com.ixnetia.sts.models.StsCertInfo;
import com.ixnetia.sts.models.StsUserInfo;
import com.ixnetia.sts.net.StsNetRequest;
import com.ixnetia.sts.net.StsNetResult;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;
import com.ixnetia.sts.view.PersonalAuthActivity;
import com.ixnetia.sts.view.StsInputPinActivity;

import java.util.HashMap;

/**
 * description ：Manager for personal (natural-person) certificate application.
 *
 *  调用申请个人证书场景：
 * <method>{@link #applyPersonalCert(Activity, StsUserInfo, OnApplyCertResult)} 传入用户信息</method>
 * <method>{@link #applyPersonalCertWithPIN(Activity, String, boolean,StsUserInfo, OnApplyCertResult)} 传入PIN及用户信息</method>
 */

public class ApplyPersonalCertManager {
    //Singleton instance
    @SuppressLint("StaticFieldLeak")
    public static ApplyPersonalCertManager manager = new ApplyPersonalCertManager();
    /**
     * Callback of the most recent flow that reached personal or personalWithPIN. It is set before
     * any page is started or request sent, so a newer flow overwrites it. It stays on the
     * singleton after these methods return.
     */
    public OnApplyCertResult applyPersonalCertResult;

    /**
     * Returns the eagerly created shared instance. The public static field can also be reassigned
     * directly, and this then returns the new object.
     */
    public static ApplyPersonalCertManager getInstance() {
        return manager;
    }

    /**
     * description：Apply for a personal certificate using the normal flow (without PIN).
     *
     * @param activity       activity
     * @param stsUserInfo    StsUserInfo
     * @param result         OnApplyCertResult
     */
    public void applyPersonalCert(final Activity activity, final StsUserInfo stsUserInfo, final OnApplyCertResult result) {
        // Preprocess request: only the name, the card data and the device identification describe
        // the applicant here. The department, contact and extension fields are sent only with the
        // later certificate request in personal.
        HashMap<String, String> params = new HashMap<>();
        params.put("app_key", StsCacheUtil.getAppKey(activity));
        params.put("secret_key", StsCacheUtil.getSecretKey(activity));
        params.put("cert_category", "USER");
        params.put("user_name", stsUserInfo.getUserName());
        params.put("card_num", stsUserInfo.getCardNum());
        params.put("card_type", stsUserInfo.getCardType());
        params.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
        // nonce and time are regenerated for every request, so the preprocess and the later apply
        // call each carry their own values.
        params.put("nonce", StsBaseUtil.getRandomNumber());
        params.put("time", String.valueOf(System.currentTimeMillis()));

        // The outcome arrives only through this listener. A failure passes the server's code and
        // message straight to the caller.
        StsNetRequest.preprocess(activity, params, new StsPreprocessListener() {
            @Override
            public void onPreprocessFailure(int resultCode, String resultMsg) {
                result.applyCertCallBack(new ApplyCertResult(resultCode, resultMsg));
            }

            @Override
            public void onPreprocessSuccess(HashMap<String, String> certParams) {
                // Keys missing from the reply come back as null, and null never equals "true" or
                // "false". A reply without black, white or popup is therefore treated as allowed
                // and goes straight to personal.
                String black = certParams.get("black");
                String white = certParams.get("white");
                String popup = certParams.get("popup");
                String popupMsg = certParams.get("popupMsg");
                // Order matters: the deregistered check runs before the unknown-user check, so a
                // reply with black "true" and white "false" reports the deregistered message. No
                // consent popup is shown for a user rejected by either check.
                if ("true".equals(black)) {
                    result.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_failure, "用户已被注销，无法申请证书"));
                } else if ("false".equals(white)) {
                    result.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_failure, "用户信息不存在，无法申请证书"));
                } else if ("true".equals(popup)) {
                    applyCertWithPopup(activity, popupMsg, stsUserInfo, certParams, result);
                } else {
                    personal(activity, stsUserInfo, result, certParams);
                }
            }
        });
    }

    /**
     * description：二次认证弹窗
     */
    private void applyCertWithPopup(final Activity activity, String popupMsg, final StsUserInfo stsUserInfo, final HashMap<String, String> certParams, final OnApplyCertResult result) {
        // Shows a two-button dialog with the server's text. Refusing ends the flow with the
        // user-refused code, and agreeing continues exactly as if no popup had been requested.
        // Closing the dialog any other way, such as with the back key, triggers neither listener,
        // so no callback is made.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(popupMsg)
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        result.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_user_refused, StsCodeTable.rtnMsg_user_refused));
                    }
                }).setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                personal(activity, stsUserInfo, result, certParams);
            }
        }).create().show();
    }

    /**
     * Applies for the cert, or opens the PIN / auth page, depending on auci and spi.
     */
    private void personal(final Activity activity, final StsUserInfo stsUserInfo, final OnApplyCertResult result, HashMap<String, String> certParams) {
        // Stored before branching, so the callback is on the shared instance even when this method
        // only starts another page and never calls result itself.
        applyPersonalCertResult = result;

        String auci = certParams.get("auci");
        String spi = certParams.get("spi");

        // auci "2" or "3" with spi "1" opens the PIN page and returns no result here. With any
        // other spi, including a missing one, the certificate is requested at once.
        if ("2".equals(auci) || "3".equals(auci)) {
            if ("1".equals(spi)) {
                //requires a PIN; start the PIN page
                Intent intent = new Intent(activity, StsInputPinActivity.class);
                // The callback is not put in the intent; it is available from the singleton field
                // set above. Only the user info and the certificate type travel to the PIN page.
                intent.putExtra("stsUserInfo", stsUserInfo);
                intent.putExtra("certType", StsConTable.cert_type_user);
                activity.startActivity(intent);
            } else {
                //No PIN required; apply for cert
                HashMap<String, String> applyParams = new HashMap<>();
                applyParams.put("app_key", StsCacheUtil.getAppKey(activity));
                applyParams.put("secret_key", StsCacheUtil.getSecretKey(activity));
                applyParams.put("cert_category", "USER");
                applyParams.put("dept_no", stsUserInfo.getDepartmentNo());
                applyParams.put("user_name", stsUserInfo.getUserName());
                applyParams.put("card_type", stsUserInfo.getCardType());
                applyParams.put("card_num", stsUserInfo.getCardNum());
                // Optional fields go through isNull so they are sent as "" rather than null.
                // dept_no, user_name, card_type and card_num are put as returned and may be null
                // values in the map.
                applyParams.put("phone_num", isNull(stsUserInfo.getPhoneNum()));
                applyParams.put("user_city", isNull(stsUserInfo.getUserCity()));
                applyParams.put("user_email", isNull(stsUserInfo.getUserEmail()));
                applyParams.put("cert_ext2", isNull(stsUserInfo.getCertExt2()));
                applyParams.put("cert_ext3", isNull(stsUserInfo.getCertExt3()));
                applyParams.put("cert_ext4", isNull(stsUserInfo.getCertExt4()));
                applyParams.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                applyParams.put("version", StsConTable.sdk_version);
                applyParams.put("equipment_type", StsConTable.equipment_type);
                applyParams.put("unique_mark", "");
                applyParams.put("nonce", StsBaseUtil.getRandomNumber());
                applyParams.put("time", String.valueOf(System.currentTimeMillis()));
                applyParams.put("ci", "a");
                // On success the certificates are not taken from the response. They are read back
                // from StsCacheUtil and returned with the caller's user info, so the result
                // carries whatever the cache holds when onNetworkSuccess runs.
                StsNetRequest.certApply(activity, applyParams, new StsNetResult() {
                    @Override
                    public void onNetworkSuccess(int resultCode, String resultMsg) {
                        String encCert = StsCacheUtil.getEncCert(activity);
                        String signCert = StsCacheUtil.getSignCert(activity);
                        StsCertInfo signCertInfo = StsCacheUtil.getSignCertInfo(activity);
                        result.applyCertCallBack(new ApplyCertResult(resultCode, resultMsg, encCert, signCert, signCertInfo, stsUserInfo));
                    }

                    @Override
                    public void onNetworkFailure(int resultCode, String resultMsg) {
                        result.applyCertCallBack(new ApplyCertResult(resultCode, resultMsg));
                    }
                });
            }
        }
        // The auci values of the two if blocks do not overlap, so at most one branch runs. An auci
        // outside "2" to "6", or a missing one, runs neither branch, starts no page and makes no
        // callback.
        if ("4".equals(auci) || "5".equals(auci) || "6".equals(auci)) {
            //Enter the personal auth activity
            String at = certParams.get("at");

            // spi and the at value are forwarded as they came, possibly null. auci "6" adds
            // bothAuth=true, while "4" and "5" leave that extra absent.
            Intent intent = new Intent(activity, PersonalAuthActivity.class);
            intent.putExtra("stsUserInfo", stsUserInfo);
            intent.putExtra("spi", spi);
            intent.putExtra("at", at);
            if ("6".equals(auci)) {
                intent.putExtra("bothAuth", true);
            }
            activity.startActivity(intent);
        }
    }

    /**
     * Apply for a personal certificate with the given PIN.
     *
     * @param activity       activity
     * @param PIN            PIN
     * @param biometricFlag  Whether to enable biometric verification (true=enable, false=disable)
     * @param stsUserInfo    StsUserInfo
     * @param result         OnApplyCertResult
     */
    public void applyPersonalCertWithPIN(final Activity activity, final String PIN, final boolean biometricFlag, final StsUserInfo stsUserInfo, final OnApplyCertResult result) {
        // Builds the same preprocess request as applyPersonalCert. The PIN and biometric flag are
        // not sent here; the listener holds them for the later steps.
        HashMap<String, String> params = new HashMap<>();
        params.put("app_key", StsCacheUtil.getAppKey(activity));
        params.put("secret_key", StsCacheUtil.getSecretKey(activity));
        params.put("cert_category", "USER");
        params.put("user_name", stsUserInfo.getUserName());
        params.put("card_num", stsUserInfo.getCardNum());
        params.put("card_type", stsUserInfo.getCardType());
        params.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
        params.put("nonce", StsBaseUtil.getRandomNumber());
        params.put("time", String.valueOf(System.currentTimeMillis()));

        StsNetRequest.preprocess(activity, params, new StsPreprocessListener() {
            @Override
            public void onPreprocessFailure(int resultCode, String resultMsg) {
                result.applyCertCallBack(new ApplyCertResult(resultCode, resultMsg));
            }

            @Override
            public void onPreprocessSuccess(HashMap<String, String> certParams) {
                String black = certParams.get("black");
                String white = certParams.get("white");
                String popup = certParams.get("popup");
                String popupMsg = certParams.get("popupMsg");
                // Same decision order as the flow without a PIN: deregistered, then unknown user,
                // then the optional consent popup, then personalWithPIN.
                if ("true".equals(black)) {
                    result.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_failure, "用户已被注销，无法申请证书"));
                } else if ("false".equals(white)) {
                    result.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_failure, "用户信息不存在，无法申请证书"));
                } else if ("true".equals(popup)) {
                    applyCertWithPopupWithPIN(activity, PIN, biometricFlag, popupMsg, stsUserInfo, certParams, result);
                } else {
                    personalWithPIN(activity, PIN, biometricFlag, stsUserInfo, result, certParams);
                }
            }
        });
    }

    /**
     * description：二次认证弹窗
     */
    private void applyCertWithPopupWithPIN(final Activity activity, final String PIN, final boolean biometricFlag, String popupMsg, final StsUserInfo stsUserInfo, final HashMap<String, String> certParams, final OnApplyCertResult result) {
        // Same consent dialog as applyCertWithPopup, but agreeing continues into personalWithPIN
        // with the PIN and biometric flag. Refusing still reports the user-refused code.
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(popupMsg)
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        result.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_user_refused, StsCodeTable.rtnMsg_user_refused));
                    }
                }).setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                personalWithPIN(activity, PIN, biometricFlag, stsUserInfo, result, certParams);
            }
        }).create().show();
    }

    /**
     * Applies for the cert with the given PIN, or opens the auth page, depending on auci and spi.
     */
    private void personalWithPIN(final Activity activity, String PIN, boolean biometricFlag, final StsUserInfo stsUserInfo, final OnApplyCertResult result, HashMap<String, String> certParams) {
        // Stored on the singleton before branching, as in personal, so the auth page path also
        // leaves the callback there.
        applyPersonalCertResult = result;
        String auci = certParams.get("auci");
        String spi = certParams.get("spi");

        // Unlike personal, auci "2" or "3" always sends the certificate request here. spi only
        // decides whether the PIN hash and biometric flag are cached first.
        if ("2".equals(auci) || "3".equals(auci)) {
            if ("1".equals(spi)) {
                //Store the PIN hash and biometric flag
                StsCacheUtil.setPIN(activity, StsBaseUtil.getPinHash(PIN));
                StsCacheUtil.setFingerprintFlag(activity, biometricFlag);
            }
            //Apply for cert
            HashMap<String, String> applyParams = new HashMap<>();
            applyParams.put("app_key", StsCacheUtil.getAppKey(activity));
            applyParams.put("secret_key", StsCacheUtil.getSecretKey(activity));
            applyParams.put("cert_category", "USER");
            applyParams.put("dept_no", stsUserInfo.getDepartmentNo());
            applyParams.put("user_name", stsUserInfo.getUserName());
            applyParams.put("card_type", stsUserInfo.getCardType());
            applyParams.put("card_num", stsUserInfo.getCardNum());
            // As in personal, optional fields become "" when null, while dept_no and the name and
            // card fields are put as returned.
            applyParams.put("phone_num", isNull(stsUserInfo.getPhoneNum()));
            applyParams.put("user_city", isNull(stsUserInfo.getUserCity()));
            applyParams.put("user_email", isNull(stsUserInfo.getUserEmail()));
            applyParams.put("cert_ext2", isNull(stsUserInfo.getCertExt2()));
            applyParams.put("cert_ext3", isNull(stsUserInfo.getCertExt3()));
            applyParams.put("cert_ext4", isNull(stsUserInfo.getCertExt4()));
            applyParams.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
            applyParams.put("version", StsConTable.sdk_version);
            applyParams.put("equipment_type", StsConTable.equipment_type);
            applyParams.put("unique_mark", "");
            applyParams.put("nonce", StsBaseUtil.getRandomNumber());
            applyParams.put("time", String.valueOf(System.currentTimeMillis()));
            applyParams.put("ci", "a");
            // Handled like personal: a success result carries the certificates read from the cache
            // plus the user info, and a failure carries only the code and message.
            StsNetRequest.certApply(activity, applyParams, new StsNetResult() {
                @Override
                public void onNetworkSuccess(int resultCode, String resultMsg) {
                    String encCert = StsCacheUtil.getEncCert(activity);
                    String signCert = StsCacheUtil.getSignCert(activity);
                    StsCertInfo signCertInfo = StsCacheUtil.getSignCertInfo(activity);
                    result.applyCertCallBack(new ApplyCertResult(resultCode, resultMsg, encCert, signCert, signCertInfo, stsUserInfo));
                }

                @Override
                public void onNetworkFailure(int resultCode, String resultMsg) {
                    result.applyCertCallBack(new ApplyCertResult(resultCode, resultMsg));
                }
            });
        }
        // For auci "4" to "6" the given PIN and biometric flag travel as intent extras to the auth
        // page. On this path the PIN is neither hashed nor cached here.
        if ("4".equals(auci) || "5".equals(auci) || "6".equals(auci)) {
            //Enter the personal auth page, passing the PIN along
            String at = certParams.get("at");
            Intent intent = new Intent(activity, PersonalAuthActivity.class);
            intent.putExtra("stsUserInfo", stsUserInfo);
            intent.putExtra("spi", spi);
            intent.putExtra("at", at);
            if ("6".equals(auci)) {
                intent.putExtra("bothAuth", true);
            }
            intent.putExtra("pin", PIN);
            intent.putExtra("biometricFlag", biometricFlag);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns the empty string "" if the input is null; otherwise returns the input.
     *
     * @param str string
     * @return The empty string "" when str is null, otherwise str.
     */
    private String isNull(String str) {
        // Used for optional fields so that a missing value is sent as an empty string instead of a
        // null map value.
        return str == null ? "" : str;
    }
}
