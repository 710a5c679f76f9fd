/*
 * Binds UserAgreementActivity's progress bar and WebView fields from source, and sends debounced
 * clicks on ivBack to target.onBtnClick. unbind reverses this and throws if it is called twice.
 */
package com.ixnetia.cs.ncd.ui.login;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;

public class UserAgreementActivity_ViewBinding implements Unbinder {
  public UserAgreementActivity target;

  /**
   * Held only so unbind can remove the back icon's listener, since the activity keeps no field for
   * that view.
   */
  public View backView;

  @UiThread
  public UserAgreementActivity_ViewBinding(final UserAgreementActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or the view has another type.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBtnClick'");
    backView = view;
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
    UserAgreementActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.webView = null;

    backView.setOnClickListener(null);
    backView = null;
  }
}
