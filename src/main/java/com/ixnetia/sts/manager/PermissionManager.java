/*
 * Checks storage-write and phone-state permissions. It reports success at once when they are
 * already granted or the device predates runtime permissions; otherwise it opens
 * StsPermissionActivity and leaves the callback in the public permissionResult field of the shared
 * instance.
 */
package com.ixnetia.sts.manager;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.ixnetia.sts.listener.OnPermissionResult;
import com.ixnetia.sts.models.CommonResult;
import com.ixnetia.sts.view.StsPermissionActivity;

public class PermissionManager {
    @SuppressLint("StaticFieldLeak")
    public static PermissionManager manager = new PermissionManager();

    public static PermissionManager getInstance() {
        return manager;
    }

    public OnPermissionResult permissionResult;

    /**
     * 权限申请
     *
     * @param context          上下文
     * @param permissionResult 返回申请结果
     */
    public void requestPermissions(Context context, OnPermissionResult permissionResult) {
        this.permissionResult = permissionResult;
        // Runtime checks apply only from API 23 (M). Older devices skip them and receive success
        // code 1 synchronously.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // If either permission is missing, the permission screen opens and no callback fires
            // here; if both are granted, success is reported immediately.
            if (context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                    context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(context, StsPermissionActivity.class);
                context.startActivity(intent);
            } else {
                this.permissionResult.permissionCallBack(new CommonResult(1, "\u6210\u529f"));
            }
        } else {
            this.permissionResult.permissionCallBack(new CommonResult(1, "\u6210\u529f"));
        }
    }
}
