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
 * Binds tvPushMsg and btnPushOk to the activity and routes clicks on both btnPushOk and close to
 * onBtnClick. Missing views fail here through the findRequired calls.
 */
public class CertLoginActivity_ViewBinding implements Unbinder {
  public CertLoginActivity target;

  public View btnPushOkView;

  public View closeView;

  @UiThread
  public CertLoginActivity_ViewBinding(final CertLoginActivity target, View source) {
    this.target = target;

    View view;
    target.tvPushMsg = Utils.findRequiredViewAsType(source, R.id.tvPushMsg, "field 'tvPushMsg'", TextView.class);
    view = Utils.findRequiredView(source, R.id.btnPushOk, "field 'btnPushOk' and method 'onBtnClick'");
    target.btnPushOk = Utils.castView(view, R.id.btnPushOk, "field 'btnPushOk'", Button.class);
    btnPushOkView = view;
    // The debouncing listener ignores a repeat tap that arrives before the first has been handled,
    // so onBtnClick does not start two logins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    // close has no field on the activity. Only its click is bound.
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
    CertLoginActivity target = this.target;
    // This may run once. A second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvPushMsg = null;
    target.btnPushOk = null;

    // Removing the listeners drops their captured reference to the activity.
    btnPushOkView.setOnClickListener(null);
    btnPushOkView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
