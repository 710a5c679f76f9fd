/*
 * Binds UserInfoActivity to its layout. The phone and grade text views are assigned to the
 * activity. Four clickable views (back, option, certificate and submit) get debouncing listeners
 * that all forward to the one onClick, which tells them apart by view id. unbind nulls the
 * activity's fields, detaches each listener and drops the stored views, and throws if the bindings
 * are already gone.
 */
package com.ixnetia.cs.ncd.ui.mine.user;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ixnetia.cs.ncd.R;

public class UserInfoActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; a null value signals that unbinding has already happened.
     */
    public UserInfoActivity target;

    public View backView;
    public View optionView;
    public View certView;
    public View submitView;

    @UiThread
    public UserInfoActivity_ViewBinding(UserInfoActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with the given description if the view is missing or has
        // another type, so the layout must provide both text views.
        target.tvPhone = Utils.findRequiredViewAsType(source, R.id.tv_phone, "field 'tvPhone'", TextView.class);
        target.tvGrade = Utils.findRequiredViewAsType(source, R.id.tv_grade, "field 'tvGrade'", TextView.class);

        // Each listener forwards the view it received, so onClick can switch on its id.
        backView = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // tv_option opens the phone number change.
        optionView = Utils.findRequiredView(source, R.id.tv_option, "method 'onClick'");
        optionView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // tv_cert starts certificate application in the activity.
        certView = Utils.findRequiredView(source, R.id.tv_cert, "method 'onClick'");
        certView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // tv_submit starts the logout request in the activity.
        submitView = Utils.findRequiredView(source, R.id.tv_submit, "method 'onClick'");
        submitView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @CallSuper
    @Override
    public void unbind() {
        UserInfoActivity target = this.target;
        if(target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Cleared before anything else so the check above stops a second unbind.
        this.target = null;

        target.tvPhone = null;
        target.tvGrade = null;

        // Each stored view loses its listener before its reference is dropped, so a view that
        // outlives the activity no longer calls into it.
        backView.setOnClickListener(null);
        backView = null;
        optionView.setOnClickListener(null);
        optionView = null;
        certView.setOnClickListener(null);
        certView = null;
        submitView.setOnClickListener(null);
        submitView = null;
    }


}
