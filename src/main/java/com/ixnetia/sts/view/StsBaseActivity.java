/*
 * Base activity for the SDK screens. On each start it tints the status bar with the cached theme
 * colour on API 21 and later, and it offers a null-to-empty string helper and a long toast helper.
 */
package com.ixnetia.sts.view;

import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixnetia.sts.util.StsCacheUtil;
import com.ixnetia.sts.util.StsToastUtil;

public class StsBaseActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(StsCacheUtil.getThemeColor(this));
        }
    }

    public String isNull(String s) {
        if (s == null) {
            return "";
        }
        return s;
    }

    public void showToast(String s) {
        StsToastUtil.showToastLongTime(this, s);
    }

}
