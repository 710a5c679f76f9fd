/*
 * Wires MineFragment to its layout: the constructor looks up the list and three header text views
 * into the fragment's fields, and routes clicks on the user row and the three certificate views to
 * onClick and onCertClick. unbind reverses this once, clearing the fragment's fields and every
 * listener.
 */
package com.ixnetia.cs.ncd.ui.mine;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;

public class MineFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind uses null to detect a second call.
   */
  public MineFragment fragment;

  /**
   * These views are kept only so that unbind can detach their listeners.
   */
  public View userInfoView;

  public View cert1View;

  public View certConfirmView;

  public View cert2View;

  @UiThread
  public MineFragment_ViewBinding(final MineFragment fragment, View rootView) {
    this.fragment = fragment;

    // Each lookup fails with an exception naming the field if the layout lacks the id, so the
    // fragment's fields are non-null after binding.
    fragment.listView = Utils.findRequiredViewAsType(rootView, R.id.list_view, "field 'listView'", ListView.class);
    fragment.tvUserName = Utils.findRequiredViewAsType(rootView, R.id.tv_user_name, "field 'tvUserName'", TextView.class);
    fragment.tvUserPhone = Utils.findRequiredViewAsType(rootView, R.id.tv_user_phone, "field 'tvUserPhone'", TextView.class);
    fragment.tvLoginRegister = Utils.findRequiredViewAsType(rootView, R.id.tv_login_register, "field 'tvLoginRegister'", TextView.class);

    userInfoView = Utils.findRequiredView(rootView, R.id.ll_user_info, "method 'onClick'");
    // Debouncing listeners drop rapid repeat clicks before they reach the fragment.
    userInfoView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onClick(clicked);
      }
    });

    // All three certificate views share onCertClick, which tells them apart by view id.
    cert1View = Utils.findRequiredView(rootView, R.id.cert_manager_one, "method 'onCertClick'");
    cert1View.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onCertClick(clicked);
      }
    });

    certConfirmView = Utils.findRequiredView(rootView, R.id.cert_manager_confirm, "method 'onCertClick'");
    certConfirmView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onCertClick(clicked);
      }
    });

    cert2View = Utils.findRequiredView(rootView, R.id.cert_manager_two, "method 'onCertClick'");
    cert2View.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        fragment.onCertClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MineFragment target = this.fragment;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.fragment = null;

    target.listView = null;
    target.tvUserName = null;
    target.tvUserPhone = null;
    target.tvLoginRegister = null;

    // Removing the listeners drops the references from these views back to the fragment.
    userInfoView.setOnClickListener(null);
    userInfoView = null;

    cert1View.setOnClickListener(null);
    cert1View = null;

    certConfirmView.setOnClickListener(null);
    certConfirmView = null;

    cert2View.setOnClickListener(null);
    cert2View = null;
  }
}
