/*
 * Shows a non-cancelable dialog where the user picks a whole number of hours with plus and minus
 * buttons, tinted with the cached theme color. init builds the dialog and must run before any
 * click arrives, because onClick uses the views, context and listener it stores. Confirming
 * reports the chosen hours in seconds together with the auto-extension checkbox. Cancelling saves
 * the no-more-hints checkbox through StsCacheUtil and reports -1.
 */
package com.ixnetia.sts.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnetia.sts.R;
import com.ixnetia.sts.listener.StsPKCacheDialogListener;

public class StsPKCacheUtil implements View.OnClickListener {

    public AlertDialog alertDialog;
    /**
     * Hour count shown in tvTime. Clicks only step it up while it is below 24 and down while it is
     * above 1.
     */
    public int timeNum;
    public TextView tvTime, tvTimeTip;
    public ImageView ivAdd, ivSubtract;
    public CheckBox cbNotMoreHints, cbAutoExtension;
    public StsPKCacheDialogListener listener;
    public Context context;
    public int themeColor;

    @SuppressLint("DefaultLocale")
    public void init(Context context, String title, StsPKCacheDialogListener listener) {
        this.context = context;
        this.listener = listener;
        themeColor = StsCacheUtil.getThemeColor(context);
        // The dialog is shown before its window is set up. If getWindow returns null, init stops
        // here and no content, listeners or title are set.
        alertDialog = new AlertDialog.Builder(context).setCancelable(false).create();
        alertDialog.show();
        Window window = alertDialog.getWindow();
        if(null == window) {
            return;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if(null != windowManager) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
            // Width is 80% of the real screen width, so 1080 pixels gives an 864-pixel dialog, and
            // the height wraps the content.
            double width = metrics.widthPixels * 0.8;
            window.setLayout((int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        window.setContentView(R.layout.sts_dialog_private_key);
        tvTime = window.findViewById(R.id.tv_time);
        tvTime.setText(title);
        tvTime.setTextColor(themeColor);
        // The title must be an integer string, otherwise parseInt throws. It is shown as given and
        // not clamped to 1..24.
        timeNum = Integer.parseInt(title);
        tvTimeTip = window.findViewById(R.id.tv_time_tip);
        tvTimeTip.setText(String.format(context.getString(R.string.sts_pk_cache_dialog_content), timeNum));
        ivAdd = window.findViewById(R.id.iv_add);
        ivSubtract = window.findViewById(R.id.iv_subtract);
        ivAdd.setOnClickListener(this);
        ivSubtract.setOnClickListener(this);
        // Buttons start gray at the ends of the range: below 2 the minus button is gray, and above
        // 23 the plus button is. The gray is only a color, and onClick enforces the limits itself.
        if(timeNum < 2) {
            ivSubtract.setBackgroundColor(context.getResources().getColor(R.color.stsColorGrayDark));
        } else {
            ivSubtract.setBackgroundColor(themeColor);
        }
        if(timeNum > 23) {
            ivAdd.setBackgroundColor(context.getResources().getColor(R.color.stsColorGrayDark));
        } else {
            ivAdd.setBackgroundColor(themeColor);
        }
        TextView tvDialogOk = window.findViewById(R.id.tv_dialog_ok);
        GradientDrawable okDrawable = new GradientDrawable();
        okDrawable.setCornerRadius(context.getResources().getDimension(R.dimen.sts_dp_4));
        okDrawable.setColor(themeColor);
        tvDialogOk.setBackground(okDrawable);
        tvDialogOk.setOnClickListener(this);
        TextView tvDialogCancel = window.findViewById(R.id.tv_dialog_cancel);
        GradientDrawable cancelDrawable = new GradientDrawable();
        cancelDrawable.setCornerRadius(context.getResources().getDimension(R.dimen.sts_dp_4));
        cancelDrawable.setStroke((int) context.getResources().getDimension(R.dimen.sts_dp_0_5), themeColor);
        cancelDrawable.setColor(context.getResources().getColor(R.color.stsColorWhite));
        tvDialogCancel.setBackground(cancelDrawable);
        tvDialogCancel.setTextColor(themeColor);
        tvDialogCancel.setOnClickListener(this);
        cbNotMoreHints = window.findViewById(R.id.cb_not_more_hints);
        cbAutoExtension = window.findViewById(R.id.cb_auto_extension);
        // The no-more-hints box starts from the stored flag, and only the cancel path writes it
        // back.
        boolean flag = StsCacheUtil.getPKCacheDialogHintFlag(context);
        cbNotMoreHints.setChecked(flag);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == R.id.iv_add) {
            // Stepping up always leaves room to step down, so the minus button gets the theme
            // color first. The count moves only while it is below 24, and reaching 24 grays the
            // plus button.
            ivSubtract.setBackgroundColor(themeColor);
            if (timeNum < 24) {
                timeNum += 1;
                tvTime.setText(String.valueOf(timeNum));
                tvTimeTip.setText(String.format(context.getString(R.string.sts_pk_cache_dialog_content), timeNum));
                if(timeNum > 23) {
                    ivAdd.setBackgroundColor(context.getResources().getColor(R.color.stsColorGrayDark));
                }
            }
        } else if(id == R.id.iv_subtract) {
            // Mirror of the plus branch: the count drops only while it is above 1, and reaching 1
            // grays the minus button.
            ivAdd.setBackgroundColor(themeColor);
            if (timeNum > 1) {
                timeNum -= 1;
                tvTime.setText(String.valueOf(timeNum));
                tvTimeTip.setText(String.format(context.getString(R.string.sts_pk_cache_dialog_content), timeNum));
                if(timeNum < 2) {
                    ivSubtract.setBackgroundColor(context.getResources().getColor(R.color.stsColorGrayDark));
                }
            }
        } else if(id == R.id.tv_dialog_ok) {
            // Dismisses before reporting, so 3 hours is reported as "10800". The no-more-hints box
            // is not saved on this path.
            alertDialog.dismiss();
            // hours converted to seconds
            listener.pkCacheResult(String.valueOf(timeNum * 60 * 60), cbAutoExtension.isChecked());
        } else if(id == R.id.tv_dialog_cancel) {
            // Cancel stores the no-more-hints choice, then reports "-1" with auto-extension forced
            // to false, which the listener gets in place of a duration.
            alertDialog.dismiss();
            StsCacheUtil.setPKCacheDialogHintFlag(context, cbNotMoreHints.isChecked());
            listener.pkCacheResult(String.valueOf(-1), false);
        }
    }

}
