/*
 * Wires CertManagerActivity to its layout. The constructor finds eight views and attaches their
 * listeners. The fingerprint switch is stored in the activity and gets both a click and a touch
 * listener. Six controls (back, view certificate, signature image, cache time, reset PIN and
 * modify PIN) send clicks to onClick, and the fingerprint row sends them to onItemClick. Each view
 * is kept in a field so unbind can detach exactly the listeners it set.
 */
package com.ixnetia.cs.ncd.ui.mine.cert;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;

public class CertManagerActivity_ViewBinding implements Unbinder {
  public CertManagerActivity target;

  /**
   * The only view with two listeners, so unbind must clear both.
   */
  public View viewSwitchFingerprint;

  public View viewBack;

  public View viewViewCert;

  public View viewSignImg;

  public View viewPkcacheTime;

  public View viewResetPin;

  public View viewModifyPin;

  public View viewRlFingerprint;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public CertManagerActivity_ViewBinding(CertManagerActivity target, View source) {
    this.target = target;

    View view;
    // The lookup and the cast are separate steps here because the same view also receives
    // listeners. The quoted text names every binding, so a missing id reports all of them.
    view = Utils.findRequiredView(source, R.id.switch_fingerprint, "field 'switchFingerprint', method 'onItemClick', and method 'onItemTouch'");
    target.switchFingerprint = Utils.castView(view, R.id.switch_fingerprint, "field 'switchFingerprint'", Switch.class);
    viewSwitchFingerprint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    // Not debounced: the touch result decides whether the Switch sees the event at all, so the
    // event is forwarded directly and its boolean returned unchanged.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onItemTouch(v, event);
      }
    });
    // These six views share onClick, which tells them apart by id.
    view = Utils.findRequiredView(source, R.id.fl_back, "method 'onClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_view_cert, "method 'onClick'");
    viewViewCert = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_sign_img, "method 'onClick'");
    viewSignImg = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_pkcache_time, "method 'onClick'");
    viewPkcacheTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_reset_pin, "method 'onClick'");
    viewResetPin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_modify_pin, "method 'onClick'");
    viewModifyPin = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // The row also goes to onItemClick, so tapping the row and tapping the switch both toggle the
    // setting.
    view = Utils.findRequiredView(source, R.id.rl_fingerprint, "method 'onItemClick'");
    viewRlFingerprint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    CertManagerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The switch is the only activity field; the other views were held here alone.
    target.switchFingerprint = null;

    viewSwitchFingerprint.setOnClickListener(null);
    // The touch listener has to be removed separately, because clearing the click listener leaves
    // it in place.
    viewSwitchFingerprint.setOnTouchListener(null);
    viewSwitchFingerprint = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewViewCert.setOnClickListener(null);
    viewViewCert = null;
    viewSignImg.setOnClickListener(null);
    viewSignImg = null;
    viewPkcacheTime.setOnClickListener(null);
    viewPkcacheTime = null;
    viewResetPin.setOnClickListener(null);
    viewResetPin = null;
    viewModifyPin.setOnClickListener(null);
    viewModifyPin = null;
    viewRlFingerprint.setOnClickListener(null);
    viewRlFingerprint = null;
  }
}
