/*
 * Displays a handwritten signature image decoded from bytes passed in the intent. The image is
 * sized to the screen width, with a height of two thirds of that width. A rotate control runs the
 * signature update through CertUtils with this activity as the OnSignImgResult callback, and a
 * successful result replaces the displayed bitmap. Back closes the screen.
 */
package com.ixnetia.cs.ncd.ui.mine.cert;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.OnSignImgResult;
import com.ixnetia.sts.models.SignImgResult;

import app.security.ui.CertUtils;

public class SignImgActivity extends BaseActivity implements OnSignImgResult {

    @BindView(R.id.iv_sign_img)
    public ImageView ivSignImg;

    public Unbinder unbinder;

    @OnClick({R.id.fl_back, R.id.tv_signimg_rotate})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_back:
                onBackPressed();
                break;

            case R.id.tv_signimg_rotate:
                // Needs user info; when it is absent the screen closes instead of starting the
                // update.
                if (getUserInfo() != null) {
                    showToast("手写面板支持自动旋转，将手机横向持握即可");
                    CertUtils.updateSignImg(this, this);
                } else {
                    showToast("用户信息为空！");
                    finish();
                }
                break;

            default:
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signimg);
        unbinder = ButterKnife.bind(this);

        // Requires the "img" extra that CertManagerActivity supplies. A missing extra throws on
        // img.length, and bytes that fail to decode give a null bitmap, which leaves the view
        // empty.
        byte[] img = getIntent().getByteArrayExtra("img");
        Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
        ViewGroup.LayoutParams layoutParams = ivSignImg.getLayoutParams();

        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        if (wm != null) {
            // getRealMetrics measures the full display including system bars, so width is the
            // whole screen width in pixels.
            wm.getDefaultDisplay().getRealMetrics(outMetrics);
            int width = outMetrics.widthPixels;
            layoutParams.width = width;
            // Integer division runs first: a width of 1080 gives 360 * 2 = 720, and 1081 also
            // gives 720 because the remainder is dropped.
            layoutParams.height = (width / 3) * 2;
            ivSignImg.setLayoutParams(layoutParams);
        }

        ivSignImg.setImageBitmap(bitmap);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    @Override
    public void getSignImgCallBack(SignImgResult result) {
        // The message shows for every result. On success the new bytes are decoded and replace the
        // image in place, keeping the size set in onCreate.
        showToast(result.resultMsg);
        if (result.resultCode == StsCodeTable.rtnCode_success) {
            byte[] img = result.signImg;
            Bitmap bitmap = BitmapFactory.decodeByteArray(img, 0, img.length);
            ivSignImg.setImageBitmap(bitmap);
        } else if (result.resultCode == StsCodeTable.rtnCode_cert_exist) {
            finish();
        }
    }
}
