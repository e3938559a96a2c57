/*
 * Holds the action names sent to the server and builds the parameters every request carries.
 * Instance methods use the stored Context for package queries. The static user helpers read the
 * logged-in user from BaseApplication on every call, so a login or logout shows up in the next
 * params map.
 */
package com.bellebex.gamebox.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bellebex.gamebox.BuildConfig;
import com.bellebex.gamebox.base.BaseApplication;
import com.bellebex.gamebox.bean.UserInfoBean;

import java.util.HashMap;
import java.util.List;

/**
 * 常量与公共参数：接口的 action 名、渠道码、当前登录用户等
 */
public class Constant {

    //接口 action 名，服务器按它分派请求
    public static final String DOWN_LOAD = "down_load";
    public static final String CHECK_VERSION = "check_version";
    public static final String OBTAIN_JPUSH_KEY = "obtain_jpush_key";
    public static final String OBTAIN_PROTOCOL = "obtain_protocol";
    public static final String OBTAIN_V_CODE = "obtain_v_code";
    public static final String USER_LOGIN = "user_login";
    public static final String GAME_SEARCH = "game_search";
    public static final String OBTAIN_LABEL_LIST = "obtain_label_list";
    public static final String OBTAIN_LABEL_GAME_LIST = "obtain_label_game_list";
    public static final String MY_COLLECT = "my_collect";
    public static final String MY_PLAY = "my_play";
    public static final String USER_EDIT = "user_edit";
    public static final String INSTALL_COUNT = "install_count";
    public static final String LAUNCH_COUNT = "launch_count";
    public static final String GAME_COUNT = "game_count";
    public static final String GET_CONTACT = "get_contact";
    public static final String GAME_DETAIL = "game_detail";
    public static final String COLLECT_GAME = "collect_game";
    public static final String OBTAIN_RECOMMEND_CODE = "obtain_recommend_code";
    public static final String OBTAIN_USER_INFO = "obtain_user_info";

    private final Context mContext;

    public Constant(Context context) {
        this.mContext = context;
    }

    /**
     * 渠道码，取自包名：包名是 FLAVOR + 渠道码 + ".com.yqwb.gamebox"，
     * 例如 "agentb095c8.com.yqwb.gamebox" 的渠道码是 "b095c8"。
     */
    public String getAgentCode() {
        // head is the text before the first dot of the application id. An id with no dot makes
        // indexOf return -1, and substring then throws.
        String head = BuildConfig.APPLICATION_ID.substring(0, BuildConfig.APPLICATION_ID.indexOf('.'));
        // Only FLAVOR's length is used, not its text: with FLAVOR "agent" and head "agentx1" the
        // result is "x1", and a head shorter than FLAVOR throws.
        return head.substring(BuildConfig.FLAVOR.length());
    }

    /**
     * 每个请求都带的参数：渠道码与当前用户的 username、token（未登录时为空串）。
     * 每次返回一个新的 map。
     */
    public HashMap<String, Object> getNormalParamsMap() {
        // A new map on each call lets callers add action-specific fields without affecting other
        // requests.
        HashMap<String, Object> params = new HashMap<>();
        params.put("agent_code", getAgentCode());
        params.put("username", getUserName());
        params.put("token", getToken());
        return params;
    }

    //手机上是否装了该包名的应用
    public boolean isAppInstalled(String pkgName) {
        // Scans every package the PackageManager reports and compares names exactly, with case.
        List<PackageInfo> packages = mContext.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if (info.packageName.equals(pkgName)) {
                return true;
            }
        }
        return false;
    }

    //当前时间，秒级时间戳
    public static String getCurrentTime() {
        // Integer division drops the milliseconds, so 12345678999 ms gives "12345678".
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    //当前登录用户的用户名（手机号），未登录时为空串
    public static String getUserName() {
        UserInfoBean.DataDTO data = loginData();
        // Any null along the chain (no user, no data, no info or no username) gives "".
        if (data == null || data.getInfo() == null || data.getInfo().getUsername() == null) {
            return "";
        }
        return data.getInfo().getUsername();
    }

    //当前登录用户的 token，未登录时为空串
    public static String getToken() {
        UserInfoBean.DataDTO data = loginData();
        if (data == null || data.getToken() == null) {
            return "";
        }
        return data.getToken();
    }

    private static UserInfoBean.DataDTO loginData() {
        UserInfoBean userInfo = BaseApplication.getInstance().getUserInfo();
        // A null user info, meaning nobody is logged in, yields null, which both callers turn into
        // "".
        return userInfo == null ? null : userInfo.getData();
    }

    //是否为可调试的包
    public static boolean isDebugVersion(Context context) {
        // Reads the debuggable flag of the installed app's manifest, not a BuildConfig field.
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    //加载网络图片，加载完成前显示 placeholder
    public static void displayImage(ImageView imageView, String url, Context context, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).into(imageView);
    }

    public static final class Threshold {
        //验证码重新发送的最短间隔，毫秒
        public static final long V_CODE_RESEND_TIME_INTERVAL = 60 * 1000L;
    }
}
