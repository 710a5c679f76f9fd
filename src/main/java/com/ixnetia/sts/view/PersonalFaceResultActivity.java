/*
 * Runs a face liveness check on top of the SDK's liveness activity and hands the outcome back to
 * the caller as an activity result. onCreate first initializes the SDK with the cached license and
 * a config of three distinct actions drawn at random from seven. It then requests camera
 * permission and only after that runs the superclass setup. The completion callback turns an OK
 * status into RESULT_OK with the image under "bestImage", and turns failures and timeouts into
 * RESULT_CANCELED with a message under "resultMsg". A denied permission is asked for again; if the
 * user has chosen not to be asked, a dialog ends the activity as cancelled.
 */
package com.ixnetia.sts.view;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import cn.unitid.liveness.FaceConfig;
import cn.unitid.liveness.FaceLivenessActivity;
import cn.unitid.liveness.FaceSDKManager;
import cn.unitid.liveness.FaceStatusEnum;
import cn.unitid.liveness.LivenessTypeEnum;

import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class PersonalFaceResultActivity extends FaceLivenessActivity {

    /**
     * Failure exit: the message goes under "resultMsg" with RESULT_CANCELED, the same shape
     * onBackPressed and the permission dialog produce.
     */
    private void error(String errMsg) {
        Intent intent = new Intent();
        intent.putExtra("resultMsg", errMsg);
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    /**
     * Initializes the SDK with the license ID and file name from the cache, then fetches the
     * manager's config, edits it and writes it back.
     */
    private void setFaceConfig() {
        String faceLicenseID = StsCacheUtil.getFaceLicenseID(this);
        String faceLicenseFileName = StsCacheUtil.getFaceLicenseFileName(this);
        FaceSDKManager.getInstance().initialize(this, faceLicenseID, faceLicenseFileName);
        List<LivenessTypeEnum> livenessList = new ArrayList<>();
        List<LivenessTypeEnum> items = new ArrayList<>();
        items.add(LivenessTypeEnum.Eye);
        items.add(LivenessTypeEnum.Mouth);
        items.add(LivenessTypeEnum.HeadUp);
        items.add(LivenessTypeEnum.HeadDown);
        items.add(LivenessTypeEnum.HeadLeft);
        items.add(LivenessTypeEnum.HeadRight);
        items.add(LivenessTypeEnum.HeadLeftOrRight);

        // Draws indexes 0 to 6 until three distinct ones are held; repeats are skipped by the
        // contains check, so draws 4, 1, 4, 6 give HeadLeft, Mouth, HeadRight in that order.
        List<Integer> randomItems = new ArrayList<>();
        while (true) {
            if (randomItems.size() == 3) break;
            Random random = new Random();
            // The bound 7 equals the size of items, so an entry added to items is never drawn
            // unless this bound changes too.
            int index = random.nextInt(7);
            if (!randomItems.contains(index)) {
                randomItems.add(index);
                livenessList.add(items.get(index));
            }
        }
        FaceConfig config = FaceSDKManager.getInstance().getFaceConfig();
        config.setLivenessTypeList(livenessList);
        config.setLivenessRandom(true);
        config.setBlurnessValue(0.5f);
        config.setBrightnessValue(40);
        config.setCropFaceValue(400);
        config.setHeadPitchValue(10);
        config.setHeadRollValue(10);
        config.setHeadYawValue(10);
        config.setMinFaceSize(200);
        config.setNotFaceValue(0.6f);
        config.setOcclusionValue(0.5f);
        config.setCheckFaceQuality(true);
        config.setFaceDecodeNumberOfThreads(2);
        FaceSDKManager.getInstance().setFaceConfig(config);
    }

    /**
     * Success exit: the base64 image string goes under "bestImage" with RESULT_OK.
     */
    private void success(String bestImage) {
        Intent intent = new Intent();
        intent.putExtra("bestImage", bestImage);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("resultMsg", "用户取消");
        setResult(RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Config and window flags come before super.onCreate, since Android requires window
        // features to be requested before content is set; mImageLayout is used only after
        // super.onCreate returns.
        setFaceConfig();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestPermissions(false);
        super.onCreate(savedInstanceState);
        mImageLayout.setVisibility(View.GONE);
    }

    @Override
    public void onLivenessCompletion(FaceStatusEnum status, String message, HashMap<String, String> base64ImageCropMap) {
        // The superclass handler runs first; a result is sent only when the status is OK and
        // mIsCompletion is set.
        super.onLivenessCompletion(status, message, base64ImageCropMap);
        if (status == FaceStatusEnum.OK && mIsCompletion) {
            stopPreview();
            try {
                // Only the "bestImage0" entry is used; if it is absent the caller gets an image
                // parse error instead of a success carrying null.
                String bestImage = base64ImageCropMap.get("bestImage0");
                if (bestImage != null) {
                    success(bestImage);
                } else {
                    error("活体检测失败，图片解析错误");
                }
            } catch (Exception e) {
                e.printStackTrace();
                StsLogUtil.logE(this, "活体检测 Exception e：" + e.getMessage());
                error("活体检测失败");
            }
        } else if (status == FaceStatusEnum.Error_DetectTimeout || status == FaceStatusEnum.Error_LivenessTimeout || status == FaceStatusEnum.Error_Timeout) {
            error("活体检测超时");
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A relaunch with a new intent checks the camera permission again and hides the image
        // layout again.
        super.onNewIntent(intent);
        requestPermissions(false);
        mImageLayout.setVisibility(View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // One denied entry is enough to set isRefuse, which re-runs the check in refusal mode.
        boolean isRefuse = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                isRefuse = true;
            }
        }
        if (isRefuse) {
            requestPermissions(true);
        }
    }

    /**
     * Acts only on API 23 and later. Without isRefuse a missing camera permission is always
     * requested. With isRefuse, a permission the system will no longer prompt for is put into the
     * dialog text instead of being requested.
     */
    public void requestPermissions(boolean isRefuse) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StringBuilder refuseStr = new StringBuilder();
            List<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                if (isRefuse && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                    refuseStr.append("相机").append("、");
                } else {
                    permissions.add(Manifest.permission.CAMERA);
                }
            }
            if (permissions.size() != 0) {
                String[] paramPermissions = new String[permissions.size()];
                permissions.toArray(paramPermissions);
                requestPermissions(paramPermissions, 0);
            } else if (!TextUtils.isEmpty(refuseStr.toString())) {
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage("您已禁止" + refuseStr.substring(0, refuseStr.length() - 1) + "权限，请在权限设置里开启权限")
                        .setCancelable(false)
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                error("开启摄像头失败，权限被禁止");
                            }
                        }).create();
                dialog.show();
            }
        }
    }
}
