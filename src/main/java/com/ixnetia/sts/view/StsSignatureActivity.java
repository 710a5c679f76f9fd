/*
 * Shows a full-screen handwriting pad, sizes it and its four buttons for the screen orientation,
 * and turns the finished drawing into PNG bytes. init reads withServer and a SignImgSetting from
 * the intent, using a default when the setting is absent. It then fixes or frees the orientation
 * and passes pen and background settings to StsSignView. In auto mode only, orientationConfig runs
 * again on each rotation. Completing either hands the bytes to SignImgManager's callback or, when
 * withServer is set, posts them through StsNetRequest.uploadSignImg. Cancel, back, a null crop or
 * an IOException each report a code through the same callback and finish.
 */
package com.ixnetia.sts.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetia.sts.R;
import com.ixnetia.sts.STShield;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.manager.SignImgManager;
import com.ixnetia.sts.models.SignImgResult;
import com.ixnetia.sts.models.SignImgSetting;
import com.ixnetia.sts.net.StsNetRequest;
import com.ixnetia.sts.util.StsBaseUtil;
import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsLogUtil;
import com.ixnetia.sts.view.custom.StsSignView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * @description : 手写签名界面
 */
public class StsSignatureActivity extends StsBaseActivity implements View.OnClickListener {

    public StsSignView stsSignView;

    public TextView tvCancel;
    public TextView tvClear;
    public TextView tvStepBack;
    public TextView tvComplete;

    /**
     * 手写签名画板的标准宽度
     */
    public int standardWidth;
    /**
     * 手写签名画板的标准高度
     */
    public int standardHeight;

    /**
     * 签名完成后是否需要上传服务器
     */
    public boolean withServer;

    /**
     * 用户设置的屏幕显示方向
     * 2 = 固定横屏
     * 3 = 固定竖屏
     * 其他 = 自动旋转屏幕
     */
    public int userOrientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the navigation and status bars. The sticky immersive flag lets the bars reappear
        // briefly on a swipe and then hide again.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        setContentView(R.layout.sts_activity_signature);

        init(getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        init(intent);
    }

    /**
     * Static wrappers forwarding to StsLogUtil, used for the orientation tracing and for the
     * IOException in onResult.
     */
    public static void logE(Context context, String msg) {
        StsLogUtil.logE(context, msg);
    }

    public static void logW(String msg) {
        StsLogUtil.logW(msg);
    }

    @SuppressLint("SourceLockedOrientationActivity")
    private void init(Intent intent) {
        withServer = intent.getBooleanExtra("withServer", false);
        //获取签名图片设置参数
        SignImgSetting signImgSetting = (SignImgSetting) intent.getSerializableExtra("signImgSetting");
        // A missing setting falls back to a default-constructed SignImgSetting, so the reads below
        // never hit null and take its default values.
        if(signImgSetting == null){
            signImgSetting = new SignImgSetting();
        }
        userOrientation = signImgSetting.getUserOrientation();
        standardWidth = signImgSetting.getStandardWidth();
        standardHeight = signImgSetting.getStandardHeight();

        stsSignView = findViewById(R.id.mySignView);

        tvCancel = findViewById(R.id.signature_cancel);
        tvClear = findViewById(R.id.signature_clear);
        tvStepBack = findViewById(R.id.signature_step_back);
        tvComplete = findViewById(R.id.signature_complete);
        tvCancel.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        tvStepBack.setOnClickListener(this);
        tvComplete.setOnClickListener(this);
        //横竖屏切换处理
        if (userOrientation == STShield.ORIENTATION_LANDSCAPE) {
            logW("用户设置了固定横屏");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            orientationConfig(Configuration.ORIENTATION_LANDSCAPE, false);
        } else if (userOrientation == STShield.ORIENTATION_PORTRAIT) {
            logW("用户设置了固定竖屏");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            orientationConfig(Configuration.ORIENTATION_PORTRAIT, false);
        } else {
            logW("用户设置了自动切换横竖屏");
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            orientationConfig(getResources().getConfiguration().orientation, false);
        }
        //设置画笔与背景
        stsSignView.setPaintStrokeWidth(signImgSetting.getPaintStrokeWidth());
        stsSignView.setPaintColor(signImgSetting.getPaintColor());
        stsSignView.setImgBackgroundColor(signImgSetting.getImgBackgroundColor());
    }

    @Override
    public void onStart() {
        super.onStart();

        int colorStyle = StsCacheUtil.getThemeColor(this);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setCornerRadius(getResources().getDimension(R.dimen.sts_dp_4));
        gradientDrawable.setColor(colorStyle);

        tvCancel.setBackground(gradientDrawable);
        tvClear.setBackground(gradientDrawable);
        tvStepBack.setBackground(gradientDrawable);
        tvComplete.setBackground(gradientDrawable);
    }

    /**
     * 手机横竖屏切换时候调用，或用户获取配置参数时候调用
     * 如果是屏幕横竖屏切换时候调用，此时传入的orientation是系统检测到的准确的方向
     * 如果是用户获取配置参数时候调用，此时传入的orientation是依据用户设置的屏幕显示方向所转换的，这里的orientation无需做横竖屏的判断，直接能反应出用户设置的方向
     */
    private void orientationConfig(int orientation, boolean isReorientation) {
        logW(" ");
        logW("改变手写面板界面参数");
        logW("是否切换了方向 = " + isReorientation);
        //获取当前屏幕的实际尺寸
        final WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            int displayWidth = metrics.widthPixels;
            int displayHeight = metrics.heightPixels;
            logW("屏幕尺寸 = " + displayWidth + " * " + displayHeight);

            RelativeLayout partRl = findViewById(R.id.rl);
            float textFontSize = tvCancel.getTextSize();
            int textPadding = tvCancel.getPaddingTop();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tvCancel.getLayoutParams();
            int topAndBottomAndLeftAndRightMargin = layoutParams.topMargin;

            FrameLayout.LayoutParams rlLp;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                logW("竖屏");
                double height = displayHeight;
                double width = displayWidth;
                // Portrait keeps the pad at the landscape aspect ratio. With a 1080 x 2340 screen
                // the ratio is 2340/1080 ≈ 2.167, so the pad becomes 1080 x 498 (1080/2.167). A 40
                // px text shrinks to about 18 px, and padding and margins shrink likewise.
                double heightWidthRatio = height / width;
                logW("长短边比例 = " + heightWidthRatio);
                double itemMainHeight = width / heightWidthRatio;
                int panelHeight = (int) itemMainHeight;
                logW("面板尺寸 = " + displayWidth + " * " + panelHeight);

                rlLp = new FrameLayout.LayoutParams(displayWidth, panelHeight);

                textFontSize = (float) (textFontSize / heightWidthRatio);
                textPadding = (int) (textPadding / heightWidthRatio);
                topAndBottomAndLeftAndRightMargin = (int) (topAndBottomAndLeftAndRightMargin / heightWidthRatio);
            } else {
                logW("横屏");
                rlLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // Coming back from portrait, multiplying by width/height (about 2.167 again for
                // 2340 x 1080) reverses the earlier division, so 18.46 px text returns to 40 px.
                // The int casts can leave padding and margins a pixel short. Landscape without a
                // prior turn leaves the values unchanged.
                if (isReorientation) {
                    logW("由竖屏切换到横屏，需要计算变化倍数");
                    double width = displayWidth;
                    double height = displayHeight;
                    double heightWidthRatio = width / height;
                    logW("长短边比例 = " + heightWidthRatio);

                    textFontSize = (float) (textFontSize * heightWidthRatio);
                    textPadding = (int) (textPadding * heightWidthRatio);
                    topAndBottomAndLeftAndRightMargin = (int) (topAndBottomAndLeftAndRightMargin * heightWidthRatio);
                } else {
                    logW("原本就是横屏，无需变换");
                }
                logW("面板尺寸 = " + displayWidth + " * " + displayHeight);
            }
            //更新手写面板主体容器尺寸
            rlLp.gravity = Gravity.CENTER;
            partRl.setLayoutParams(rlLp);
            //更新手写面板四个按钮的参数
            layoutParams.topMargin = topAndBottomAndLeftAndRightMargin;
            layoutParams.bottomMargin = topAndBottomAndLeftAndRightMargin;
            layoutParams.rightMargin = topAndBottomAndLeftAndRightMargin;
            layoutParams.leftMargin = topAndBottomAndLeftAndRightMargin;
            tvCancel.setLayoutParams(layoutParams);
            tvCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize);
            tvCancel.setPadding(textPadding, textPadding, textPadding, textPadding);
            tvClear.setLayoutParams(layoutParams);
            tvClear.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize);
            tvClear.setPadding(textPadding, textPadding, textPadding, textPadding);
            tvStepBack.setLayoutParams(layoutParams);
            tvStepBack.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize);
            tvStepBack.setPadding(textPadding, textPadding, textPadding, textPadding);
            tvComplete.setLayoutParams(layoutParams);
            tvComplete.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize);
            tvComplete.setPadding(textPadding, textPadding, textPadding, textPadding);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        logW(" ");
        logW("系统检测到切换了屏幕方向");
        // Only auto-rotate mode reacts; fixed modes keep the sizing done in init. Passing true
        // lets the landscape branch scale the portrait-shrunk values back up.
        if (userOrientation != STShield.ORIENTATION_LANDSCAPE && userOrientation != STShield.ORIENTATION_PORTRAIT) {
            logW("调用了改变参数的方法");
            orientationConfig(newConfig.orientation, true);
        }
    }

    @Override
    public void onBackPressed() {
        // Reports the canceled code through the sign image callback before closing. The cancel
        // button routes here as well.
        SignImgResult signImgResult = new SignImgResult();
        signImgResult.resultCode = StsCodeTable.rtnCode_canceled;
        signImgResult.resultMsg = StsCodeTable.rtnMsg_canceled;
        SignImgManager.getInstance().signImgResult.getSignImgCallBack(signImgResult);

        this.finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.signature_cancel) {
            onBackPressed();
        } else if (id == R.id.signature_clear) {
            stsSignView.clear();
        } else if (id == R.id.signature_step_back) {
            stsSignView.stepBack();
        } else if (id == R.id.signature_complete) {
            // isTouch stops completion on an untouched pad; in that case only a toast is shown.
            if(stsSignView.isTouch()){
                onResult();
            }else{
                showToast("请签名");
            }
        }
    }

    private void onResult(){
        try {
            // The crop is produced at the standard size from the settings. A null result is
            // reported as a sign image error rather than as an empty image.
            Bitmap bitmap = stsSignView.getCropBitmap(standardWidth, standardHeight);
            if(null != bitmap){
                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 does not change the output. Flush and
                // close on a ByteArrayOutputStream leave the collected bytes readable by
                // toByteArray.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, bs);
                bs.flush();
                bs.close();
                byte[] signImgBytes = bs.toByteArray();
                if(!withServer){
                    //返回签名图片
                    SignImgResult signImgResult = new SignImgResult();
                    signImgResult.resultCode = StsCodeTable.rtnCode_success;
                    signImgResult.resultMsg = StsCodeTable.rtnMsg_success;
                    signImgResult.signImg = signImgBytes;
                    SignImgManager.getInstance().signImgResult.getSignImgCallBack(signImgResult);
                    finish();
                }else {
                    //上传签名图片
                    HashMap<String, String> postParams = new HashMap<>();
                    postParams.put("app_key", StsCacheUtil.getAppKey(this));
                    postParams.put("secret_key", StsCacheUtil.getSecretKey(this));
                    postParams.put("type", "2");
                    postParams.put("data_id", StsCacheUtil.getUseId(this));
                    postParams.put("data_base64", Base64.encodeToString(signImgBytes, Base64.NO_WRAP));
                    postParams.put("phone_info", StsBaseUtil.getDeviceIdentification(this));
                    postParams.put("nonce", StsBaseUtil.getRandomNumber());
                    postParams.put("time", String.valueOf(System.currentTimeMillis()));
                    StsNetRequest.uploadSignImg(this, signImgBytes, postParams);
                }
            }else {
                SignImgResult signImgResult = new SignImgResult();
                signImgResult.resultCode = StsCodeTable.rtnCode_sign_img_error;
                signImgResult.resultMsg = StsCodeTable.rtnMsg_sign_img_error;
                SignImgManager.getInstance().signImgResult.getSignImgCallBack(signImgResult);
                finish();
            }
        } catch (IOException e) {
            // A failure while writing the PNG ends the same way as a null crop: the error code
            // goes through the callback and the screen finishes.
            e.printStackTrace();
            logE(this, "手写签名 IOException e：" + e.getMessage());

            SignImgResult signImgResult = new SignImgResult();
            signImgResult.resultCode = StsCodeTable.rtnCode_sign_img_error;
            signImgResult.resultMsg = StsCodeTable.rtnMsg_sign_img_error;
            SignImgManager.getInstance().signImgResult.getSignImgCallBack(signImgResult);
            finish();
        }
    }
}
