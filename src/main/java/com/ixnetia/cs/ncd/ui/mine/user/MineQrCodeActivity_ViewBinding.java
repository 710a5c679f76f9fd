/*
 * Connects MineQrCodeActivity to its inflated layout. The constructor assigns the QR image view to
 * the activity and routes back-button clicks, through a debouncing listener, to the activity's
 * onClick. unbind reverses both steps and may run only once.
 */
package com.ixnetia.cs.ncd.ui.mine.user;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;

public class MineQrCodeActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second unbind is detected.
     */
    public MineQrCodeActivity target;

    public View backView;

    @UiThread
    public MineQrCodeActivity_ViewBinding(MineQrCodeActivity target, View source) {
        this.target = target;

        target.ivQrCode = Utils.findRequiredViewAsType(source, R.id.iv_qr_code, "field 'ivQrCode'", ImageView.class);

        // Kept in a field so unbind can later detach its listener.
        backView = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        MineQrCodeActivity target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so any later unbind stops at the check above.
        this.target = null;

        target.ivQrCode = null;

        backView.setOnClickListener(null);
        backView = null;
    }


}
