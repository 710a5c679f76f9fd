/*
 * Wires AccountSecurityActivity's views to its ButterKnife annotations. It looks up each view in
 * source, stores the two Switch instances into the activity's fields, and attaches click listeners
 * that call onItemClick. The two switches also get touch listeners that call onItemTouch. Each
 * view is kept so that unbind can detach its listeners; unbind works once and throws on a second
 * call.
 */
package com.ixnetia.cs.ncd.ui.mine.setting;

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

public class AccountSecurityActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null in unbind and marks the binding as released.
   */
  public AccountSecurityActivity target;

  /**
   * These view references exist only so unbind can remove the listeners it attached.
   */
  public View viewSwitchGesture;

  public View viewSwitchFingerprint;

  public View viewBack;

  public View viewGestureItem;

  public View viewChangeGesture;

  public View viewFingerprintItem;

  /**
   * Suppresses the lint warning about setting touch listeners on clickable views without calling
   * performClick.
   */
  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public AccountSecurityActivity_ViewBinding(AccountSecurityActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source; the description string is used in
    // that error message.
    view = Utils.findRequiredView(source, R.id.switch_gesture, "field 'switchGesture', method 'onItemClick', and method 'onItemTouch'");
    target.switchGesture = Utils.castView(view, R.id.switch_gesture, "field 'switchGesture'", Switch.class);
    viewSwitchGesture = view;
    // ButterKnife's debouncing listener drops rapid repeat clicks, so a double tap reaches
    // onItemClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    // Returns onItemTouch's result, so true for ACTION_MOVE consumes the drag before the Switch
    // can act on it.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onItemTouch(v, event);
      }
    });
    view = Utils.findRequiredView(source, R.id.switch_fingerprint, "field 'switchFingerprint', method 'onItemClick', and method 'onItemTouch'");
    target.switchFingerprint = Utils.castView(view, R.id.switch_fingerprint, "field 'switchFingerprint'", Switch.class);
    viewSwitchFingerprint = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        return target.onItemTouch(v, event);
      }
    });
    // The back icon, both rows and the change-password text have click handlers only and are not
    // assigned to any activity field.
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onItemClick'");
    viewBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_gesture, "method 'onItemClick'");
    viewGestureItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_change_gesture_pwd, "method 'onItemClick'");
    viewChangeGesture = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_fingerprint, "method 'onItemClick'");
    viewFingerprintItem = view;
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
    AccountSecurityActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the activity's view fields so they do not outlive the released binding.
    target.switchGesture = null;
    target.switchFingerprint = null;

    // The anonymous listeners capture target, so removing them drops the views' references back to
    // the activity.
    viewSwitchGesture.setOnClickListener(null);
    viewSwitchGesture.setOnTouchListener(null);
    viewSwitchGesture = null;
    viewSwitchFingerprint.setOnClickListener(null);
    viewSwitchFingerprint.setOnTouchListener(null);
    viewSwitchFingerprint = null;
    viewBack.setOnClickListener(null);
    viewBack = null;
    viewGestureItem.setOnClickListener(null);
    viewGestureItem = null;
    viewChangeGesture.setOnClickListener(null);
    viewChangeGesture = null;
    viewFingerprintItem.setOnClickListener(null);
    viewFingerprintItem = null;
  }
}
