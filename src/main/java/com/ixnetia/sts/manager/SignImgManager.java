/*
 * Opens the handwritten signature page, either without the server or with server use requested
 * through the withServer extra, and keeps the caller's result listener on a shared instance.
 */
package com.ixnetia.sts.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;

import com.ixnetia.sts.listener.OnSignImgResult;
import com.ixnetia.sts.models.SignImgSetting;
import com.ixnetia.sts.view.StsSignatureActivity;

/**
 * 手写签名管理类
 */
public class SignImgManager {

    @SuppressLint("StaticFieldLeak")
    public static SignImgManager manager = new SignImgManager();

    public static SignImgManager getInstance() {
        return manager;
    }

    /**
     * The two entry points differ only in withServer. Each call replaces signImgResult, so only
     * the latest caller's listener is held.
     */
    public void draw(Context context, SignImgSetting signImgSetting, OnSignImgResult signImgResult) {
        this.signImgResult = signImgResult;
        Intent intent = new Intent(context, StsSignatureActivity.class);
        intent.putExtra("withServer", false);
        intent.putExtra("signImgSetting", signImgSetting);
        context.startActivity(intent);
    }

    public void drawWithServer(Context context, SignImgSetting signImgSetting, OnSignImgResult signImgResult) {
        this.signImgResult = signImgResult;
        Intent intent = new Intent(context, StsSignatureActivity.class);
        intent.putExtra("withServer", true);
        intent.putExtra("signImgSetting", signImgSetting);
        context.startActivity(intent);
    }

    /**
     * Public field, set by draw or drawWithServer before the page starts.
     */
    public OnSignImgResult signImgResult;

}
