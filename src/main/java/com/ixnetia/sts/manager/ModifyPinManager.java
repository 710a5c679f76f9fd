/*
 * Opens StsModifyPinActivity for a PIN change and keeps the caller's callback in the public
 * modifyPinResult field of the shared instance; no result is produced here.
 */
package com.ixnetia.sts.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.ixnetia.sts.listener.OnModifyPinResult;
import com.ixnetia.sts.view.StsModifyPinActivity;

public class ModifyPinManager {
    @SuppressLint("StaticFieldLeak")
    public static ModifyPinManager manager = new ModifyPinManager();

    public static ModifyPinManager getInstance() {
        return manager;
    }

    public OnModifyPinResult modifyPinResult;

    /**
     * 修改PIN码
     *
     * @param context         上下文
     * @param modifyPinResult 返回修改结果
     */
    public void modifyPin(Context context, OnModifyPinResult modifyPinResult) {
        // Replaces any earlier callback, so only the latest caller's listener is kept.
        this.modifyPinResult = modifyPinResult;
        Intent intent = new Intent(context, StsModifyPinActivity.class);
        context.startActivity(intent);
    }
}
