/*
 * Built by ButterKnife.bind during onCreate, this assigns the two view fields and routes clicks on
 * btnPushOk and close to onBtnClick through debounced listeners. unbind clears both.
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
 * Binds tvPushMsg and btnPushOk to the activity and sends both btnPushOk and close clicks to
 * onBtnClick. Missing views fail at bind time.
 */
public class CertSignActivity_ViewBinding implements Unbinder {
  public CertSignActivity target;

  public View btnPushOkView;

  public View closeView;

  @UiThread
  public CertSignActivity_ViewBinding(final CertSignActivity target, View source) {
    this.target = target;

    View view;
    // Fails at bind time if the view is missing or is not a TextView.
    target.tvPushMsg = Utils.findRequiredViewAsType(source, R.id.tvPushMsg, "field 'tvPushMsg'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnPushOk, "field 'btnPushOk' and method 'onBtnClick'");
    target.btnPushOk = Utils.castView(view, R.id.btnPushOk, "field 'btnPushOk'", Button.class);
    // Kept so unbind can detach the listener independently of the activity's fields.
    btnPushOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    // close has no matching field; only its click listener is bound.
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
    CertSignActivity target = this.target;
    // A null target marks an already unbound instance, so repeated calls throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPushMsg = null;
    target.btnPushOk = null;

    // Detaching listeners frees the anonymous classes that hold the activity through the captured
    // target.
    btnPushOkView.setOnClickListener(null);
    btnPushOkView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
