/*
 * Built by ButterKnife.bind in the activity's onCreate. It fills the two view fields and gives
 * btnPushOk and close each a debounced listener that calls onBtnClick. unbind, called from
 * onDestroy, reverses all of it.
 */
package com.ixnetia.cs.ncd.ui.scan;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;

/**
 * Binds tvPushMsg and btnPushOk to the activity and sends clicks on btnPushOk and close to
 * onBtnClick. A missing view fails at bind time.
 */
public class CertSealActivity_ViewBinding implements Unbinder {
  public CertSealActivity target;

  public View btnPushOkView;

  public View closeView;

  @UiThread
  public CertSealActivity_ViewBinding(final CertSealActivity target, View source) {
    this.target = target;

    View view;
    // Throws if tvPushMsg is absent or is not a TextView, so the layout set before binding must
    // contain it.
    target.tvPushMsg = Utils.findRequiredViewAsType(source, R.id.tvPushMsg, "field 'tvPushMsg'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnPushOk, "field 'btnPushOk' and method 'onBtnClick'");
    target.btnPushOk = Utils.castView(view, R.id.btnPushOk, "field 'btnPushOk'", Button.class);
    // The raw views are kept here so unbind can still remove their listeners after the activity's
    // fields are nulled.
    btnPushOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    // close has no field on the activity. It is looked up only so a click handler can be attached.
    view = Utils.findRequiredView(source, R.id.close, "method 'onBtnClick'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CertSealActivity target = this.target;
    // target doubles as the bound flag, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPushMsg = null;
    target.btnPushOk = null;

    // Removing the listeners releases the anonymous classes that captured the activity.
    btnPushOkView.setOnClickListener(null);
    btnPushOkView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
