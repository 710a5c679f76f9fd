package com.ixnetia.cs.ncd.ui.mine.setting;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;

/**
 * Binds SettingActivity's version TextView and routes clicks on the back icon and the four menu
 * rows to onItemClick. Each clickable view is kept so unbind can detach its listener; unbind nulls
 * the target, and calling it twice throws.
 */
public class SettingActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind; the next unbind call checks this.
   */
  public SettingActivity target;

  /**
   * View references kept only for removing listeners in unbind.
   */
  public View viewBack;

  public View viewAccountSecurity;

  public View viewCheckUpdate;

  public View viewUserAgreement;

  public View viewCall;

  @UiThread
  public SettingActivity_ViewBinding(SettingActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the version view is missing or not a TextView.
    target.tvAppVersion = Utils.findRequiredViewAsType(source, R.id.tv_app_version, "field 'tvAppVersion'", TextView.class);
    // The menu rows have click handlers only and are not assigned to any activity field.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onItemClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_account_security, "method 'onItemClick'");
    viewAccountSecurity = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_check_update, "method 'onItemClick'");
    viewCheckUpdate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_user_agreement, "method 'onItemClick'");
    viewUserAgreement = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_call, "method 'onItemClick'");
    viewCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SettingActivity target = this.target;
    // Guards against releasing the bindings twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvAppVersion = null;

    // Removing the listeners drops their captured reference to the activity.
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewAccountSecurity.setOnClickListener(null);
    viewAccountSecurity = null;
    viewCheckUpdate.setOnClickListener(null);
    viewCheckUpdate = null;
    viewUserAgreement.setOnClickListener(null);
    viewUserAgreement = null;
    viewCall.setOnClickListener(null);
    viewCall = null;
  }
}
