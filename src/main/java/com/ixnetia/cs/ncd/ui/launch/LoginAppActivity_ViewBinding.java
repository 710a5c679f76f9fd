/*
 * Connects btn_fingerprint and btn_gesture to LoginAppActivity.onClick through debouncing click
 * listeners. It keeps both views so that unbind can detach the listeners. A null target marks the
 * binding as cleared, so unbinding twice throws.
 */
package com.ixnetia.cs.ncd.ui.launch;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;

public class LoginAppActivity_ViewBinding implements Unbinder {
  public LoginAppActivity target;

  public View fingerprintView;

  public View gestureView;

  @UiThread
  public LoginAppActivity_ViewBinding(LoginAppActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_fingerprint, "method 'onClick'");
    fingerprintView = view;
    // The debouncing listener ignores a click that follows another one too closely, so a double
    // tap does not start two fingerprint checks or open two activities.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_gesture, "method 'onClick'");
    gestureView = view;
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    fingerprintView.setOnClickListener(null);
    fingerprintView = null;
    gestureView.setOnClickListener(null);
    gestureView = null;
  }
}
