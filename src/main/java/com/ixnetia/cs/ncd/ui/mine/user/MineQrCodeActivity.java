/*
 * Displays a QR code built from the signed-in user's ID card name, ID card number, phone number
 * and device id, sized to the screen width. onCreate inflates the layout, binds the views, resizes
 * the image view and then renders the code. onDestroy releases the view bindings made in onCreate.
 */
package com.ixnetia.cs.ncd.ui.mine.user;

import android.content.Context;
import android.graphics.Bitmap;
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

import common.qrcode.QrCodeHelper;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;

import app.security.ui.DeviceUtils;

public class MineQrCodeActivity extends BaseActivity {

    /**
     * Set by ButterKnife.bind in onCreate and released in onDestroy.
     */
    public Unbinder unbinder;

    @BindView(R.id.iv_qr_code)
    public ImageView ivQrCode;

    @OnClick({R.id.iv_back})
    public void onClick(View view) {
        if(view.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_qr_code);
        unbinder = ButterKnife.bind(this);

        ViewGroup.LayoutParams params = ivQrCode.getLayoutParams();

        // getRealMetrics reports the full display width including system bars. On a screen 1080
        // pixels wide, the image view becomes an 864 by 864 square (0.8 × 1080). If the window
        // service is unavailable, the size from the layout is kept.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        if(wm != null){
            wm.getDefaultDisplay().getRealMetrics(dm);

            int width = dm.widthPixels;
            params.width = (int) (0.8 * width);
            params.height = (int) (0.8 * width);
            ivQrCode.setLayoutParams(params);
        }

        // The four fields are joined with '&' in a fixed order: name, ID number, phone, device id.
        // That order defines the text the code carries.
        String content = getUserInfo().idCardName + "&" + getUserInfo().idCardNum + "&" + getUserInfo().phoneNum + "&" + DeviceUtils.getDeviceId();
        Bitmap qrCode = QrCodeHelper.getInstance().createQrCode(content);
        ivQrCode.setImageBitmap(qrCode);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        unbinder.unbind();
    }


}
