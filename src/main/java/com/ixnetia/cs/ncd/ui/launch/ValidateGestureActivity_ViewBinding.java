/*
 * Binds locusview and tvStatus into ValidateGestureActivity and sends clicks on tv_forgot_gesture
 * to its onClick through a debouncing listener. unbind nulls both fields, removes the listener and
 * clears target. Calling it a second time therefore throws IllegalStateException.
 */
package com.ixnetia.cs.ncd.ui.launch;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.customview.LocusPwdView;

public class ValidateGestureActivity_ViewBinding implements Unbinder {
  public ValidateGestureActivity target;

  public View forgotGestureView;

  @UiThread
  public ValidateGestureActivity_ViewBinding(final ValidateGestureActivity target, View source) {
    this.target = target;

    View view;
    // Both lookups fail if the id is missing from source or the view has the wrong type. The
    // layout must therefore contain a LocusPwdView and a TextView with these ids.
    target.locusview = Utils.findRequiredViewAsType(source, R.id.locusview, "field 'locusview'", LocusPwdView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, R.id.tv_status, "field 'tvStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_forgot_gesture, "method 'onClick'");
    forgotGestureView = view;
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
    ValidateGestureActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.locusview = null;
    target.tvStatus = null;

    forgotGestureView.setOnClickListener(null);
    forgotGestureView = null;
  }
}
