/*
 * Thin wrapper that hands an APK file to FileUtil.installApk to start the system installer from
 * the given activity.
 */
package com.bellebex.gamebox.http;

import android.app.Activity;

import com.bellebex.gamebox.utils.FileUtil;

import java.io.File;

public class UpdateVersion {

    //安装apk
    public static void installApk(Activity activity, File file) {
        FileUtil.installApk(activity, file);
    }
}
