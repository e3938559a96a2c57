/*
 * Application entry point. It keeps itself in a static instance, initialises the utility library,
 * and registers BusUtils subscribers by reflection once per process. It also caches the logged-in
 * user, reads it lazily from SPUtils under "userInfo" with Gson, and lets callers drop the cache
 * or the stored copy.
 */
package com.bellebex.gamebox.base;

import android.app.Application;
import android.text.TextUtils;

import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.Utils;
import com.bellebex.gamebox.bean.GameDetailBean;
import com.bellebex.gamebox.bean.UserInfoBean;
import com.bellebex.gamebox.diafrg.UpdateDiaFrg;
import com.bellebex.gamebox.fragment.FragmentCustomer;
import com.bellebex.gamebox.fragment.FragmentGameDetails;
import com.bellebex.gamebox.fragment.PriceFragment;
import com.bellebex.gamebox.fragment.TabDetailFragment;

import java.lang.reflect.Method;

public class BaseApplication extends Application {
    /**
     * Set in onCreate, so getInstance returns null before that point.
     */
    private static BaseApplication instance;
    //总线订阅者只注册一次（同一进程里 Application 可能被多次创建，例如测试）
    private static boolean busRegistered = false;
    //当前登录用户，首次使用时从 SPUtils 的 "userInfo" 读取
    private UserInfoBean userInfo;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Must run before SPUtils or BusUtils are used, including in getUserInfo and
        // registerBuses.
        Utils.init(this);
        if (!busRegistered) {
            registerBuses();
            // Set only after every registration succeeds, because a failing one throws out of
            // onCreate first.
            busRegistered = true;
        }
    }

    /**
     * BusUtils 的订阅者表。Gradle 构建时 bus 插件按 @BusUtils.Bus 注解把这些注册写进 BusUtils.init()，
     * Maven 构建没有这个插件，所以在这里按同样的参数手动注册；改动注解时要同步改这里。
     */
    private void registerBuses() {
        // Each call passes the same values an @BusUtils.Bus annotation would give: tag, subscriber
        // class, method name, parameter type, parameter name and sticky flag.
        registerBus("game_detail_id", FragmentGameDetails.class, "getGameId", String.class, "gameId", true);
        registerBus("game_download_complete", FragmentGameDetails.class, "apkDownloadComplete", long.class, "receiveDownloadId", false);
        // A null parameter type registers a method with no parameters, so the parameter name is
        // the empty string.
        registerBus("app_update_download_complete", UpdateDiaFrg.class, "apkDownloadComplete", null, "", false);
        registerBus("switch_tab_mine", FragmentCustomer.class, "refreshUserInfo", null, "", false);
        registerBus("user_login_info_need_refresh", FragmentCustomer.class, "refreshUserInfoByLogin", null, "", false);
        // Two entries share the tag "game_detail", one for TabDetailFragment and one for
        // PriceFragment, and both use the same method and parameter.
        registerBus("game_detail", TabDetailFragment.class, "setGameDetail", GameDetailBean.DataDTO.DetailDTO.class, "detail", true);
        registerBus("game_detail", PriceFragment.class, "setGameDetail", GameDetailBean.DataDTO.DetailDTO.class, "detail", true);
    }

    //调用 BusUtils 包内可见的 registerBus4Test，参数与 bus 插件生成的 registerBus 相同；paramType 为 null 表示无参方法
    private static void registerBus(String tag, Class<?> subscriber, String funName, Class<?> paramType, String paramName, boolean sticky) {
        try {
            // The method is looked up on every call. Its eight parameters receive, in order, the
            // arguments passed to invoke below, and the last one is an int given as 0.
            Method registerBus4Test = BusUtils.class.getDeclaredMethod("registerBus4Test", String.class, String.class,
                    String.class, String.class, String.class, boolean.class, String.class, int.class);
            registerBus4Test.setAccessible(true);
            // Class names come from getName, so a nested type such as
            // GameDetailBean.DataDTO.DetailDTO is passed in binary form with '$' between the class
            // names.
            registerBus4Test.invoke(null, tag, subscriber.getName(), funName, paramType == null ? "" : paramType.getName(),
                    paramName, sticky, BusUtils.ThreadMode.POSTING.name(), 0);
        } catch (Exception e) {
            // Any reflection failure, for example the method not existing in the BusUtils on the
            // classpath, is rethrown unchecked with the tag and aborts onCreate.
            throw new RuntimeException("BusUtils registerBus4Test failed: " + tag, e);
        }
    }

    //当前登录的用户信息，未登录时为 null
    public UserInfoBean getUserInfo() {
        if (userInfo == null) {
            // A missing or empty value leaves userInfo null, so the next call reads storage again.
            String userInfoStr = SPUtils.getInstance().getString("userInfo");
            if (!TextUtils.isEmpty(userInfoStr)) {
                // The parsed object is cached, and later writes to the stored JSON are not seen
                // until clearUserInfo resets this field.
                userInfo = GsonUtils.fromJson(userInfoStr, UserInfoBean.class);
            }
        }
        return userInfo;
    }

    /**
     * 清除登录信息。
     *
     * @param isReLogin true：重新登录，调用方随后会写入新的 "userInfo"，只丢弃内存中的旧信息；
     *                  false：退出登录，连同保存的 "userInfo" 一起删除
     */
    public void clearUserInfo(boolean isReLogin) {
        // With the cache gone, the next getUserInfo reads "userInfo" from storage again.
        userInfo = null;
        if (!isReLogin) {
            SPUtils.getInstance().remove("userInfo");
        }
    }
}
