/*
 * Helpers for the bottom navigation bar: a manufacturer check by substring match on the lowercased
 * Build.MANUFACTURER, and the bar height read from the platform's navigation_bar_height dimen.
 */
package com.bellebex.gamebox.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

//底部导航栏
public class SetNavigationBar {

    //是否小米或华为手机
    public static boolean isXiaoMiorHuaWei(Context context) {
        String manufacturer = Build.MANUFACTURER.toLowerCase();
        return manufacturer.contains("xiaomi") || manufacturer.contains("huawei");
    }

    //导航栏高度(px)
    public static int getNavigateHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the dimen doesn't exist, so the height then falls back to 0
        // px.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
