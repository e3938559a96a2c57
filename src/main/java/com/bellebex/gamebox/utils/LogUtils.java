/*
 * Error-level logging under one tag, silenced when the LOG_DEBUG build flag is false.
 */
package com.bellebex.gamebox.utils;

import android.util.Log;

import com.bellebex.gamebox.BuildConfig;

//日志，只在 LOG_DEBUG 打开时输出
public class LogUtils {
    private static final String TAG = "gamebox";

    public static void e(String msg) {
        if (BuildConfig.LOG_DEBUG) {
            Log.e(TAG, msg);
        }
    }
}
