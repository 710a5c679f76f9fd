/*
 * Acts as the hub for certificate operations: viewing the certificate, the signature image, PIN
 * cache time, PIN reset and change, and fingerprint use. Each action calls CertUtils with a
 * callback that shows the result message and closes the screen when the code reports that no
 * certificate exists. Successful certificate and signature results are forwarded as intent extras
 * to CertInfoActivity and SignImgActivity. The fingerprint switch always reflects
 * CertUtils.isFingerprintEnabled: it is set in onCreate and re-read after each toggle result.
 */
package com.ixnetia.cs.ncd.ui.mine.cert;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.OnGetCertResult;
import com.ixnetia.sts.listener.OnModifyPinResult;
import com.ixnetia.sts.listener.OnResetPinResult;
import com.ixnetia.sts.listener.OnSignImgResult;
import com.ixnetia.sts.models.CommonResult;
import com.ixnetia.sts.models.GetCertResult;
import com.ixnetia.sts.models.SignImgResult;
import com.ixnetia.sts.models.StsCertInfo;

import app.callback.StatusCallback;
import app.cert.net.CertActions;
import app.security.ui.CertUtils;

public class CertManagerActivity extends BaseActivity implements StatusCallback {

    public Unbinder unbinder;

    @BindView(R.id.switch_fingerprint)
    public Switch switchFingerprint;

    /**
     * Syncs the switch to the stored setting rather than to whatever the user last tapped. Called
     * from onCreate and after each toggle result.
     */
    public final void updateFingerprintSwitch() {
        if (CertUtils.isFingerprintEnabled(this)) {
            switchFingerprint.setChecked(true);
        } else {
            switchFingerprint.setChecked(false);
        }
    }

    @OnClick({R.id.fl_back, R.id.tv_view_cert, R.id.tv_sign_img, R.id.tv_pkcache_time, R.id.tv_reset_pin, R.id.tv_modify_pin})
    public void onClick(View view) {

        switch (view.getId()) {
            // Fetches the certificate through a callback. Only a success carrying a non-null
            // StsCertInfo opens the detail screen, because CertInfoActivity reads its fields
            // without null checks.
            case R.id.tv_view_cert:
                // 查看证书信息
                CertUtils.getCert(this, new OnGetCertResult() {
                    @Override
                    public void getCertCallBack(GetCertResult result) {
                        if (result.resultCode == StsCodeTable.rtnCode_success) {
                            StsCertInfo stsCertInfo = result.stsCertInfo;
                            if (stsCertInfo != null) {
                                Intent intent = new Intent(CertManagerActivity.this, CertInfoActivity.class);
                                intent.putExtra("certsInfo", stsCertInfo);
                                startActivity(intent);
                            } else {
                                showToast("读取证书信息失败");
                            }
                        } else if (result.resultCode == StsCodeTable.rtnCode_cert_not_exist) {
                            showToast(result.resultMsg);
                            finish();
                        } else {
                            showToast(result.resultMsg);
                        }
                    }
                });
                break;

            case R.id.tv_sign_img:
                // 获取手写板签名图
                CertUtils.getSignImg(this, new OnSignImgResult() {
                    @Override
                    public void getSignImgCallBack(SignImgResult result) {
                        if (result.resultCode == StsCodeTable.rtnCode_success) {
                            // The raw image bytes travel as the "img" extra, which SignImgActivity
                            // decodes in its onCreate.
                            Intent intent = new Intent(CertManagerActivity.this, SignImgActivity.class);
                            intent.putExtra("img", result.signImg);
                            startActivity(intent);
                        } else if (result.resultCode == StsCodeTable.rtnCode_cert_not_exist) {
                            showToast(result.resultMsg);
                            finish();
                        } else {
                            showToast(result.resultMsg);
                        }
                    }
                });
                break;

            case R.id.tv_pkcache_time:
                // 设置密码缓存时间
                CertUtils.setPKCacheTime(this, "", result -> {
                    showToast(result.resultMsg);
                    if (result.resultCode == StsCodeTable.rtnCode_success) {
                        String phoneNum = getUserInfo().phoneNum;
                        CertActions.refreshToken(CertManagerActivity.this, phoneNum,
                                "", "0", "", CertManagerActivity.this);
                    } else if (result.resultCode == StsCodeTable.rtnCode_cert_not_exist) {
                        finish();
                    }
                });
                break;

            case R.id.tv_reset_pin:
                // 重置PIN码
                CertUtils.resetPin(this, new OnResetPinResult() {
                    @Override
                    public void getResetPinCallBack(CommonResult result) {
                        // Reset and modify PIN both show the message for every result and differ
                        // only in the CertUtils call. Neither changes this screen except to close
                        // it when no certificate exists.
                        showToast(result.resultMsg);
                        if (result.resultCode == StsCodeTable.rtnCode_cert_not_exist) {
                            finish();
                        }
                    }
                });
                break;

            case R.id.tv_modify_pin:
                // 修改PIN码
                CertUtils.modifyPin(this, new OnModifyPinResult() {
                    @Override
                    public void getModifyPinCallBack(CommonResult result) {
                        showToast(result.resultMsg);
                        if (result.resultCode == StsCodeTable.rtnCode_cert_not_exist) {
                            finish();
                        }
                    }
                });
                break;

            case R.id.fl_back:
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cert);
        // Must follow setContentView. switchFingerprint is null until binding, so
        // updateFingerprintSwitch can only run after this.
        unbinder = ButterKnife.bind(this);

        updateFingerprintSwitch();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
    }

    /**
     * The row and the switch both lead here, so tapping either one toggles the setting.
     */
    @OnClick({R.id.rl_fingerprint, R.id.switch_fingerprint})
    public void onItemClick(View view) {
        int id = view.getId();
        if (id == R.id.rl_fingerprint ||
                id == R.id.switch_fingerprint) {
            toggleFingerprint();
        }
    }

    public final void toggleFingerprint() {
        // The new value inverts the stored setting, not the switch's checked state, so the request
        // follows storage even if the switch flipped itself on the tap.
        boolean open = !CertUtils.isFingerprintEnabled(this);
        // On any result other than a missing certificate, the switch is re-read from CertUtils, so
        // it shows the setting now reported whether the change succeeded or not.
        CertUtils.setFingerprintEnabled(this, open, result -> {
            showToast(result.resultMsg);
            if (result.resultCode == StsCodeTable.rtnCode_cert_not_exist) {
                finish();
            } else {
                updateFingerprintSwitch();
            }
        });
    }

    // 拖动开关时不切换状态
    @OnTouch(R.id.switch_fingerprint)
    public boolean onItemTouch(View view, MotionEvent event) {
        // Consuming ACTION_MOVE keeps the switch from following the finger. Down and up events
        // still reach it, so a plain tap produces a click that goes to onItemClick.
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            return true;
        }
        return false;
    }

    /**
     * Receives the result of CertActions.refreshToken from the cache-time flow. Only the message is
     * shown; the code is ignored.
     */
    @Override
    public void onStatus(int code, String msg) {
        // Only the message is shown; the code is ignored.
        showToast(msg);
    }
}
