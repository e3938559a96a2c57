/*
 * Profile tab: shows login state, nickname, avatar and a masked phone number, and routes taps to
 * the collected and played lists, the agreement pages, profile editing, logout and a version
 * check. refresh() is the hub: it switches the layout between its logged-out and logged-in forms
 * and, when logged in, calls requestUserInfo to fill the header from the server. refresh runs
 * after logout, after a successful return from the profile editor, and when either BusUtils tag is
 * posted; those tags are only delivered between registration in onCreate and unregistration in
 * onDestroy. Both network calls record their Disposable through addDisposables, keyed by this
 * fragment's toString().
 */
package com.bellebex.gamebox.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.bellebex.gamebox.R;
import com.bellebex.gamebox.base.BaseApplication;
import com.bellebex.gamebox.base.BaseFragment;
import com.bellebex.gamebox.bean.ParamBean;
import com.bellebex.gamebox.bean.UpdateVersionBean;
import com.bellebex.gamebox.bean.UserInfoBeanForRefresh;
import com.bellebex.gamebox.diafrg.UpdateDiaFrg;
import com.bellebex.gamebox.http.CustomObserver;
import com.bellebex.gamebox.http.RetrofitManager;
import com.bellebex.gamebox.ui.CollectedActivity;
import com.bellebex.gamebox.ui.LoginActivity;
import com.bellebex.gamebox.ui.TBSWebViewActivity;
import com.bellebex.gamebox.ui.UserInfoEditActivity;
import com.bellebex.gamebox.utils.Constant;
import com.bellebex.gamebox.utils.FieldMapUtils;
import com.bellebex.gamebox.utils.LogUtils;
import com.bellebex.gamebox.utils.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.HashMap;

/**
 * 个人中心
 */
public class FragmentCustomer extends BaseFragment implements View.OnClickListener {
    /**
     * Bundle key under which newInstance stores its string argument.
     */
    private static final String tag = "customer";
    private View vPlayed, vCollect, vUserProtocol, vPrivacy, vVersion, vProtocolBg;
    private TextView tvVersion, tvLogout, tvUserName, tvUserPhone;
    private ImageView ivAvatar, ivEdit;
    private ConstraintLayout clUserInfo;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusUtils.register(this);
    }

    public static Fragment newInstance(String welfareList) {
        FragmentCustomer fragment = new FragmentCustomer();
        Bundle bundle = new Bundle();
        bundle.putString(tag, welfareList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View view) {
        vPlayed = view.findViewById(R.id.v_mine_played);
        vCollect = view.findViewById(R.id.v_mine_collect);
        vUserProtocol = view.findViewById(R.id.v_mine_user_protocol);
        vPrivacy = view.findViewById(R.id.v_mine_privacy);
        vVersion = view.findViewById(R.id.v_mine_version);
        tvVersion = view.findViewById(R.id.tv_version);
        tvLogout = view.findViewById(R.id.tv_logout);
        tvUserName = view.findViewById(R.id.tv_username);
        tvUserPhone = view.findViewById(R.id.tv_userphone);
        ivAvatar = view.findViewById(R.id.iv_avatar);
        clUserInfo = view.findViewById(R.id.cl_user_info);
        vProtocolBg = view.findViewById(R.id.v_protocol_bg);
        ivEdit = view.findViewById(R.id.iv_edit);
        vPlayed.setOnClickListener(this);
        vCollect.setOnClickListener(this);
        vUserProtocol.setOnClickListener(this);
        vPrivacy.setOnClickListener(this);
        vVersion.setOnClickListener(this);
        tvLogout.setOnClickListener(this);
        clUserInfo.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Label is agent code, an underscore, then the agent_version string resource; for example
        // code "A1" and version "1.0" give "A1_1.0".
        tvVersion.setText(new Constant(getContext()).getAgentCode() + "_" + getResources().getString(R.string.agent_version));
    }


    private void imTest() {
    }

    @Override
    protected int setView() {
        return R.layout.fragment_mine;
    }

    @Override
    public void onClick(View view) {
        // Created for every click, but only the user-info case fills it and uses it.
        Intent intent = new Intent();
        switch (view.getId()) {
            //我的收藏
            case R.id.v_mine_collect:
                // Collect, played and user-info all need a logged-in user; with no stored user
                // info they open login and return without doing anything else.
                if (BaseApplication.getInstance().getUserInfo() == null) {
                    toLogin();
                    return;
                }
                // The action constant tells CollectedActivity which list to show, and the title
                // names the screen.
                initStartActivity(getString(R.string.game_collect), Constant.MY_COLLECT);
                break;
            case R.id.v_mine_played:
                if (BaseApplication.getInstance().getUserInfo() == null) {
                    toLogin();
                    return;
                }
                initStartActivity(getString(R.string.game_played), Constant.MY_PLAY);
                break;
            case R.id.v_mine_user_protocol:      //用户协议
                // Both pages use the same web view activity with type 1; only the content type
                // code differs between user agreement and privacy.
                openContentDetailForWebView(1, 4352);
                break;
            case R.id.v_mine_privacy:       //用户隐私
                openContentDetailForWebView(1, 8448);
                break;
            case R.id.tv_logout:   //退出登录
                // After clearing, getUserInfo is null, so refresh takes the logged-out branch,
                // hiding logout and edit and resetting the avatar.
                BaseApplication.getInstance().clearUserInfo(false);
                refresh();
                ToastUtil.getInstance().showShort("用户退出登录");
                break;
            case R.id.v_mine_version://版本更新
                // The version check starts only from onGranted; if permission is denied the user
                // just gets a toast asking for storage access.
                PermissionUtils.permission("android.permission.READ_EXTERNAL_STORAGE"
                        , "android.permission.WRITE_EXTERNAL_STORAGE")
                        .callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                CheckVersionCode(new Constant(getContext()).getAgentCode());
                            }

                            @Override
                            public void onDenied() {
                                ToastUtil.getInstance().showShort("请授予应用存储读写数据权限");
                            }
                        }).request();
                break;
            case R.id.cl_user_info:
                if (BaseApplication.getInstance().getUserInfo() == null) {
                    toLogin();
                    return;
                }
                intent.setClass(getContext(), UserInfoEditActivity.class);
                // 8192 is the request code that onActivityResult matches, so the two values must
                // stay equal.
                startActivityForResult(intent, 8192);
                break;
        }
    }

    private void toLogin() {
        startActivity(new Intent(getContext(), LoginActivity.class));
    }

    private void initStartActivity(String title, String action) {
        Intent intent = new Intent(getContext(), CollectedActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("action", action);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * web 展示
     *
     * @param type        展示方式
     * @param contentType 内容类型
     */
    private void openContentDetailForWebView(int type, int contentType) {
        Intent intent = new Intent(getContext(), TBSWebViewActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("contentType", contentType);
        startActivity(intent);
    }

    private void requestUserInfo() {
        // Builds the request from a shallow copy of the common parameter map, not from the shared
        // map itself.
        HashMap<String, Object> param = (HashMap<String, Object>) new Constant(getContext()).getNormalParamsMap().clone();
        HashMap<String, Object> paramsMap = FieldMapUtils.getRequestBody(new Constant(getContext()).getAgentCode(), Constant.OBTAIN_USER_INFO, param, "");
        RetrofitManager.getInstance().ObtainUserInfo(new CustomObserver<UserInfoBeanForRefresh>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposables(FragmentCustomer.this.toString(), d);
            }

            @Override
            public void SpecificHandle(UserInfoBeanForRefresh userInfoBean) {
                // ret 0 means success. The avatar is loaded with a circle crop only when its URL
                // is non-empty, otherwise the current image stays; the nickname is set either way.
                if (userInfoBean.getRet() == 0) {
                    String avatar = userInfoBean.getData().getAvatar();
                    String nickName = userInfoBean.getData().getNickName();
                    if (!TextUtils.isEmpty(avatar)) {
                        Glide.with(FragmentCustomer.this).load(avatar).circleCrop().into(ivAvatar);
                    }
                    tvUserName.setText(nickName);
                    // Only usernames longer than 8 characters are masked: indices 3 to 6 become
                    // four asterisks, so "13812345678" shows as "138****5678". Shorter names leave
                    // the phone text as it was.
                    if (Constant.getUserName().length() > 8) {
                        tvUserPhone.setText(new StringBuffer(Constant.getUserName()).replace(3, 7, "****"));
                    }

                } else {
                    LogUtils.e(userInfoBean.getMsg());
                }
            }
        }, paramsMap);
    }

    /**
     * 检测版本更新
     *
     * @param agentCode 渠道码
     */
    public void CheckVersionCode(String agentCode) {
        // The request carries the agent code, the agent_version resource, and the stored username
        // and token.
        String agentVersion = getResources().getString(R.string.agent_version);
        LogUtils.e("agent_code = " + agentCode);
        ParamBean param = new ParamBean();
        param.setAgent_code(agentCode);
        param.setAgent_version(agentVersion);
        param.setUsername(Constant.getUserName());
        param.setToken(Constant.getToken());
        HashMap<String, Object> paramsMap = FieldMapUtils.getRequestBody(param, Constant.CHECK_VERSION);
        RetrofitManager.getInstance().CheckUpdateVersion(new CustomObserver<UpdateVersionBean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposables(FragmentCustomer.this.toString(), d);
            }

            @Override
            public void SpecificHandle(UpdateVersionBean updateVersionBean) {
                //100 已是最新版本，101 有可更新版本
                if (updateVersionBean.getRet() == 100) {
                    ToastUtil.getInstance().showShort("已经是最新版本,无需更新.");
                } else if (updateVersionBean.getRet() == 101) {
                    LogUtils.e(updateVersionBean.getMsg());
                    // The force flag is true only when the server's force field is exactly "1"; a
                    // null or any other value gives an optional update.
                    UpdateDiaFrg updateDiaFrg = new UpdateDiaFrg()
                            .setParams("",
                                    updateVersionBean.getMsg(), updateVersionBean.getData().getUrl(), "1".equals(updateVersionBean.getData().getForce()));
                    // The child fragment manager ties the update dialog to this fragment's
                    // lifecycle.
                    updateDiaFrg.show(getChildFragmentManager(), "更新弹窗");
                }
            }
        }, paramsMap);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the profile editor triggers a reload; cancelling leaves the header
        // as it was.
        if (resultCode == Activity.RESULT_OK && requestCode == 8192) {
            refreshUserInfo();
        }
    }

    /**
     * Called when another component posts "switch_tab_mine", and also directly from
     * onActivityResult; in both cases it just refreshes.
     */
    @BusUtils.Bus(tag = "switch_tab_mine")
    public void refreshUserInfo() {
        refresh();
    }

    /**
     * Posted under "user_login_info_need_refresh"; does the same refresh as the tab-switch
     * handler.
     */
    @BusUtils.Bus(tag = "user_login_info_need_refresh")
    public void refreshUserInfoByLogin() {
        refresh();
    }

    /**
     * Logged-out state shows the login/register label, hides logout and edit, clears the phone,
     * resets the default avatar and makes the protocol background 160 dp tall. Logged-in state
     * makes it 215 dp, shows logout and edit, and leaves avatar and names to requestUserInfo.
     */
    private void refresh() {
        if (BaseApplication.getInstance().getUserInfo() == null) {
            tvUserName.setText("登录/注册");
            tvLogout.setVisibility(View.GONE);
            ivEdit.setVisibility(View.GONE);
            tvUserPhone.setText("");
            // The params object is changed and then set back with setLayoutParams so the new
            // height triggers a relayout.
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) vProtocolBg.getLayoutParams();
            layoutParams.height = SizeUtils.dp2px(160);
            ivAvatar.setImageResource(R.mipmap.ic_avatar);
            vProtocolBg.setLayoutParams(layoutParams);
        } else {
            tvLogout.setVisibility(View.VISIBLE);
            ivEdit.setVisibility(View.VISIBLE);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) vProtocolBg.getLayoutParams();
            layoutParams.height = SizeUtils.dp2px(215);
            vProtocolBg.setLayoutParams(layoutParams);
            requestUserInfo();
        }
    }

    @Override
    public void onDestroy() {
        BusUtils.unregister(this);
        // super.onDestroy disposes the pending requests kept under this fragment's key, so
        // callbacks do not touch views after destroy.
        super.onDestroy();
    }
}
