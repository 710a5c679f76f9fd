/*
 * Binds SignImgActivity's image view and its two buttons. The constructor stores the ImageView in
 * the activity field and routes back and rotate clicks through debounced listeners. unbind nulls
 * that field, detaches both listeners and throws if called twice.
 */
package com.ixnetia.cs.ncd.ui.mine.cert;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;

/**
 * Both buttons call the single onClick method, which switches on the view id.
 */
public class SignImgActivity_ViewBinding implements Unbinder {
  public SignImgActivity target;

  public View viewBack;

  public View viewRotate;

  @UiThread
  public SignImgActivity_ViewBinding(SignImgActivity target, View source) {
    this.target = target;

    View view;
    target.ivSignImg = Utils.findRequiredViewAsType(source, R.id.iv_sign_img, "field 'ivSignImg'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.fl_back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_signimg_rotate, "method 'onClick'");
    viewRotate = view;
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
    SignImgActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is nulled before the fields are cleared, so a repeated unbind fails at the check
    // above instead of touching released views.
    this.target = null;

    target.ivSignImg = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
    viewRotate.setOnClickListener(null);
    viewRotate = null;
  }
}
