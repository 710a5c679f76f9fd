/*
 * Binds the two EditTexts and the ValidCodeButton into ResetGestureActivity's fields. Clicks on
 * tv_valid_code, iv_back and btn_next go to onBtnClick through debouncing listeners. The clickable
 * views are kept here so that unbind can remove their listeners after nulling the activity's
 * fields. A null target marks the binding as cleared, so a second unbind throws
 * IllegalStateException.
 */
package com.ixnetia.cs.ncd.ui.launch;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.customview.ValidCodeButton;

public class ResetGestureActivity_ViewBinding implements Unbinder {
  public ResetGestureActivity target;

  public View validCodeView;

  public View backView;

  public View nextView;

  @UiThread
  public ResetGestureActivity_ViewBinding(final ResetGestureActivity target, View source) {
    this.target = target;

    View view;
    target.etPhoneNum = Utils.findRequiredViewAsType(source, R.id.et_phone_num, "field 'etPhoneNum'", EditText.class);
    target.etValidCode = Utils.findRequiredViewAsType(source, R.id.et_valid_code, "field 'etValidCode'", EditText.class);
    // tv_valid_code is both a field and a click source. It is found once as a plain View and then
    // cast, and castView fails if it is not a ValidCodeButton.
    view = Utils.findRequiredView(source, R.id.tv_valid_code, "field 'tvValidCode' and method 'onBtnClick'");
    target.tvValidCode = Utils.castView(view, R.id.tv_valid_code, "field 'tvValidCode'", ValidCodeButton.class);
    validCodeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBtnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_next, "method 'onBtnClick'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local before this.target is cleared, so the activity's fields can
    // still be nulled afterwards.
    ResetGestureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhoneNum = null;
    target.etValidCode = null;
    target.tvValidCode = null;

    validCodeView.setOnClickListener(null);
    validCodeView = null;
    backView.setOnClickListener(null);
    backView = null;
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
