/*
 * Unbinds the device after a server preprocess step. untieEquipment first sends the cached keys
 * and device data to StsNetRequest.preprocess, and on failure the code and message go straight to
 * the listener. On success the returned map decides the rest: popup "true" first shows a confirm
 * dialog. After that, spi "1" hands over to the PIN input page, while any other value calls
 * untiePhone directly and forwards its result.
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
import com.ixnetia.sts.net.StsNetRequest;
import com.ixnetia.sts.net.StsNetResult;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;
import com.ixnetia.sts.view.StsInputPinActivity;

import java.util.HashMap;

/**
 * 解绑手机接口管理类
 */
public class UntieEquipmentManager {

    /**
     * Shared instance; its untieEquipmentResult is overwritten by every call that reaches the
     * private step.
     */
    @SuppressLint("StaticFieldLeak")
    public static UntieEquipmentManager manager = new UntieEquipmentManager();
    public OnApplyCertResult untieEquipmentResult;

    public static UntieEquipmentManager getInstance() {
        return manager;
    }

    /**
     * 解绑手机接口
     * @param qcid 二维码标识
     * @param onApplyCertResult 回调接口对象
     */
    public void untieEquipment(final Activity activity, final String qcid, final OnApplyCertResult onApplyCertResult) {
        HashMap<String, String> paramsMap = new HashMap<>();
        paramsMap.put("app_key", StsCacheUtil.getAppKey(activity));
        paramsMap.put("secret_key", StsCacheUtil.getSecretKey(activity));
        // pn is sent empty for this request.
        paramsMap.put("pn", "");
        paramsMap.put("unique_id", StsCacheUtil.getUniqueId(activity));
        paramsMap.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
        paramsMap.put("nonce", StsBaseUtil.getRandomNumber());
        paramsMap.put("time", String.valueOf(System.currentTimeMillis()));
        StsNetRequest.preprocess(activity, paramsMap, new StsPreprocessListener() {
            @Override
            public void onPreprocessSuccess(HashMap<String, String> resultMap) {
                String popup = resultMap.get("popup");
                String popupMsg = resultMap.get("popupMsg");
                // Only the exact string "true" shows the dialog; a missing or different value goes
                // straight to the unbind step.
                if ("true".equals(popup)) {
                    applyCertWithPopup(activity, qcid, popupMsg, resultMap, onApplyCertResult);
                } else {
                    untieEquipment(activity, qcid, onApplyCertResult, resultMap);
                }
            }

            @Override
            public void onPreprocessFailure(int code, String msg) {
                // A preprocess failure ends the flow with the server's code and message.
                onApplyCertResult.applyCertCallBack(new ApplyCertResult(code, msg));
            }
        });
    }

    /**
     * The listener is stored before a path is chosen, so it is set even when the PIN page handles
     * the rest.
     */
    private void untieEquipment(Activity activity, String qcid, OnApplyCertResult onApplyCertResult, HashMap<String, String> resultMap) {
        untieEquipmentResult = onApplyCertResult;
        String spi = resultMap.get("spi");
        //spi 为 1 时进入 PIN 码输入页面
        if ("1".equals(spi)) {
            // With spi "1", only qcid and the untie cert type go to the PIN page, and no result is
            // sent from here. Any other value, including a missing one, unbinds with a direct
            // request.
            Intent intent = new Intent(activity, StsInputPinActivity.class);
            intent.putExtra("qcid", qcid);
            intent.putExtra("certType", StsConTable.cert_type_untie_phone);
            activity.startActivity(intent);
        } else {
            // Built from cached keys and device data rather than from the preprocess map; the
            // nonce and time differ on each call.
            HashMap<String, String> params = new HashMap<>();
            params.put("app_key", StsCacheUtil.getAppKey(activity));
            params.put("secret_key", StsCacheUtil.getSecretKey(activity));
            params.put("qcid", qcid);
            params.put("phone_info", StsBaseUtil.getDeviceIdentification(activity));
            params.put("version", StsConTable.sdk_version);
            params.put("equipment_type", StsConTable.equipment_type);
            params.put("nonce", StsBaseUtil.getRandomNumber());
            params.put("time", String.valueOf(System.currentTimeMillis()));
            params.put("ci", "a");
            // Success and failure are forwarded the same way, as an ApplyCertResult with the given
            // code and message, so the caller tells them apart only by code.
            StsNetRequest.untiePhone(activity, params, new StsNetResult() {
                @Override
                public void onNetworkFailure(int code, String msg) {
                    onApplyCertResult.applyCertCallBack(new ApplyCertResult(code, msg));
                }

                @Override
                public void onNetworkSuccess(int code, String msg) {
                    onApplyCertResult.applyCertCallBack(new ApplyCertResult(code, msg));
                }
            });
        }
    }

    /**
     * Shows msg with a refuse button and an agree button. Refusing reports the user-refused
     * result, and agreeing continues with the same preprocess map.
     */
    private void applyCertWithPopup(final Activity activity, final String qcid, String msg, final HashMap<String, String> resultMap, final OnApplyCertResult onApplyCertResult) {
        new AlertDialog.Builder(activity).setTitle("提示").setMessage(msg).setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onApplyCertResult.applyCertCallBack(new ApplyCertResult(StsCodeTable.rtnCode_user_refused, StsCodeTable.rtnMsg_user_refused));
            }
        }).setPositiveButton("同意", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                untieEquipment(activity, qcid, onApplyCertResult, resultMap);
            }
        }).create().show();
    }

    private String isNull(String text) {
        return text == null ? "" : text;
    }
}
