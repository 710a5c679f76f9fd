/*
 * Connects LoginActivity's layout to its fields and its click handler through ButterKnife, and
 * later undoes that connection. The constructor finds each required view in source, assigns the
 * six annotated fields on target, and routes clicks on six views to target.onBtnClick through
 * debouncing listeners. It keeps those clickable views in its own fields so unbind can detach
 * their listeners after nulling the activity's fields.
 */
package com.ixnetia.cs.ncd.ui.login;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.customview.ValidCodeButton;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null to detect a second call.
   */
  public LoginActivity target;

  /**
   * Kept only so unbind can remove the listener. The back, commit and agreement views are held the
   * same way because the activity has no fields for them.
   */
  public View validCodeView;

  public View usePhoneView;

  public View backView;

  public View commitView;

  public View userAgreementView;

  public View agreementView;

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view has another
    // type, so the layout must keep these ids and types.
    target.etPhoneNum = Utils.findRequiredViewAsType(source, R.id.etPhoneNum, "field 'etPhoneNum'", AutoCompleteTextView.class);
    target.llValidCode = Utils.findRequiredViewAsType(source, R.id.llValidCode, "field 'llValidCode'", LinearLayout.class);
    target.etValidCode = Utils.findRequiredViewAsType(source, R.id.etValidCode, "field 'etValidCode'", EditText.class);
    // tvValidCode is both a field and a click source, so it is looked up once, cast to
    // ValidCodeButton, and that same view receives the listener.
    view = Utils.findRequiredView(source, R.id.tvValidCode, "field 'tvValidCode' and method 'onBtnClick'");
    target.tvValidCode = Utils.castView(view, R.id.tvValidCode, "field 'tvValidCode'", ValidCodeButton.class);
    validCodeView = view;
    // The debouncing listener suppresses rapid repeat clicks before calling onBtnClick, which
    // limits duplicate code requests and login submissions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    target.ivUserAgreement = Utils.findRequiredViewAsType(source, R.id.ivUserAgreement, "field 'ivUserAgreement'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.tvUsePhone, "field 'tvUsePhone' and method 'onBtnClick'");
    target.tvUsePhone = Utils.castView(view, R.id.tvUsePhone, "field 'tvUsePhone'", TextView.class);
    usePhoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ivBack, "method 'onBtnClick'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvCommit, "method 'onBtnClick'");
    commitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.llUserAgreement, "method 'onBtnClick'");
    userAgreementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBtnClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tvAgreement, "method 'onBtnClick'");
    agreementView = view;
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
    LoginActivity target = this.target;
    // A second unbind fails loudly instead of touching views that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.etPhoneNum = null;
    target.llValidCode = null;
    target.etValidCode = null;
    target.tvValidCode = null;
    target.ivUserAgreement = null;
    target.tvUsePhone = null;

    // Removing the listeners cuts the path from these views back to the activity through the
    // anonymous listener objects.
    validCodeView.setOnClickListener(null);
    validCodeView = null;
    usePhoneView.setOnClickListener(null);
    usePhoneView = null;
    backView.setOnClickListener(null);
    backView = null;
    commitView.setOnClickListener(null);
    commitView = null;
    userAgreementView.setOnClickListener(null);
    userAgreementView = null;
    agreementView.setOnClickListener(null);
    agreementView = null;
  }
}
