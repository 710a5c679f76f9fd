/*
 * Connects UserGradeActivity to its layout: it fills the senior marker and two text fields and
 * sends clicks on the back icon and the apply button to the activity's onClick. unbind clears
 * those fields and listeners and may run only once.
 */
package com.ixnetia.cs.ncd.ui.mine.authentication;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;

public class UserGradeActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which makes a second unbind throw.
   */
  public UserGradeActivity activity;

  public View backView;

  public View applyView;

  @UiThread
  public UserGradeActivity_ViewBinding(final UserGradeActivity activity, View rootView) {
    this.activity = activity;

    // A missing id fails here with an exception naming the field, not later with a null view.
    activity.ivSeniorGradeSel = Utils.findRequiredViewAsType(rootView, R.id.iv_senior_grade_sel, "field 'ivSeniorGradeSel'", ImageView.class);
    activity.tvUserName = Utils.findRequiredViewAsType(rootView, R.id.tv_grade_user_name, "field 'tvUserName'", TextView.class);
    activity.tvUserPhone = Utils.findRequiredViewAsType(rootView, R.id.tv_grade_user_phone, "field 'tvUserPhone'", TextView.class);

    backView = Utils.findRequiredView(rootView, R.id.iv_back, "method 'onClick'");
    // Both views share onClick, which picks the action from the view id.
    backView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });

    applyView = Utils.findRequiredView(rootView, R.id.btn_apply, "method 'onClick'");
    applyView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        activity.onClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    UserGradeActivity target = this.activity;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.ivSeniorGradeSel = null;
    target.tvUserName = null;
    target.tvUserPhone = null;

    // Detaching the listeners stops these views from calling into the finished activity.
    backView.setOnClickListener(null);
    backView = null;

    applyView.setOnClickListener(null);
    applyView = null;
  }
}
