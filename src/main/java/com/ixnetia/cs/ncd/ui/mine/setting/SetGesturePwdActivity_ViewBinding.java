/*
 * Binds SetGesturePwdActivity's six annotated view fields from source, and routes clicks on
 * confirm, forget, cancel and back to the activity's onClick. It keeps the four clickable views so
 * unbind can detach their listeners and null the fields; a second unbind throws.
 */
package com.ixnetia.cs.ncd.ui.mine.setting;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.customview.LocusPwdView;

public class SetGesturePwdActivity_ViewBinding implements Unbinder {
  /**
   * Set to null in unbind, which marks the binding as released.
   */
  public SetGesturePwdActivity target;

  /**
   * Held only so unbind can clear the click listeners.
   */
  public View viewConfirm;

  public View viewForget;

  public View viewCancel;

  public View viewBack;

  @UiThread
  public SetGesturePwdActivity_ViewBinding(SetGesturePwdActivity target, View source) {
    this.target = target;

    View view;
    // Throws if the id is missing or the view is not of the given type, so a layout without these
    // views fails in onCreate.
    target.topBarTitle = Utils.findRequiredViewAsType(source, R.id.setTopView_title, "field 'topBarTitle'", TextView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tv_tip, "field 'tvTip'", TextView.class);
    target.locusview = Utils.findRequiredViewAsType(source, R.id.locusview, "field 'locusview'", LocusPwdView.class);
    // Confirm is both a field (its enabled state and color are changed) and a click source.
    view = Utils.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm' and method 'onClick'");
    target.btnConfirm = Utils.castView(view, R.id.btn_confirm, "field 'btnConfirm'", Button.class);
    viewConfirm = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.llOperation = Utils.findRequiredViewAsType(source, R.id.ll_operation, "field 'llOperation'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_forget, "field 'tvForget' and method 'onClick'");
    target.tvForget = Utils.castView(view, R.id.tv_forget, "field 'tvForget'", TextView.class);
    viewForget = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // Cancel and back have handlers only and no activity field.
    view = Utils.findRequiredView(source, R.id.btn_cancel, "method 'onClick'");
    viewCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SetGesturePwdActivity target = this.target;
    // Guards against a second unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the activity's view fields before detaching listeners.
    target.topBarTitle = null;
    target.tvTip = null;
    target.locusview = null;
    target.btnConfirm = null;
    target.llOperation = null;
    target.tvForget = null;

    viewConfirm.setOnClickListener(null);
    viewConfirm = null;
    viewForget.setOnClickListener(null);
    viewForget = null;
    viewCancel.setOnClickListener(null);
    viewCancel = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
