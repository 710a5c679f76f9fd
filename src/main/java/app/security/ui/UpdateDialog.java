/*
 * Shows a non-cancelable update prompt with version, size, time and notes, and starts the download
 * through the activity's binder when an update button is tapped. One shared instance keeps the
 * activity, mode, UpdateInfo and dialog from the latest show call, and onClick and startDownload
 * read those fields. Mode 2 lets the user cancel. Mode 3 hides cancel and keeps the dialog open
 * after the download starts.
 */
package app.security.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.cs.ncd.beans.UpdateInfo;
import com.ixnetia.cs.ncd.service.DownloadAppService;

import java.util.Locale;

public class UpdateDialog implements View.OnClickListener {
    public BaseActivity activity;
    public int updateMode;         // 为3时隐藏取消按钮，开始下载后不关闭弹框
    public UpdateInfo updateInfo;
    public AlertDialog dialog;

    /**
     * The suppression covers lint's warning about a static field holding a BaseActivity; each show
     * call replaces the stored references.
     */
    @SuppressLint("StaticFieldLeak")
    public static UpdateDialog sharedInstance = new UpdateDialog();

    public static UpdateDialog getInstance(){
        return sharedInstance;
    }

    public void show(BaseActivity activity, final int mode, UpdateInfo updateInfo) {
        this.activity = activity;
        this.updateMode = mode;
        this.updateInfo = updateInfo;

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
        window.setContentView(R.layout.about_version_update_dialog);
        // 对话框控件
        TextView tvVersion = window.findViewById(R.id.tvVersion);                   // 版本号
        TextView tvSize = window.findViewById(R.id.tvSize);                         // 大小
        TextView tvTime = window.findViewById(R.id.tvTime);                         // 更新时间
        TextView tvContent = window.findViewById(R.id.tvContent);                   // 更新内容
        TextView tvUpdate = window.findViewById(R.id.tvUpdate);                     // 普通更新按钮
        TextView tvCancel = window.findViewById(R.id.tvCancel);                     // 取消
        tvVersion.setText(String.format(Locale.CHINA, "版本：V%s", updateInfo.versionName));
        // The cast to double keeps the fraction: 1,572,864 bytes gives "1.50MB", where integer
        // division would give 1. Locale.CHINA fixes "." as the decimal mark.
        tvSize.setText(String.format(Locale.CHINA, "大小：%.2fMB", (double) updateInfo.newApkSize / 1024 / 1024));
        tvUpdate.setOnClickListener(this);
        // The data-saving button appears only when updateType is 2 on entry, and shows patchSize
        // in the same format.
        if (updateInfo.updateType == 2) {                        // 差分更新按钮
            TextView tvUpdateDiff = window.findViewById(R.id.tvUpdateDiff);
            tvUpdateDiff.setVisibility(View.VISIBLE);
            tvUpdateDiff.setOnClickListener(this);
            tvUpdateDiff.setText(String.format(Locale.CHINA, "省流量更新（%.2fMB）", (double) updateInfo.patchSize / 1024 / 1024));
        }
        tvTime.setText(String.format(Locale.CHINA, "时间：%s", updateInfo.upDateTime));
        tvContent.setText(updateInfo.content);
        // In any mode other than 2 or 3, the cancel view stays visible but gets no listener here.
        if (mode == 2) {
            tvCancel.setOnClickListener(this);
        } else if (mode == 3) {
            tvCancel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvCancel:             // 取消
                dialog.dismiss();
                break;
            case R.id.tvUpdate:             // 普通更新
                // Writes the chosen type back into the shared UpdateInfo, so the download service
                // receives the user's choice.
                updateInfo.updateType = 1;
                startDownload();
                break;
            case R.id.tvUpdateDiff:         // 差分更新
                updateInfo.updateType = 2;
                startDownload();
                break;
        }
    }

    public final void startDownload() {
        // If the service is not bound, the tap does nothing and the dialog stays open.
        if (DownloadAppService.isBound) {
            activity.downloadAppBinder.downloadApp(activity, updateInfo);
            if (updateMode != 3) {          // 模式3下点击更新后对话框不消失
                dialog.dismiss();
            }
        }
    }
}
