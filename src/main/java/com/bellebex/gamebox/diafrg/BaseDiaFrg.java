/*
 * Base for the app's dialog fragments. It keeps request subscriptions in a keyed Disposables store
 * and offers setWindow to style the dialog window.
 */
package com.bellebex.gamebox.diafrg;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

import com.bellebex.gamebox.base.Disposables;

import io.reactivex.disposables.Disposable;

public class BaseDiaFrg extends DialogFragment {
    private final Disposables disposables = new Disposables();

    public void addDisposables(String key, Disposable disposable) {
        disposables.add(key, disposable);
    }

    public void removeDisposables(String key) {
        disposables.remove(key);
    }

    //弹窗窗口：无动画、背景变暗、透明底，按给定位置和宽度显示，高度随内容
    protected void setWindow(int gravity, int width, boolean cancelable) {
        // getDialog returns a dialog only after it has been created, so the subclasses here call
        // setWindow from onStart.
        Window window = getDialog().getWindow();
        window.setWindowAnimations(0);
        window.getAttributes().dimAmount = 0.75f;
        // The same flag controls both the back key and tapping outside.
        getDialog().setCancelable(cancelable);
        getDialog().setCanceledOnTouchOutside(cancelable);
        window.setGravity(gravity);
        // Width is a pixel size or a LayoutParams constant such as MATCH_PARENT, and the height
        // always wraps the content.
        window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
