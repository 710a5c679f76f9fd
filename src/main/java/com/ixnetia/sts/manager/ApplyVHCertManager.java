/*
 * Drives the organization certificate application through the same steps as the personal flow,
 * with no caller-supplied PIN. applyVHCert sends a preprocess request built from the cached app
 * credentials, the name, the organization field, the device identification, a nonce and the time.
 * The server reply then ends the flow for a deregistered or unknown user, optionally asks for
 * consent in a dialog, and otherwise reaches vh. There the avci and spi values choose between the
 * PIN page and a direct certificate request, and any other avci ends with a generic failure.
 * Results go only to the OnApplyCertResult passed in, which vh also keeps on the shared instance.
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
import com.ixnetia.sts.models.StsVHInfo;
import com.ixnetia.sts.net.StsNetRequest;
import com.ixnetia.sts.net.StsNetResult;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;
import com.ixnetia.sts.view.StsInputPinActivity;

import java.util.HashMap;

/**
 * description ：Apply for an organization (VH) certificate.
 */
public class ApplyVHCertManager {
    /**
     * Callback of the latest flow that reached vh. It is written before branching, so a later flow
     * replaces it.
     */
    public OnApplyCertResult applyVHCertResult;
    @SuppressLint("StaticFieldLeak")
    public static ApplyVHCertManager manager = new ApplyVHCertManager();

    /**
     * Returns the eagerly created shared instance held in the public static field.
     */
    public static ApplyVHCertManager getInstance() {
        return manager;
    }

    /**
     * 申请组织证书
     * @param activity activity
     * @param stsVHInfo  StsVHInfo
     * @param result  OnApplyCertResult
     */
    public void applyVHCert(final Activity activity, final StsVHInfo stsVHInfo, final OnApplyCertResult result) {
        // Only user_name and cert_o identify the organization in the preprocess. The remaining
        // subject and extension fields are sent only with the certificate request in vh. certO is
        // put as is here, but through isNull later.
        HashMap<String, String> params = new HashMap<>();
        params.put("app_key", StsCacheUtil.getAppKey(activity));
        params.put("secret_key", StsCacheUtil.getSecretKey(activity));
        params.put("cert_category", "VH");
        params.put("user_name", stsVHInfo.userName);
        params.put("cert_o", stsVHInfo.certO);
        params.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
        params.put("nonce", StsBaseUtil.getRandomNumber());
        params.put("time", String.valueOf(System.currentTimeMillis()));

        // A failure passes the server's code and message straight to the caller.
        StsNetRequest.preprocess(activity, params, new StsPreprocessListener() {
            @Override
            public void onPreprocessFailure(int resultCode, String resultMsg) {
                result.applyCertCallBack(new ApplyCertResult(resultCode, resultMsg));
            }

            @Override
            public void onPreprocessSuccess(HashMap<String, String> vhCertParams) {
                // Missing reply keys are null and match neither "true" nor "false", so they count
                // as allowed. black is checked before white, so a reply with black "true" and
                // white "false" reports the deregistered message.
                String black = vhCertParams.get("black");
                String white = vhCertParams.get("white");
                String popup = vhCertParams.get("popup");
                String popupMsg = vhCertParams.get("popupMsg");
                if ("true".equals(black)) {
                    result.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_failure, "用户已被注销，无法申请证书"));
                } else if ("false".equals(white)) {
                    result.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_failure, "用户信息不存在，无法申请证书"));
                } else if ("true".equals(popup)) {
                    applyCertWithPopup(activity, popupMsg, stsVHInfo, vhCertParams, result);
                } else {
                    vh(activity, stsVHInfo, result, vhCertParams);
                }
            }
        });
    }

    /**
     * description：二次认证弹窗
     */
    private void applyCertWithPopup(final Activity activity, String popupMsg, final StsVHInfo stsVHInfo, final HashMap<String, String> vhCertParams, final OnApplyCertResult result) {
        // Refusing reports the user-refused code, and agreeing continues into vh. Dismissing the
        // dialog without a button triggers neither listener, so no callback is made.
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
                vh(activity, stsVHInfo, result, vhCertParams);
            }
        }).create().show();
    }

    /**
     * Apply for the organization certificate, or open the PIN page when spi is "1".
     */
    private void vh(final Activity activity, final StsVHInfo stsVHInfo, final OnApplyCertResult result, HashMap<String, String> vhCertParams) {
        // Set before branching, so the callback is on the shared instance even when only the PIN
        // page is started.
        applyVHCertResult = result;

        String avci = vhCertParams.get("avci");
        String spi = vhCertParams.get("spi");

        // avci "2" or "3" with spi "1" opens the PIN page carrying the organization info and the
        // VH certificate type, and gives no result here. Any other spi, including a missing one,
        // requests the certificate at once.
        if ("2".equals(avci) || "3".equals(avci)) {
            if ("1".equals(spi)) {
                Intent intent = new Intent(activity, StsInputPinActivity.class);
                intent.putExtra("stsVHInfo", stsVHInfo);
                intent.putExtra("certType", StsConTable.cert_type_vh);
                activity.startActivity(intent);
            } else {
                HashMap<String, String> applyParams = new HashMap<>();
                applyParams.put("app_key", StsCacheUtil.getAppKey(activity));
                applyParams.put("secret_key", StsCacheUtil.getSecretKey(activity));
                applyParams.put("cert_category", "VH");
                // Only user_name is put as given and may be a null value. Every other subject and
                // extension field becomes "" when null.
                applyParams.put("user_name", stsVHInfo.userName);
                applyParams.put("cert_o", isNull(stsVHInfo.certO));
                applyParams.put("cert_ou", isNull(stsVHInfo.certOu));
                applyParams.put("cert_s", isNull(stsVHInfo.certS));
                applyParams.put("cert_l", isNull(stsVHInfo.certL));
                applyParams.put("cert_e", isNull(stsVHInfo.certE));
                applyParams.put("cert_ext2", isNull(stsVHInfo.certExt2));
                applyParams.put("cert_ext3", isNull(stsVHInfo.certExt3));
                applyParams.put("cert_ext4", isNull(stsVHInfo.certExt4));
                applyParams.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
                applyParams.put("version", StsConTable.sdk_version);
                applyParams.put("equipment_type", StsConTable.equipment_type);
                applyParams.put("nonce", StsBaseUtil.getRandomNumber());
                applyParams.put("time", String.valueOf(System.currentTimeMillis()));
                applyParams.put("ci", "a");
                // On success the certificates come from StsCacheUtil, not from the response, and
                // the result carries the organization info.
                StsNetRequest.certApply(activity, applyParams, new StsNetResult() {
                    @Override
                    public void onNetworkSuccess(int resultCode, String resultMsg) {
                        String encCert = StsCacheUtil.getEncCert(activity);
                        String signCert = StsCacheUtil.getSignCert(activity);
                        StsCertInfo signCertInfo = StsCacheUtil.getSignCertInfo(activity);
                        result.applyCertCallBack(new ApplyCertResult(resultCode, resultMsg, encCert, signCert, signCertInfo, stsVHInfo));
                    }

                    @Override
                    public void onNetworkFailure(int resultCode, String resultMsg) {
                        result.applyCertCallBack(new ApplyCertResult(resultCode, resultMsg));
                    }
                });
            }
        } else {
            // Every avci other than "2" or "3", including a missing one, ends with the generic
            // failure code and message. This flow starts no auth page.
            result.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_failure, StsCodeTable.rtnMsg_failure));
        }
    }

    /**
     * Returns the empty string "" if the input is null; otherwise returns the input.
     */
    private String isNull(String str) {
        // Lets optional organization fields be sent as an empty string instead of a null map
        // value.
        return str == null ? "" : str;
    }
}
