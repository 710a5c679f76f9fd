package com.ixnetia.cs.ncd.base;

import androidx.fragment.app.Fragment;

import com.ixnetia.cs.ncd.App;
import com.ixnetia.cs.ncd.greendao.UserInfo;

import app.security.ui.ToastUtil;
import app.view.contract.BaseView;

/**
 * Base of the app's tabs. Gives presenters the toast and progress dialog of BaseView, shown on
 * the host activity.
 */
public abstract class BaseFragment extends Fragment implements BaseView {

    public UserInfo getUserInfo() {
        return App.getInstance().getUserInfo();
    }

    @Override
    public void showToast(String content) {
        if (getContext() != null) {
            ToastUtil.showToast(getContext(), content);
        }
    }

    @Override
    public void proDialogShow(String content) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).proDialogShow(content);
        }
    }

    @Override
    public void proDialogDismiss() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).proDialogDismiss();
        }
    }
}
