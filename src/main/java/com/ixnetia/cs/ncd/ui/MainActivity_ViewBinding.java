/*
 * Connects MainActivity to its layout: the constructor finds the four tab icon and label views and
 * assigns them to the activity's fields, then attaches click listeners to the two tab containers
 * and the scan button that forward to onTabClick and onBtnClick. The three clickable views are
 * kept in fields so unbind can detach their listeners.
 */
package com.ixnetia.cs.ncd.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;

public class MainActivity_ViewBinding implements Unbinder {
  public MainActivity target;

  public View homeTabView;

  public View mineTabView;

  public View qrScanView;

  /**
   * Each lookup throws if source lacks the id or the view has the wrong type, so the layout must
   * contain all seven views. DebouncingOnClickListener wraps each handler so rapid repeated clicks
   * are filtered.
   */
  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    View view;
    target.ivHome = Utils.findRequiredViewAsType(source, R.id.ivHome, "field 'ivHome'", ImageView.class);
    target.tvHome = Utils.findRequiredViewAsType(source, R.id.tvHome, "field 'tvHome'", TextView.class);
    target.ivMine = Utils.findRequiredViewAsType(source, R.id.ivMine, "field 'ivMine'", ImageView.class);
    target.tvMine = Utils.findRequiredViewAsType(source, R.id.tvMine, "field 'tvMine'", TextView.class);
    view = Utils.findRequiredView(source, R.id.llHome, "method 'onTabClick'");
    homeTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTabClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.llMine, "method 'onTabClick'");
    mineTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTabClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivQrScan, "method 'onBtnClick'");
    qrScanView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onBtnClick(v);
      }
    });
  }

  /**
   * A second call throws because target is cleared first. Afterwards the activity's view fields
   * are null and the three listeners are removed, so these views no longer reference the activity.
   */
  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivHome = null;
    target.tvHome = null;
    target.ivMine = null;
    target.tvMine = null;

    homeTabView.setOnClickListener(null);
    homeTabView = null;
    mineTabView.setOnClickListener(null);
    mineTabView = null;
    qrScanView.setOnClickListener(null);
    qrScanView = null;
  }
}
