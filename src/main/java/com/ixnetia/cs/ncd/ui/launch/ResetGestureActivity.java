/*
 * Collects a phone number and a six-digit SMS code and passes them to the injected LoginPresenter.
 * The send-code button calls sendVerifyCode with apiType 1, and btn_next calls login with apiType
 * 2. The presenter reports back through onUploadSuccess and onUploadFailure with that same
 * apiType. A successful login returns RESULT_OK to the caller, while back returns RESULT_CANCELED.
 * SMS read and receive permissions are requested on start and checked again after any denial.
 */
package com.ixnetia.cs.ncd.ui.launch;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.cs.ncd.customview.ValidCodeButton;

import app.presenter.LoginPresenter;
import app.view.contract.UploadView;
import app.security.ui.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class ResetGestureActivity extends BaseActivity implements UploadView {

    @Inject
    public LoginPresenter presenter;
    @BindView(R.id.et_phone_num)
    public EditText etPhoneNum;
    @BindView(R.id.et_valid_code)
    public EditText etValidCode;
    @BindView(R.id.tv_valid_code)
    public ValidCodeButton tvValidCode;
    public Unbinder unbinder;

    public String phoneNumber;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_gesture);
        unbinder = ButterKnife.bind(this);
        activityComponent.inject(this);
        presenter.attachView(this);
        // For a logged-in user the number is filled in and locked, so codes go only to that
        // account's number.
        if (getUserInfo() != null) {
            etPhoneNum.setText(getUserInfo().phoneNum);
            etPhoneNum.setEnabled(false);
        }
        // With afterRefusal false, every missing SMS permission is requested and no dialog is shown.
        requestPermissions(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        presenter.detachView();
    }

    @Override
    public void onUploadSuccess(int apiType) {
        // apiType 1 means the code was sent: the button's start is called and focus moves to the
        // code field. apiType 2 means the login succeeded: the caller gets RESULT_OK.
        if (apiType == 1) {
            tvValidCode.start();
            etValidCode.requestFocus();
        } else if (apiType == 2) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onUploadFailure(int apiType) {
        // Only a failed code request calls init on the button. A failed login leaves every field
        // as it is.
        if (apiType == 1)
            tvValidCode.init();
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @OnClick({R.id.tv_valid_code, R.id.btn_next, R.id.iv_back})
    public void onBtnClick(View view) {
        switch (view.getId()) {
            case R.id.tv_valid_code:
                if (judgeInputInfo()) {
                    tvValidCode.init();
                    presenter.sendVerifyCode(1, phoneNumber, "3");
                }
                break;
            case R.id.btn_next:
                if (!judgeInputInfo())
                    return;
                String code = DeviceUtils.formatInput(etValidCode.getText().toString().trim());
                // The length check runs on the formatted code. For example, a five-digit entry
                // shows the six-digit toast and login is never called.
                if ("".equals(code) || code.length() != 6) {
                    showToast("请输入6位数验证码！");
                    return;
                }
                presenter.login(2, phoneNumber, code);
                break;
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }

    /**
     * As a side effect it stores the formatted number in phoneNumber, which both button paths then
     * send. It returns false and shows a toast if the number is empty or fails isPhoneNumber.
     */
    public final boolean judgeInputInfo() {
        phoneNumber = DeviceUtils.formatInput(etPhoneNum.getText().toString().trim());
        if ("".equals(phoneNumber)) {
            showToast("请输入手机号码！");
            return false;
        } else if (!DeviceUtils.isPhoneNumber(phoneNumber)) {
            showToast("手机号码格式错误！");
            return false;
        }
        return true;
    }

    /**
     * With afterRefusal true (after a denial), permissions the system will no longer prompt for are
     * collected into a dialog pointing to settings, and the rest are requested again. Below
     * Android 6.0 nothing happens.
     */
    public void requestPermissions(boolean afterRefusal) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StringBuilder tips = new StringBuilder();
            List<String> permissions = new ArrayList<>();
            // Example after a denial where READ_SMS is blocked from further prompts and
            // RECEIVE_SMS is not. READ_SMS goes into tips and RECEIVE_SMS is requested again.
            // Because the request list is not empty, no dialog is shown on this pass.
            if (checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                if (afterRefusal && !shouldShowRequestPermissionRationale(Manifest.permission.READ_SMS)) {
                    tips.append("读取短信").append("、");
                } else {
                    permissions.add(Manifest.permission.READ_SMS);
                }
            }
            if (checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED) {
                if (afterRefusal && !shouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS)) {
                    tips.append("接收短信").append("、");
                } else {
                    permissions.add(Manifest.permission.RECEIVE_SMS);
                }
            }
            if (permissions.size() != 0) {
                String[] perArr = new String[permissions.size()];
                permissions.toArray(perArr);
                requestPermissions(perArr, 0);
            } else if (!TextUtils.isEmpty(tips.toString())) {
                // Each name is appended with a trailing one-character separator, so the last
                // character is cut off. With two names the message lists both, joined by one
                // separator.
                String tip = tips.substring(0, tips.length() - 1);
                AlertDialog dialog = new AlertDialog.Builder(this)
                        .setMessage("您已禁止" + tip + "权限，请在权限设置里开启权限")
                        .setCancelable(false)
                        .setNegativeButton("确定", null)
                        .create();
                dialog.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Any denied permission triggers a second pass with afterRefusal true.
        boolean allGranted = true;
        // grantResults matches permissions index by index. An empty result, as when the request is
        // interrupted, leaves allGranted true, so nothing more happens.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                allGranted = false;
            }
        }
        if (!allGranted) {
            requestPermissions(true);
        }
    }
}
