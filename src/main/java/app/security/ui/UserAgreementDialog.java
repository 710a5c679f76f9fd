/*
 * Shows a non-cancelable agreement dialog on a shared instance and reports the user's choice to a
 * ToggleCallback. show stores the activity and listener that onClick later uses, so a newer show
 * call replaces them. The two link views open UserAgreementActivity and leave the dialog up. The
 * decline and accept views close it and call onChanged with false or true.
 */
package app.security.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.cs.ncd.ui.login.UserAgreementActivity;

import app.callback.ToggleCallback;

public class UserAgreementDialog implements View.OnClickListener {
    public BaseActivity activity;
    public AlertDialog dialog;
    public ToggleCallback listener;

    /**
     * The instance keeps the last BaseActivity passed to show.
     */
    @SuppressLint("StaticFieldLeak")
    public static UserAgreementDialog sharedInstance = new UserAgreementDialog();

    public static UserAgreementDialog getInstance(){
        return sharedInstance;
    }

    public void show(BaseActivity activity, ToggleCallback listener) {
        this.activity = activity;
        this.listener = listener;

        // 创建自定义弹框
        dialog = new AlertDialog.Builder(activity)
                .setCancelable(false)
                .create();
        dialog.show();
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        // 对话框规格
        window.setBackgroundDrawableResource(R.color.dialog_background);
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getRealMetrics(dm);
            int width = (int) (dm.widthPixels * 0.8);    // 对话框的宽度限制为屏幕的80%
            window.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        window.setContentView(R.layout.activity_user_agreement_dialog);
        // 点击协议链接
        window.findViewById(R.id.tvUserInfo).setOnClickListener(this);
        window.findViewById(R.id.tvPolicy).setOnClickListener(this);
        // 不同意、同意
        window.findViewById(R.id.tvAgree).setOnClickListener(this);
        window.findViewById(R.id.tvNo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvUserInfo:           // 协议链接
            case R.id.tvPolicy:
                // The dialog is not dismissed, so after returning from the agreement screen the
                // user still has to decide.
                activity.startActivity(new Intent(activity, UserAgreementActivity.class));
                break;
            case R.id.tvNo:                 // 不同意
                // The dialog closes before the listener is notified. Because it is not cancelable,
                // these two views are the only way it reports a result.
                dialog.dismiss();
                listener.onChanged(false);
                break;
            case R.id.tvAgree:              // 同意
                dialog.dismiss();
                listener.onChanged(true);
                break;
        }
    }


}
