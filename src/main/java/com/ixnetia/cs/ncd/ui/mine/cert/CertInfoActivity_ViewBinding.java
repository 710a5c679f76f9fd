/*
 * Connects CertInfoActivity to its inflated layout. The constructor looks up each of the seventeen
 * TextViews by id and stores it in the matching activity field, then finds the back control and
 * routes its clicks to the activity's onClick. unbind undoes both steps, nulling the fields and
 * detaching the listener. It can run only once, because it clears target first. The activity
 * creates this object through ButterKnife.bind and keeps it as its Unbinder.
 */
package com.ixnetia.cs.ncd.ui.mine.cert;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;

public class CertInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value marks the binding as already
   * released.
   */
  public CertInfoActivity target;

  /**
   * Kept so unbind can remove the click listener it set, since the back control has no activity
   * field of its own.
   */
  public View viewBack;

  @UiThread
  public CertInfoActivity_ViewBinding(CertInfoActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws an IllegalStateException naming the quoted field if the id is absent from
    // the layout or the view is not a TextView.
    target.tvCertSn = Utils.findRequiredViewAsType(source, R.id.tv_cert_sn, "field 'tvCertSn'", TextView.class);
    target.tvCertVersion = Utils.findRequiredViewAsType(source, R.id.tv_cert_version, "field 'tvCertVersion'", TextView.class);
    target.tvNotBefore = Utils.findRequiredViewAsType(source, R.id.tv_not_before, "field 'tvNotBefore'", TextView.class);
    target.tvNotAfter = Utils.findRequiredViewAsType(source, R.id.tv_not_after, "field 'tvNotAfter'", TextView.class);
    target.tvCertAlgorithm = Utils.findRequiredViewAsType(source, R.id.tv_cert_algorithm, "field 'tvCertAlgorithm'", TextView.class);
    target.tvIssuerCn = Utils.findRequiredViewAsType(source, R.id.tv_issuer_cn, "field 'tvIssuerCn'", TextView.class);
    target.tvIssuerOu = Utils.findRequiredViewAsType(source, R.id.tv_issuer_ou, "field 'tvIssuerOu'", TextView.class);
    target.tvIssuerO = Utils.findRequiredViewAsType(source, R.id.tv_issuer_o, "field 'tvIssuerO'", TextView.class);
    target.tvIssuerL = Utils.findRequiredViewAsType(source, R.id.tv_issuer_l, "field 'tvIssuerL'", TextView.class);
    target.tvIssuerSt = Utils.findRequiredViewAsType(source, R.id.tv_issuer_st, "field 'tvIssuerSt'", TextView.class);
    target.tvIssuerC = Utils.findRequiredViewAsType(source, R.id.tv_issuer_c, "field 'tvIssuerC'", TextView.class);
    target.tvSubjectCn = Utils.findRequiredViewAsType(source, R.id.tv_subject_cn, "field 'tvSubjectCn'", TextView.class);
    target.tvSubjectOu = Utils.findRequiredViewAsType(source, R.id.tv_subject_ou, "field 'tvSubjectOu'", TextView.class);
    target.tvSubjectO = Utils.findRequiredViewAsType(source, R.id.tv_subject_o, "field 'tvSubjectO'", TextView.class);
    target.tvSubjectL = Utils.findRequiredViewAsType(source, R.id.tv_subject_l, "field 'tvSubjectL'", TextView.class);
    target.tvSubjectSt = Utils.findRequiredViewAsType(source, R.id.tv_subject_st, "field 'tvSubjectSt'", TextView.class);
    target.tvSubjectC = Utils.findRequiredViewAsType(source, R.id.tv_subject_c, "field 'tvSubjectC'", TextView.class);
    view = Utils.findRequiredView(source, R.id.fl_back, "method 'onClick'");
    viewBack = view;
    // ButterKnife's debouncing listener drops a click that arrives while an earlier one is still
    // being dispatched, so a fast double tap on back runs onClick once.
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
    CertInfoActivity target = this.target;
    // Guards against a second unbind. target is read into a local first so the activity's fields
    // can still be cleared after the member is nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tvCertSn = null;
    target.tvCertVersion = null;
    target.tvNotBefore = null;
    target.tvNotAfter = null;
    target.tvCertAlgorithm = null;
    target.tvIssuerCn = null;
    target.tvIssuerOu = null;
    target.tvIssuerO = null;
    target.tvIssuerL = null;
    target.tvIssuerSt = null;
    target.tvIssuerC = null;
    target.tvSubjectCn = null;
    target.tvSubjectOu = null;
    target.tvSubjectO = null;
    target.tvSubjectL = null;
    target.tvSubjectSt = null;
    target.tvSubjectC = null;

    viewBack.setOnClickListener(null);
    viewBack = null;
  }
}
