/*
 * Puts the iv_pdf view into PdfImgShowActivity.ivPdf when constructed and clears that field on
 * unbind. The target reference doubles as the bound flag, so a second unbind throws
 * IllegalStateException.
 */
package com.ixnetia.cs.ncd.ui.home;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;

public class PdfImgShowActivity_ViewBinding implements Unbinder {
  public PdfImgShowActivity target;

  @UiThread
  public PdfImgShowActivity_ViewBinding(PdfImgShowActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if iv_pdf is missing from source or is not an ImageView.
    target.ivPdf = Utils.findRequiredViewAsType(source, R.id.iv_pdf, "field 'ivPdf'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PdfImgShowActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.ivPdf = null;
  }
}
