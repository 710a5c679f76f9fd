/*
 * Hosts a two-tab screen that swaps a home fragment and a "mine" fragment inside one container,
 * and handles logout, runtime permissions, the download service binding and a double-press back
 * exit. onCreate sets things up in order: view binding, injection, presenter attach, EventBus
 * registration, the permission explanation dialog, starting and binding the download service, then
 * reading the launch intent extras. Tab switching goes through resetTabs, which hides both
 * fragments and greys both tabs on the current fragmentTransaction before one tab is shown and
 * highlighted. A LoginEvent or the autoLogout extra leads to logout, and onDestroy releases what
 * onCreate took.
 */
package com.ixnetia.cs.ncd.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ixnetia.cs.ncd.R;

import com.ixnetia.cs.ncd.base.BaseActivity;
import com.ixnetia.cs.ncd.beans.LoginEvent;
import com.ixnetia.cs.ncd.beans.UpdateInfo;
import com.ixnetia.cs.ncd.service.DownloadAppService;
import com.ixnetia.cs.ncd.ui.home.HomeFragment;
import com.ixnetia.cs.ncd.ui.login.LoginActivity;
import com.ixnetia.cs.ncd.ui.mine.MineFragment;

import app.presenter.CheckAccountPresenter;
import app.security.ui.CacheManager;
import app.security.ui.UpdateDialog;

import app.view.contract.NetworkView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity implements NetworkView{
    @BindView(R.id.ivHome)
    public ImageView ivHome;
    @BindView(R.id.tvHome)
    public TextView tvHome;
    @BindView(R.id.ivMine)
    public ImageView ivMine;
    @BindView(R.id.tvMine)
    public TextView tvMine;
    /**
     * Returned by ButterKnife.bind in onCreate and released in onDestroy.
     */
    public Unbinder unbinder;
    @Inject
    public HomeFragment homeFragment;
    @Inject
    public MineFragment mineFragment;
    public FragmentManager fragmentManager;
    /**
     * Shared by onCreate, onTabClick and resetTabs; each caller opens a new transaction here
     * before calling resetTabs, which writes into whichever transaction is current.
     */
    public FragmentTransaction fragmentTransaction;
    /**
     * Result of bindService; onDestroy unbinds only when this is true.
     */
    public boolean serviceBound;
    /**
     * Attached to this activity as its NetworkView in onCreate and detached in onDestroy.
     */
    @Inject
    public CheckAccountPresenter accountManager;
    // 各Fragment的Tag
    public List<String> fragmentTags = Arrays.asList("homeFragment",
            "qrScanFragment", "mineFragment");

    /**
     * Only queues hide operations and never begins or commits a transaction, so the caller must
     * have opened fragmentTransaction first and commit it afterwards. Both tabs get their
     * unselected icon and gray text, so the caller then highlights exactly one.
     */
    public final void resetTabs() {
        // 隐藏所有Fragment
        fragmentTransaction.hide(homeFragment);
        ivHome.setImageDrawable(getResources().getDrawable(R.drawable.navigation_home));
        tvHome.setTextColor(getResources().getColor(R.color.text_gray));
        fragmentTransaction.hide(mineFragment);
        ivMine.setImageDrawable(getResources().getDrawable(R.drawable.navigation_mine));
        tvMine.setTextColor(getResources().getColor(R.color.text_gray));
    }

    /**
     * Does nothing when no user is stored. Otherwise it asks the presenter to log out by phone
     * number, removes the user from CacheManager and opens LoginActivity; getUserInfo is read
     * before removeUser so both calls see the same user. This activity is not finished here.
     */
    public final void logout(){
        if(getUserInfo() != null) {
            accountManager.logout(
                    getUserInfo().phoneNum
            );
            CacheManager.getInstance().removeUser(getUserInfo());
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * Runs only on API 23 and above, where runtime permissions exist. One bullet line is added per
     * permission still missing among storage write, phone state and camera; if all three are
     * granted the builder stays empty and no dialog appears. The dialog can only be closed by its
     * button, which starts the first request with afterRefusal false.
     */
    public void showPermissionDialog(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查所需权限授权情况
            StringBuilder appendString = new StringBuilder();
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                appendString.append("* 读写手机存储（读写本应用的缓存数据）；\n");
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                appendString.append("* 获取手机信息（判断设备安全环境是否改变）；\n");
            }
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                appendString.append("* 相机（扫描二维码和人脸识别）；\n");
            }
            if(appendString.length() != 0){
                String appName = getResources().getString(R.string.app_name);
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle("提示")
                        .setMessage(appName + "需要您开启以下权限：\n" 
                                + appendString.toString() + "\n" + "拒绝以上权限可能导致部分功能无法使用。" 
                                + appName + "承诺不会私自收集您的个人隐私信息，侵害您的权益。")
                        .setNegativeButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions(false);
                            }
                        }).setCancelable(false).create().show();
            }
        }
    }

    @Override
    public void onLogoutFailed() {

    }

    @Override
    public void onLoggedOut(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);
        // Injection must come before attachView and before the fragment setup below, which reads
        // the injected homeFragment and mineFragment.
        activityComponent.inject(this);
        accountManager.attachView(this);
        EventBus.getDefault().register(this);
        showPermissionDialog();
        Intent service = new Intent(this, DownloadAppService.class);
        startService(service);
        // Calling startService before bindService keeps the service running after onDestroy
        // unbinds it.
        serviceBound = bindService(service, downloadServiceConnection, BIND_AUTO_CREATE);
        // updateFlag defaults to 1, meaning no update dialog; any other value is passed to
        // UpdateDialog with updateInfo, which is null when that extra is absent.
        int flag = getIntent().getIntExtra("updateFlag", 1);
        boolean autoLogout = getIntent().getBooleanExtra("autoLogout", false);
        UpdateInfo info = (UpdateInfo) getIntent().getSerializableExtra("updateInfo");
        // 获取碎片容器管理者
        fragmentManager = getSupportFragmentManager();
        // 开启事务
        fragmentTransaction = fragmentManager.beginTransaction();
        // 如果Fragment存在
        if (fragmentManager.findFragmentByTag(fragmentTags.get(0)) != null) {
            // When the fragment manager already holds a fragment under this tag, as after a
            // restore, that instance replaces the injected one instead of a second copy being
            // added under the same tag.
            homeFragment = (HomeFragment) fragmentManager.findFragmentByTag(fragmentTags.get(0));
        } else {
            // 不存在则加入事务
            fragmentTransaction.add(R.id.frame_content, homeFragment, fragmentTags.get(0));
        }
        if (fragmentManager.findFragmentByTag(fragmentTags.get(2)) != null) {
            mineFragment = (MineFragment) fragmentManager.findFragmentByTag(fragmentTags.get(2));
        } else {
            // 不存在则加入事务
            fragmentTransaction.add(R.id.frame_content, mineFragment, fragmentTags.get(2));
        }
        // Hides both fragments and greys both tabs, then home is shown and highlighted, so the
        // first screen is the home tab.
        resetTabs();
        // 默认显示首页Fragment
        fragmentTransaction.show(homeFragment);
        ivHome.setImageDrawable(getResources().getDrawable(R.drawable.navigation_home_selected));
        tvHome.setTextColor(getResources().getColor(R.color.green_theme_text));
        // 最后提交事务
        fragmentTransaction.commit();
        // autoLogout takes precedence: when set, no update dialog is shown even if updateFlag
        // differs from 1.
        if(autoLogout){
            logout();
        }else {
            // 根据标记显示更新Dialog
            if (flag != 1) {
                UpdateDialog.getInstance().show(this, flag, info);
            }
        }

    }

    /**
     * Undoes each registration made in onCreate; the serviceBound check skips unbinding when
     * bindService returned false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unbinder.unbind();
        accountManager.detachView();
        if(serviceBound)
            unbindService(downloadServiceConnection);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread while this activity is registered with EventBus; only events
     * with autoLogout set trigger logout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event){
        if(event.autoLogout){
            logout();
        }
    }

    /**
     * A fresh transaction is opened on each click because the previous one was already committed;
     * resetTabs hides both fragments, the matching case shows one again, and all of it is
     * committed together.
     */
    @OnClick({R.id.llHome, R.id.llMine})
    public void onTabClick(View view) {
        fragmentTransaction = fragmentManager.beginTransaction();
        resetTabs();
        switch (view.getId()) {
            // 首页
            case R.id.llHome:
                fragmentTransaction.show(homeFragment);
                ivHome.setImageDrawable(getResources().getDrawable(R.drawable.navigation_home_selected));
                tvHome.setTextColor(getResources().getColor(R.color.green_theme_text));
                break;
            // 我的
            case R.id.llMine:
                fragmentTransaction.show(mineFragment);
                ivMine.setImageDrawable(getResources().getDrawable(R.drawable.navigation_mine_selected));
                tvMine.setTextColor(getResources().getColor(R.color.green_theme_text));
                break;
            default:
        }
        fragmentTransaction.commit();
    }

    // 打开扫描页面的按钮点击
    @OnClick(R.id.ivQrScan)
    public void onBtnClick(View view){
        // Only the ivQrScan view starts scan.
        if(view.getId() == R.id.ivQrScan){
            scan();
        }
    }


    /**
     * Holds the DownloadAppService binder in downloadAppBinder while connected and sets it back to
     * null when the connection drops.
     */
    public ServiceConnection downloadServiceConnection = new ServiceConnection() {
        /* 服务启动成功时会自动执行本方法 */
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            downloadAppBinder = (DownloadAppService.DownloadBinder) service;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadAppBinder = null;
        }
    };

    /**
     * With afterRefusal false every missing permission is requested. With afterRefusal true, a
     * missing permission whose rationale flag is false is treated as permanently denied: its name
     * plus a separator goes into appendString instead of the request list. Example: storage merely
     * denied and camera denied with do-not-ask-again gives a new request for storage only.
     */
    public void requestPermissions(boolean afterRefusal){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // 检查所需权限授权情况
            StringBuilder appendString = new StringBuilder();
            List<String> permissions = new ArrayList<>();
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if(afterRefusal && !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    appendString.append("读写手机存储");
                    appendString.append("、");
                }else {
                    permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
            if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                if(afterRefusal && !shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                    appendString.append("获取手机信息");
                    appendString.append("、");
                }else {
                    permissions.add(Manifest.permission.READ_PHONE_STATE);
                }
            }
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                if(afterRefusal && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)){
                    appendString.append("相机");
                    appendString.append("、");
                }else {
                    permissions.add(Manifest.permission.CAMERA);
                }
            }
            // A request is sent whenever any permission is still askable; only when none are does
            // the dialog name the blocked ones and point the user to settings.
            if(permissions.size() != 0){
                String[] permissionsArr = new String[permissions.size()];
                permissions.toArray(permissionsArr);
                // onRequestPermissionsResult ignores this request code and handles every result
                // the same way.
                requestPermissions(permissionsArr, 0);
            }else if(!TextUtils.isEmpty(appendString.toString())){
                // The substring drops the trailing separator, so blocked storage and camera read
                // as two names joined by one separator.
                new AlertDialog.Builder(this).setMessage("您已禁止" + appendString.substring(0,appendString.length()-1) +
                        "权限，请在权限设置里开启权限").setCancelable(false).setNegativeButton("确定", null)
                        .create().show();
            }
        }
    }

    /**
     * Any result that is not granted leads to requestPermissions(true), which asks again for
     * permissions that can still be requested or shows the settings message once all remaining
     * ones are permanently denied. An empty result array leaves permissionEnable true and nothing
     * happens.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        boolean permissionEnable = true;
        for (int i=0;i<permissions.length;i++){
            if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                permissionEnable = false;
            }
        }
        if(!permissionEnable){
            requestPermissions(true);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // 上一次点击返回按钮的时间
    public long lastBackPressTime = 0;
    /**
     * The first press, or one more than 3000 ms after the last recorded press, only stores the
     * time and shows the hint; a second press within 3000 ms goes to the default back handling.
     * Example: presses at 10000 and 12000 ms exit, presses at 10000 and 14000 ms show the hint
     * twice.
     */
    @Override
    public void onBackPressed() {
        long curTime = System.currentTimeMillis();
        if(curTime - lastBackPressTime > 3000){
            lastBackPressTime = curTime;
            showToast("再按一次退出");
        }else{
            super.onBackPressed();
        }
    }
}
