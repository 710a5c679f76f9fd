package com.ixnetia.cs.ncd.base;

import android.app.ProgressDialog;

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

    public ProgressDialog progressDialog;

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
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.setMessage(content);
        progressDialog.show();
    }

    @Override
    public void proDialogDismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onDestroyView() {
        proDialogDismiss();
        progressDialog = null;
        super.onDestroyView();
    }
}
