/*
 * Shows the account tab: a header with the user's phone and name, or a login prompt, above a
 * four-row list whose taps show a records notice, open the grade screen, apply for a certificate
 * or open settings. Grade and certificate taps first send a logged-out user to LoginActivity with
 * request code 1 and store the waiting action in pendingAction, so onActivityResult can replay it
 * after a successful login. itemClickEnabled drops further row taps after one tap until onStart
 * runs again or a certificate result arrives. LoginEvent posts on EventBus rebuild the header and
 * list, and three certificate views take a tap sequence that reveals the certificate status.
 */
package com.ixnetia.cs.ncd.ui.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixnetia.cs.ncd.R;
import com.ixnetia.cs.ncd.base.BaseFragment;
import com.ixnetia.cs.ncd.beans.LoginEvent;
import com.ixnetia.cs.ncd.ui.login.LoginActivity;
import com.ixnetia.cs.ncd.ui.mine.authentication.UserGradeActivity;
import com.ixnetia.cs.ncd.ui.mine.cert.CertManagerActivity;
import com.ixnetia.cs.ncd.ui.mine.setting.SettingActivity;
import com.ixnetia.cs.ncd.ui.mine.user.UserInfoActivity;
import com.ixnetia.sts.StsCodeTable;
import com.ixnetia.sts.listener.OnApplyCertResult;
import com.ixnetia.sts.models.ApplyCertResult;

import app.adapter.SecondaryResourceListAdapter;
import app.callback.ErrorCallback;
import app.cert.net.CertActions;
import app.security.ui.CertUtils;
import app.security.ui.DeviceUtils;

import java.util.ArrayList;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnApplyCertResult, ErrorCallback {

    /**
     * Holds the view bindings made in onCreateView; they are released in onDestroy.
     */
    public Unbinder unbinder;

    @BindView(R.id.list_view)
    public ListView listView;

    @BindView(R.id.tv_user_name)
    public TextView tvUserName;
    @BindView(R.id.tv_user_phone)
    public TextView tvUserPhone;
    @BindView(R.id.tv_login_register)
    public TextView tvLoginRegister;

    /**
     * Row texts read by the adapter; refreshView refills this same list instance, so the adapter
     * only needs notifyDataSetChanged.
     */
    public ArrayList<String> items;
    /**
     * These arrays have four entries each, in the same order as the four rows that refreshView
     * builds. Keep them in step if rows are added or removed.
     */
    public int[] titleResIds = {R.string.mine_records, R.string.mine_grade, R.string.mine_cert, R.string.mine_setting};
    public int[] iconResIds = {R.mipmap.rect_gray, R.mipmap.circle_green, R.mipmap.circle_light_green, R.mipmap.circle_blue};
    public int[] iconColorIds = {R.color.text_gray, R.color.text_green, R.color.text_light_green, R.color.text_blue};
    public SecondaryResourceListAdapter adapter;

    /**
     * Action to replay after login: 1 opens the grade screen, 2 applies for a certificate, and -1
     * means none.
     */
    public int pendingAction;
    /**
     * False while a row tap is being handled, so repeated taps are dropped; it stays false until
     * onStart first runs.
     */
    public boolean itemClickEnabled;
    /**
     * Taps collected for the certificate tap sequence; null until the first tap on either sequence
     * view.
     */
    public StringBuilder clickSequence;

    @Inject
    public MineFragment() { }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_mine, null);
        unbinder = ButterKnife.bind(this, root);
        // Registered here once, as the view may be rebuilt, and unregistered in onDestroy, so
        // LoginEvent can refresh this view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // The adapter keeps this list, so the list must exist before refreshView fills it.
        items = new ArrayList<>();
        adapter = new SecondaryResourceListAdapter(titleResIds, iconResIds, items);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        // Fills the rows and header for the current login state before the view is returned.
        refreshView();
        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-enables row taps each time the fragment starts, which is how taps come back after
        // returning from a launched screen.
        itemClickEnabled = true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (!itemClickEnabled) {
            return;
        }

        // Disabled before dispatch; row 0 re-enables at once because it opens nothing, row 2 waits
        // for applyCertCallBack or onStart, and rows 1 and 3 wait for onStart.
        itemClickEnabled = false;
        switch (position) {
            case 0:
                showToast("暂无办事记录");
                itemClickEnabled = true;
                break;
            case 1:
                openUserGrade();
                break;
            case 2:
                applyForCert();
                break;
            case 3:
                startActivity(new Intent(getContext(), SettingActivity.class));
                break;
        }
    }

    @OnClick({R.id.cert_manager_one, R.id.cert_manager_confirm, R.id.cert_manager_two})
    public void onCertClick(View view) {
        // Taps are ignored while logged out, so the sequence only grows for a logged-in user.
        if (getUserInfo() == null) {
            return;
        }

        // A hidden tap sequence on these views shows the certificate status
        switch (view.getId()) {
            case R.id.cert_manager_one:
                if (clickSequence == null) {
                    clickSequence = new StringBuilder();
                }
                clickSequence.append("1");
                break;
            case R.id.cert_manager_two:
                if (clickSequence == null) {
                    clickSequence = new StringBuilder();
                }
                clickSequence.append("2");
                break;
            case R.id.cert_manager_confirm:
                // Confirm checks the collected taps and then always starts a fresh sequence, so
                // any wrong tap means entering the whole sequence again; for example, taps on one,
                // two, two, one, one, two, one, two build 12211212 and show the message from
                // CertUtils.checkCert.
                if (clickSequence != null && "12211212".equals(clickSequence.toString())) {
                    showToast(CertUtils.checkCert(getContext()).resultMsg);
                }
                clickSequence = new StringBuilder();
                break;
        }
    }

    @Override
    public void applyCertCallBack(ApplyCertResult applyCertResult) {
        // Any certificate result ends the row-2 tap, so row taps work again.
        itemClickEnabled = true;
        // On success the new signing certificate is submitted with the user's phone number, and a
        // failed submission arrives in onError; an existing certificate opens the manager screen
        // instead, and any other code shows its message.
        if (applyCertResult.resultCode == StsCodeTable.rtnCode_success) {
            CertActions.submitCertificate(getActivity(), applyCertResult.signCert, getUserInfo().phoneNum, "", this);
        } else if (applyCertResult.resultCode == StsCodeTable.rtnCode_cert_exist) {
            startActivity(new Intent(getContext(), CertManagerActivity.class));
        } else {
            showToast(applyCertResult.resultMsg);
        }
    }

    @Override
    public void onError(int code, String msg) {
        // Every submission error, whatever its code, leads to the certificate manager screen.
        startActivity(new Intent(getContext(), CertManagerActivity.class));
    }

    /**
     * Rebuilds the four row texts and the header from getUserInfo, in the same row order as the
     * title and icon arrays. When logged out, the second row is a plain prompt and the header
     * shows only the login/register text. When logged in, the second row names the grade from
     * DeviceUtils.gradeName, the header shows the phone, and the name appears when idCardName is
     * non-empty.
     */
    public final void refreshView() {
        items.clear();
        items.add("您在安信盾的办事记录都在这儿呢");

        if (getUserInfo() == null) {
            items.add("你的账号等级");
        } else {
            items.add(DeviceUtils.gradeName(getUserInfo().grade) + "认证");
        }

        items.add("点击这里查看您的数字证书信息");
        items.add("版本号、账号安全、检查更新、联系我们");
        // The list was refilled in place, so the adapter must be told before the next layout.
        adapter.notifyDataSetChanged();

        if (getUserInfo() == null) {
            tvUserName.setVisibility(View.GONE);
            tvUserPhone.setVisibility(View.GONE);
            tvLoginRegister.setVisibility(View.VISIBLE);
        } else {
            tvUserPhone.setVisibility(View.VISIBLE);
            tvLoginRegister.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(getUserInfo().idCardName)) {
                tvUserName.setVisibility(View.VISIBLE);
                tvUserName.setText(getUserInfo().idCardName);
            }
            tvUserPhone.setText(getUserInfo().phoneNum);
        }
    }

    /**
     * Stores action 1 before the login check so that a successful login can replay this method;
     * when already logged in, it opens the grade screen directly.
     */
    public final void openUserGrade() {
        pendingAction = 1;
        if (getUserInfo() == null) {
            startActivityForResult(new Intent(getContext(), LoginActivity.class), 1);
        } else {
            startActivity(new Intent(getContext(), UserGradeActivity.class));
        }
    }

    /**
     * Follows the same pattern as openUserGrade with action 2; when logged in,
     * CertUtils.startApply answers through applyCertCallBack on this fragment.
     */
    public final void applyForCert() {
        pendingAction = 2;
        if (getUserInfo() == null) {
            startActivityForResult(new Intent(getContext(), LoginActivity.class), 1);
        } else {
            CertUtils.startApply(getActivity(), this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Resume the action that was waiting for login
        if (resultCode == Activity.RESULT_OK) {
            // Only request code 1, the login request, replays an action; for example,
            // pendingAction 2 calls applyForCert again, which now starts the application if
            // getUserInfo returns a user, while -1 replays nothing.
            if (requestCode == 1) {
                if (pendingAction == 1) {
                    openUserGrade();
                } else if (pendingAction == 2) {
                    applyForCert();
                }
            }
        } else {
            // A cancelled or failed login drops the waiting action.
            pendingAction = -1;
        }
    }

    @OnClick(R.id.ll_user_info)
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_user_info:
                if (getUserInfo() == null) {
                    // A login from this row resumes no earlier action.
                    pendingAction = -1;
                    startActivityForResult(new Intent(getContext(), LoginActivity.class), 1);
                } else {
                    startActivity(new Intent(getContext(), UserInfoActivity.class));
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        // An automatic logout cancels any waiting action, so a later login does not replay it.
        if (event.autoLogout) {
            pendingAction = -1;
        }
        if (event.refreshInfo) {
            refreshView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding releases the view fields and click listeners, and unregistering stops
        // LoginEvent delivery to this destroyed fragment.
        unbinder.unbind();
        EventBus.getDefault().unregister(this);
    }
}
