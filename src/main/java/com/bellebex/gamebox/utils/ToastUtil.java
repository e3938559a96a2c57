/*
 * Shows short toasts through one eagerly built singleton, using the application context from
 * BaseApplication, so callers pass no Context.
 */
package com.bellebex.gamebox.utils;

import android.widget.Toast;

import com.bellebex.gamebox.base.BaseApplication;

public class ToastUtil {
    private static final ToastUtil instance = new ToastUtil();

    public static ToastUtil getInstance() {
        return instance;
    }

    public void showShort(String msg) {
        Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }
}
