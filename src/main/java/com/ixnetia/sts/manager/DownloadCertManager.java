/*
 * Starts a certificate download by opening StsDownloadCertActivity with the phone number,
 * department number and certificate type as intent extras. The callback is kept only in the public
 * result field of the shared instance, where other code can reach it through getInstance().
 */
package com.ixnetia.sts.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;

import com.ixnetia.sts.listener.OnGetCertResult;
import com.ixnetia.sts.view.StsDownloadCertActivity;

public class DownloadCertManager {
    @SuppressLint("StaticFieldLeak")
    public static DownloadCertManager manager = new DownloadCertManager();

    public static DownloadCertManager getInstance() {
        return manager;
    }

    public OnGetCertResult result;

    /**
     * 下载证书
     *
     * @param activity     发起请求的Activity
     * @param phoneNum     手机号
     * @param departmentNo 部门编号
     * @param certType     证书类型
     * @param result       返回下载结果
     */
    public void downloadCert(Activity activity, String phoneNum, String departmentNo,
                             int certType, OnGetCertResult result) {
        // Stored before the activity starts, so it is in place by the time the new screen runs.
        this.result = result;
        Intent intent = new Intent(activity, StsDownloadCertActivity.class);
        intent.putExtra("certType", certType);
        intent.putExtra("phoneNum", phoneNum);
        intent.putExtra("departmentNo", departmentNo);
        activity.startActivity(intent);
    }

}
