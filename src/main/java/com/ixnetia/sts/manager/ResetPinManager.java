/*
 * Sends the user to the right PIN-reset screen for company, personal or VH certificates. Each
 * method stores the callback in the public resetPinResult field of the shared instance, then opens
 * StsResetPinActivity when the cached reset-apply status is the reviewed state. Otherwise it opens
 * StsResetApplyActivity with the matching certificate-type constant and the application info as
 * extras.
 */
package com.ixnetia.sts.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.ixnetia.sts.listener.OnResetPinResult;
import com.ixnetia.sts.models.StsCompanyInfo;
import com.ixnetia.sts.models.StsUserInfo;
import com.ixnetia.sts.models.StsVHInfo;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsConTable;
import com.ixnetia.sts.view.StsResetApplyActivity;
import com.ixnetia.sts.view.StsResetPinActivity;

public class ResetPinManager {
    @SuppressLint("StaticFieldLeak")
    public static ResetPinManager manager = new ResetPinManager();

    public static ResetPinManager getInstance() {
        return manager;
    }

    /**
     * Overwritten by each reset call, so it always holds the latest caller's listener.
     */
    public OnResetPinResult resetPinResult;

    /**
     * 企业证书重置PIN
     *
     * @param context         上下文
     * @param info            申请信息
     * @param resetPinResult 返回重置结果
     */
    public void resetCompany(Context context, StsCompanyInfo info, OnResetPinResult resetPinResult) {
        this.resetPinResult = resetPinResult;
        Intent intent = new Intent();
        // Once an application is reviewed the reset screen opens without extras; otherwise an
        // application is started with the company info attached.
        if (StsCacheUtil.getResetApplyStatus(context) == StsConTable.reset_pin_status_reviewed) {
            intent.setClass(context, StsResetPinActivity.class);
        } else {
            intent.setClass(context, StsResetApplyActivity.class);
            // The certType constant tells the apply screen which info extra to expect, here
            // stsCompanyInfo.
            intent.putExtra("certType", StsConTable.cert_type_company);
            intent.putExtra("stsCompanyInfo", info);
        }
        context.startActivity(intent);
    }

    /**
     * 个人证书重置PIN
     *
     * @param context         上下文
     * @param info            申请信息
     * @param resetPinResult 返回重置结果
     */
    public void resetPersonal(Context context, StsUserInfo info, OnResetPinResult resetPinResult) {
        this.resetPinResult = resetPinResult;
        Intent intent = new Intent();
        // Same branching as resetCompany, but the user certificate type and the stsUserInfo extra
        // go to the apply screen.
        if (StsCacheUtil.getResetApplyStatus(context) == StsConTable.reset_pin_status_reviewed) {
            intent.setClass(context, StsResetPinActivity.class);
        } else {
            intent.setClass(context, StsResetApplyActivity.class);
            intent.putExtra("certType", StsConTable.cert_type_user);
            intent.putExtra("stsUserInfo", info);
        }
        context.startActivity(intent);
    }

    /**
     * VH证书重置PIN
     *
     * @param context         上下文
     * @param info            申请信息
     * @param resetPinResult 返回重置结果
     */
    public void resetVH(Context context, StsVHInfo info, OnResetPinResult resetPinResult) {
        this.resetPinResult = resetPinResult;
        Intent intent = new Intent();
        // Same branching again, with the VH certificate type and the stsVHInfo extra.
        if (StsCacheUtil.getResetApplyStatus(context) == StsConTable.reset_pin_status_reviewed) {
            intent.setClass(context, StsResetPinActivity.class);
        } else {
            intent.setClass(context, StsResetApplyActivity.class);
            intent.putExtra("certType", StsConTable.cert_type_vh);
            intent.putExtra("stsVHInfo", info);
        }
        context.startActivity(intent);
    }

}
