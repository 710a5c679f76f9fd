/*
 * Wires RevisePhoneActivity to its layout. The two text fields and the code button are looked up
 * and assigned to the activity. The code button, back arrow and next button each get a debouncing
 * listener that calls onBtnClick. Views carrying listeners are kept in fields so unbind can detach
 * them; unbind also nulls the activity's bound fields and refuses a second call.
 */
package com.ixnetia.cs.ncd.ui.mine.user;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.customview.ValidCodeButton;

public class RevisePhoneActivity_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind; null marks the bindings as cleared.
     */
    public RevisePhoneActivity target;

    public View validCodeView;
    public View backView;
    public View nextView;

    @UiThread
    public RevisePhoneActivity_ViewBinding(RevisePhoneActivity target, View source) {
        this.target = target;

        target.etPhoneNum = Utils.findRequiredViewAsType(source, R.id.et_phone_num, "field 'etPhoneNum'", EditText.class);
        target.etValidCode = Utils.findRequiredViewAsType(source, R.id.et_valid_code, "field 'etValidCode'", EditText.class);
        // tv_valid_code is both a bound field and a click source, so it is found once. It is cast
        // to ValidCodeButton for the field and reused for the listener. The description string
        // names both uses for the error raised if the view is missing.
        View view = Utils.findRequiredView(source, R.id.tv_valid_code, "field 'tvValidCode' and method 'onBtnClick'");
        target.tvValidCode = Utils.castView(view, R.id.tv_valid_code, "field 'tvValidCode'", ValidCodeButton.class);
        validCodeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnClick(v);
            }
        });

        backView = Utils.findRequiredView(source, R.id.iv_back, "method 'onBtnClick'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnClick(v);
            }
        });

        // The local view variable is reused here for tv_next.
        view = Utils.findRequiredView(source, R.id.tv_next, "method 'onBtnClick'");
        nextView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBtnClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        RevisePhoneActivity target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared first so a repeated unbind throws instead of acting on views already released.
        this.target = null;

        target.etPhoneNum = null;
        target.etValidCode = null;
        target.tvValidCode = null;

        // Listeners are removed so the retained views no longer reach the activity through their
        // callbacks.
        validCodeView.setOnClickListener(null);
        validCodeView = null;
        backView.setOnClickListener(null);
        backView = null;
        nextView.setOnClickListener(null);
        nextView = null;
    }


}
