/*
 * Runs the company certificate application flow for a host Activity. applyCompanyCert first sends
 * a preprocess request, and the reply decides whether to stop with a failure, show a consent
 * dialog, or go straight to company(). company() then reads the aeci and spi flags from the same
 * reply and either starts the PIN input screen, sends the certificate request directly, or starts
 * the company authentication screen. The caller's OnApplyCertResult is called on each path that
 * ends in this class, and company() also saves it on the shared instance.
 */
package com.ixnetia.sts.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.OnApplyCertResult;
import com.ixnetia.sts.listener.StsPreprocessListener;
import com.ixnetia.sts.models.ApplyCertResult;
import com.ixnetia.sts.models.StsCertInfo;
import com.ixnetia.sts.models.StsCompanyInfo;
import com.ixnetia.sts.net.StsNetRequest;
import com.ixnetia.sts.net.StsNetResult;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;
import com.ixnetia.sts.view.CompanyAuthActivity;
import com.ixnetia.sts.view.StsInputPinActivity;

import java.util.HashMap;

public class ApplyCompanyCertManager {
    /**
     * Single shared instance created at class load; getInstance returns this object every time, so
     * state on it, such as applyCompanyCertResult, is shared by every caller.
     */
    @SuppressLint("StaticFieldLeak")
    public static ApplyCompanyCertManager manager = new ApplyCompanyCertManager();
    public static ApplyCompanyCertManager getInstance() {
        return manager;
    }

    /**
     * Set by company() to the listener of the most recent application, replacing any earlier one;
     * it stays null until an application reaches company().
     */
    public OnApplyCertResult applyCompanyCertResult;

    /**
     * Builds the preprocess parameters from cached app credentials, the company name and number, a
     * device identifier, a fresh nonce and the current time in milliseconds; the result arrives
     * later through acr, not as a return value.
     */
    public void applyCompanyCert(final Activity activity, final StsCompanyInfo stsCompanyInfo, final OnApplyCertResult acr) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("app_key", StsCacheUtil.getAppKey(activity));
        paramsMap.put("secret_key", StsCacheUtil.getSecretKey(activity));
        paramsMap.put("cert_category", "ENT");
        paramsMap.put("user_name", stsCompanyInfo.getCompanyName());
        paramsMap.put("ent_register_no", stsCompanyInfo.getCompanyNo());
        paramsMap.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
        paramsMap.put("nonce", StsBaseUtil.getRandomNumber());
        paramsMap.put("time", String.valueOf(System.currentTimeMillis()));
        StsNetRequest.preprocess(activity, paramsMap, new StsPreprocessListener() {
            @Override
            public void onPreprocessSuccess(HashMap<String, String> returnMap) {
                // The reply's flags are compared as strings with the constant first, so a missing
                // key reads as null and simply fails the test instead of throwing.
                String black = returnMap.get("black");
                String white = returnMap.get("white");
                String popup = returnMap.get("popup");
                String popupMsg = returnMap.get("popupMsg");
                // The black check runs first, so a reply with black "true" fails with the
                // deregistered-user message even when white is also "false".
                if ("true".equals(black)) {
                    acr.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_failure, "用户已被注销，无法申请证书"));
                    return;
                }
                // Only an explicit "false" stops the flow here; a missing white flag lets it
                // continue.
                if ("false".equals(white)) {
                    acr.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_failure, "用户信息不存在，无法申请证书"));
                    return;
                }

                // With popup "true" the user must agree in a dialog showing popupMsg before
                // company() runs; any other value, including an absent one, goes straight on.
                if ("true".equals(popup)) {
                    applyCertWithPopup(activity, popupMsg, stsCompanyInfo, returnMap, acr);
                } else {
                    company(activity, stsCompanyInfo, acr, returnMap);
                }
            }

            @Override
            public void onPreprocessFailure(int rtnCode, String rtnMsg) {
                acr.applyCertCallBack(new ApplyCertResult(rtnCode, rtnMsg));
            }
        });
    }

    /**
     * Shows a two-button dialog on the given activity: the negative button reports
     * rtnCode_user_refused through acr, and the positive button continues with company().
     * Dismissing the dialog another way, such as with the back key, triggers neither handler, so
     * acr is not called from here in that case.
     */
    private void applyCertWithPopup(final Activity activity, String popupMsg, final StsCompanyInfo stsCompanyInfo, final HashMap<String, String> returnMap, final OnApplyCertResult acr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("提示")
                .setMessage(popupMsg)
                .setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        acr.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_user_refused, StsCodeTable.rtnMsg_user_refused));
                    }
                })
                .setPositiveButton("同意", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        company(activity, stsCompanyInfo, acr, returnMap);
                    }
                })
                .create().show();
    }

    /**
     * Chooses the next step from two flags in the preprocess reply. aeci "2" or "3" leads to PIN
     * input when spi is "1" and otherwise to a direct certificate request, while aeci "4" or "5"
     * leads to company authentication. No single value matches both tests, so at most one path
     * runs; for any other aeci, including an absent one, nothing further happens and acr is not
     * called here.
     */
    private void company(final Activity activity, final StsCompanyInfo stsCompanyInfo, final OnApplyCertResult acr, HashMap<String, String> returnMap) {
        // Saved before branching, so it is set even on the paths that hand control to another
        // activity.
        applyCompanyCertResult = acr;
        String aeci = returnMap.get("aeci");
        String spi = returnMap.get("spi");

        if ("2".equals(aeci) || "3".equals(aeci)) {
            if ("1".equals(spi)) {
                // The PIN screen receives the company info and the company certificate type, and
                // this method does not call acr on this path.
                Intent intent = new Intent(activity, StsInputPinActivity.class);
                intent.putExtra("stsCompanyInfo", stsCompanyInfo);
                intent.putExtra("certType", StsConTable.cert_type_company);
                activity.startActivity(intent);
            } else {
                // Direct request: the optional company fields go through isNull so an absent value
                // is sent as an empty string, while dept_no and user_name are put as given, even
                // when they are null.
                HashMap<String, String> paramsMap = new HashMap<>();
                paramsMap.put("app_key", StsCacheUtil.getAppKey(activity));
                paramsMap.put("secret_key", StsCacheUtil.getSecretKey(activity));
                paramsMap.put("cert_category", "ENT");
                paramsMap.put("dept_no", stsCompanyInfo.getDepartmentNo());
                paramsMap.put("user_name", stsCompanyInfo.getCompanyName());
                paramsMap.put("ent_register_no", isNull(stsCompanyInfo.getCompanyNo()));
                paramsMap.put("legal_person", isNull(stsCompanyInfo.getUserName()));
                paramsMap.put("card_num", isNull(stsCompanyInfo.getCardNum()));
                paramsMap.put("phone_num", isNull(stsCompanyInfo.getPhoneNum()));
                paramsMap.put("user_email", isNull(stsCompanyInfo.getUserEmail()));
                paramsMap.put("cert_ext2", isNull(stsCompanyInfo.getCertExt2()));
                paramsMap.put("cert_ext3", isNull(stsCompanyInfo.getCertExt3()));
                paramsMap.put("cert_ext4", isNull(stsCompanyInfo.getCertExt4()));
                paramsMap.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                paramsMap.put("version", StsConTable.sdk_version);
                paramsMap.put("equipment_type", StsConTable.equipment_type);
                paramsMap.put("unique_mark", "");
                // A new nonce and timestamp are generated here instead of reusing the preprocess
                // values, so each request carries its own.
                paramsMap.put("nonce", StsBaseUtil.getRandomNumber());
                paramsMap.put("time", String.valueOf(System.currentTimeMillis()));
                paramsMap.put("ci", "a");
                StsNetRequest.certApply(activity, paramsMap, new StsNetResult() {
                    @Override
                    public void onNetworkSuccess(int rtnCode, String rtnMsg) {
                        // The certificates and signing certificate info are read from the cache
                        // only after the request succeeds, so the result carries whatever the
                        // cache holds at that point along with the service's code and message.
                        String encCert = StsCacheUtil.getEncCert(activity);
                        String signCert = StsCacheUtil.getSignCert(activity);
                        StsCertInfo stsCertInfo = StsCacheUtil.getSignCertInfo(activity);
                        acr.applyCertCallBack(new ApplyCertResult(rtnCode, rtnMsg, encCert, signCert, stsCertInfo, stsCompanyInfo));
                    }

                    @Override
                    public void onNetworkFailure(int rtnCode, String rtnMsg) {
                        // Failures carry only the code and message, with no certificate data.
                        acr.applyCertCallBack(new ApplyCertResult(rtnCode, rtnMsg));
                    }
                });
            }
        }

        if ("4".equals(aeci) || "5".equals(aeci)) {
            // Company authentication needs a company number, and a null or empty one ends the flow
            // with rtnCode_user_info_incomplete before any screen starts.
            String companyNo = stsCompanyInfo.getCompanyNo();
            if (TextUtils.isEmpty(companyNo)) {
                acr.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_user_info_incomplete, StsCodeTable.rtnMsg_user_info_incomplete));
                return;
            }
            Intent intent = new Intent(activity, CompanyAuthActivity.class);
            intent.putExtra("stsCompanyInfo", stsCompanyInfo);
            // The spi flag is forwarded to the authentication screen along with the company info.
            intent.putExtra("spi", spi);
            activity.startActivity(intent);
        }
    }

    /**
     * Maps null to an empty string and returns any other value unchanged: null yields an empty
     * string, and "ABC123" yields "ABC123".
     */
    private String isNull(String key) {
        String isNullValue = "";
        if (key != null) {
            isNullValue = key;
        }
        return isNullValue;
    }
}
