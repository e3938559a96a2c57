/*
 * Main screen: two fragments sit in separate containers, and the home and mine tabs switch between
 * them by visibility, while a third tab opens FindGameActivity. onCreate registers this activity
 * on the bus and registers a download receiver; onDestroy undoes both and disposes the
 * subscriptions stored under this activity's toString key. On first run, a privacy dialog must be
 * accepted before the JPush key is requested and storage permissions are asked; cancelling the
 * dialog finishes the activity. A result with request code 4096 and loaded user info switches to
 * the mine tab.
 */
package com.bellebex.gamebox.ui;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.ups.JPushUPSManager;

import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SPUtils;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.base.BaseActivity;
import com.bellebex.gamebox.base.BaseApplication;
import com.bellebex.gamebox.bean.DialogClickBean;
import com.bellebex.gamebox.bean.JPushKeyBean;
import com.bellebex.gamebox.diafrg.TransparentDiaFrg;
import com.bellebex.gamebox.fragment.FragmentCustomer;
import com.bellebex.gamebox.fragment.FragmentHome;
import com.bellebex.gamebox.http.CustomObserver;
import com.bellebex.gamebox.http.RetrofitManager;
import com.bellebex.gamebox.inter.OnDialogClickCallBack;
import com.bellebex.gamebox.receivers.DownloadBroadcastReceiver;
import com.bellebex.gamebox.utils.Constant;
import com.bellebex.gamebox.utils.FieldMapUtils;
import com.bellebex.gamebox.utils.LogUtils;
import com.bellebex.gamebox.utils.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;

/**
 *
 * 首页
 */

public class HomeActivity extends BaseActivity implements View.OnClickListener {

    private TextView tab_home;
    private TextView tab_wode;
    private LinearLayout tab_wode_layout;
    private LinearLayout tab_home_layout;
    private LinearLayout tab_find_game_layout;
    private FrameLayout fragment_home;
    private FrameLayout fragment_customer;
    private Fragment home;
    private Fragment customer;
    private FragmentTransaction transaction;

    /**
     * Registered in onCreate and unregistered in onDestroy; unregistering a receiver that was
     * never registered throws IllegalArgumentException, so the two calls must stay paired.
     */
    private DownloadBroadcastReceiver mDownloadReceiver = new DownloadBroadcastReceiver();
    /**
     * Stays empty until a JPush key response with ret 0 sets it.
     */
    private String appKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Paired with BusUtils.unregister in onDestroy.
        BusUtils.register(this);

        //注册广播接收
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        // One receiver gets download-complete, notification-click and view-downloads broadcasts.
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        intentFilter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        registerReceiver(mDownloadReceiver, intentFilter);

    }

    @Override
    protected void initView() {
        tab_home = findViewById(R.id.tab_home);
        tab_wode = findViewById(R.id.tab_wode);

        tab_wode_layout = findViewById(R.id.tab_wode_layout);
        tab_home_layout = findViewById(R.id.tab_home_layout);
        tab_find_game_layout = findViewById(R.id.tab_find_game_layout);

        fragment_home = findViewById(R.id.fragment_home);
        fragment_customer = findViewById(R.id.fragment_customer);
    }

    @Override
    protected void initData() {

        isHideActionBar(true);
        reserveNavigationBarSpace();
        tab_wode_layout.setOnClickListener(this);
        tab_home_layout.setOnClickListener(this);
        tab_find_game_layout.setOnClickListener(this);

        // Both fragments are created at start, and switchTab only toggles their containers, so
        // neither fragment is recreated when the tab changes.
        home = FragmentHome.newInstance("");
        customer = FragmentCustomer.newInstance("");
        commitFragment(home,R.id.fragment_home,"home");
        commitFragment(customer,R.id.fragment_customer,"customer");

        // The default of true makes a missing key count as a first run.
        boolean firstRun = SPUtils.getInstance().getBoolean("firstRun", true);
        if (firstRun) {
            //显示隐私政策弹窗
            new TransparentDiaFrg()
                    .setListener(new OnDialogClickCallBack() {
                        @Override
                        public void cancel() {
                            // firstRun is still true here, so the dialog shows again on the next
                            // launch.
                            finish();
                        }

                        @Override
                        public void sure(DialogClickBean bean) {
                            // The flag is saved before the requests, so accepting once skips the
                            // dialog on later launches.
                            SPUtils.getInstance().put("firstRun", false);
                            requestJPushKey();
                            requestPermission();
                        }
                    })
                    .show(getSupportFragmentManager(), "隐私政策");
        } else {
            requestJPushKey();
            requestPermission();
        }

    }

    public void requestJPushKey() {
        HashMap normalParamsMap = (HashMap) new Constant(this).getNormalParamsMap().clone();
        HashMap<String, Object> requestBody = FieldMapUtils.getRequestBody(new Constant(this).getAgentCode(), Constant.OBTAIN_JPUSH_KEY, normalParamsMap, "");
        RetrofitManager.getInstance().ObtainJPushKey(new CustomObserver<JPushKeyBean>() {

            @Override
            public void onSubscribe(Disposable d) {
                // Stored under this activity's toString so removeDisposables in onDestroy, with
                // the same key, releases it.
                addDisposables(HomeActivity.this.toString(), d);
            }

            @Override
            public void SpecificHandle(JPushKeyBean bean) {
                // A non-zero ret only shows the message, and JPush is not set up.
                if (bean.getRet() != 0) {
                    ToastUtil.getInstance().showShort(bean.getMsg());
                    return;
                }
                appKey = bean.getData().getAppKey();
                // An empty or missing key skips JPush setup, leaving appKey empty.
                if (!TextUtils.isEmpty(appKey)) {
                    //初始化JPush
                    JPushInterface.setDebugMode(Constant.isDebugVersion(HomeActivity.this));

                    JPushUPSManager.registerToken(getApplicationContext(), appKey, "", "", result -> {
                        LogUtils.e("获取JPush初始化状态" + result.toString());
                    });
                }
            }
        }, requestBody);

    }

    public void requestPermission() {
        // Granting does nothing more; a denial only shows a toast and does not block the screen.
        PermissionUtils.permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                .callback(new PermissionUtils.SimpleCallback() {
                    @Override
                    public void onGranted() {

                    }

                    @Override
                    public void onDenied() {
                        ToastUtil.getInstance().showShort("请授予应用需要的权限");
                    }
                })
                .request();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.tab_home_layout:
                LogUtils.e("点击了首页");
                switchTab(0);
                break;

            case R.id.tab_wode_layout:

                LogUtils.e("点击了我的");
                switchTab(1);
                break;

            case R.id.tab_find_game_layout:
                LogUtils.e("点击了找游戏");
                startActivity(new Intent(this, FindGameActivity.class));
                break;

        }

    }

    /**
     * Only 0 (home) and 1 (mine) are handled; any other value changes nothing. For example,
     * switchTab(1) hides the home container, shows the customer one and posts "switch_tab_mine".
     */
    private void switchTab(int pos) {
        switch (pos) {
            case 0:
                fragment_home.setVisibility(View.VISIBLE);
                fragment_customer.setVisibility(View.GONE);
                tab_wode.setEnabled(false);
                tab_home.setEnabled(true);
                break;
            case 1:
                tab_wode.setEnabled(true);
                tab_home.setEnabled(false);
                fragment_home.setVisibility(View.GONE);
                fragment_customer.setVisibility(View.VISIBLE);
                // Posted on each switch to the mine tab, including the one after a login result.
                BusUtils.post("switch_tab_mine");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each link of the user info chain is null-checked before switching, so a login result
        // without user info leaves the tab unchanged.
        if (resultCode == RESULT_OK && requestCode == 4096 &&
                BaseApplication.getInstance().getUserInfo() != null &&
                BaseApplication.getInstance().getUserInfo().getData() != null &&
                BaseApplication.getInstance().getUserInfo().getData().getInfo() != null) {
            LogUtils.e("登录成功");
            switchTab(1);
        }
    }

    @Override
    protected void onDestroy() {
        //注销总线监听
        BusUtils.unregister(this);
        //释放订阅者
        removeDisposables(HomeActivity.this.toString());
        //注销下载广播接收者
        unregisterReceiver(mDownloadReceiver);
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    protected int initLayoutId() {
        return R.layout.activity_home;
    }
}
