/*
 * Checks the storage-write and phone-state permissions, asks for any that are missing, then
 * reports the outcome once through PermissionManager's callback and closes. On Android M and
 * later, init first explains the missing permissions in a dialog that cannot be cancelled; its
 * button calls requestPermissions(false). Below M, or when both permissions are held, success is
 * reported at once. Each system result goes to onRequestPermissionsResult, which either reports
 * success or calls requestPermissions(true). Asking therefore repeats until a round grants
 * everything it asked for, giving success, or nothing can be asked again, giving failure.
 */
package com.ixnetia.sts.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.ixnetia.sts.R;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.manager.PermissionManager;
import com.ixnetia.sts.models.CommonResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限申请
 */
public class StsPermissionActivity extends StsBaseActivity {

    private void init(Intent intent) {
        // 申请两个必要的权限： 读写手机存储、获取手机信息
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StringBuilder sbPermission = new StringBuilder();
            // Each missing permission adds a line to the dialog text; an empty builder means both
            // are already granted.
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                sbPermission.append("* 读写手机存储（读取和写入本应用的缓存数据）；\n");
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                sbPermission.append("* 获取手机信息（判断设备安全环境是否改变）；\n");
            }
            if (sbPermission.length() != 0) {
                AlertDialog permissionDialog = new AlertDialog.Builder(this)
                        .setTitle("提示")
                        .setMessage("此操作需要您开启以下权限：\n" + sbPermission.toString() + "\n拒绝以上权限可能导致部分功能无法使用。" +
                                "本应用承诺不会私自收集您的个人隐私信息，侵害您的权益。")
                        .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(false);
                            }
                        })
                        .setCancelable(false)
                        .create();
                permissionDialog.show();
            } else {
                success();
            }
        } else {
            // 默认获取到权限
            success();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An interrupted request comes back with empty arrays and grants nothing.
        boolean granted = grantResults.length > 0;
        // Any single denial clears the flag; grantResults is indexed in step with permissions.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        if (!granted) {
            // 权限如果有未通过的，再次处理
            requestPermissions(true);
        } else {
            // 权限都通过
            success();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestPermissions(boolean suggestRefuse) {
        StringBuilder sbError = new StringBuilder();
        List<String> permissions = new ArrayList<>();

        // 已被拒绝且不再提示的权限记入提示，已授予的略过，其余重新申请
        if (!suggestRefuse || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            sbError.append("读写手机存储");
            sbError.append("、");
        }

        if (!suggestRefuse || shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        } else if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            sbError.append("获取手机信息");
            sbError.append("、");
        }

        // 申请权限
        if (permissions.size() != 0) {
            String[] permission = new String[permissions.size()];
            // Request code 0 is passed here, and onRequestPermissionsResult does not check it.
            requestPermissions(permissions.toArray(permission), 0);
        } else {
            // Reached only when nothing can be asked again. The substring drops the trailing
            // separator before the names are shown, and the button reports failure.
            AlertDialog errorDialog = new AlertDialog.Builder(this)
                    .setMessage("您已禁止" + sbError.substring(0, sbError.length() - 1) + "权限，请在权限设置里开启权限")
                    .setCancelable(false)
                    .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            failure();
                        }
                    })
                    .create();
            errorDialog.show();
        }
    }

    /**
     * Both outcomes need PermissionManager's permissionResult to be set, and each finishes the
     * activity right after the callback.
     */
    private void success() {
        PermissionManager.getInstance().permissionResult.permissionCallBack
                (new CommonResult(StsCodeTable.rtnCode_success, StsCodeTable.rtnMsg_success));
        finish();
    }

    private void failure() {
        PermissionManager.getInstance().permissionResult.permissionCallBack
                (new CommonResult(StsCodeTable.rtnCode_failure, StsCodeTable.rtnMsg_failure));
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sts_activity_permission);

        init(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        init(intent);
    }
}
