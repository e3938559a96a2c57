/*
 * Base for the app's activities. onCreate sets the layout from initLayoutId, then calls initView
 * and initData in that order, so subclasses find views in initView and fill them in initData. It
 * also hides or shows the action bar, pads the bottom for the navigation bar, adds fragments, and
 * keeps request subscriptions in a keyed Disposables store.
 */
package com.bellebex.gamebox.base;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.bellebex.gamebox.utils.SetNavigationBar;

import io.reactivex.disposables.Disposable;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Subscriptions grouped by key, so removeDisposables disposes a whole group at once.
     */
    private final Disposables disposables = new Disposables();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before initView, because findViewById returns null until the content view is
        // set.
        setContentView(initLayoutId());
        initView();
        initData();
    }

    protected abstract int initLayoutId();

    protected abstract void initView();

    protected abstract void initData();

    //是否隐藏标题栏
    public void isHideActionBar(boolean isHide) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isHide) {
                actionBar.hide();
            } else {
                actionBar.show();
            }
        }
    }

    //给页面底部留出导航栏的高度，免得内容被导航栏遮住（小米、华为除外）
    public void reserveNavigationBarSpace() {
        if (!SetNavigationBar.isXiaoMiorHuaWei(this)) {
            View content = findViewById(android.R.id.content);
            // Only the bottom padding is set here; any padding the content root had on the other
            // sides is replaced with zero.
            content.setPadding(0, 0, 0, SetNavigationBar.getNavigateHeight(this));
        }
    }

    //把Fragment添加到指定的容器
    protected void commitFragment(Fragment fragment, int containerViewId, String tag) {
        // commit is asynchronous, so the fragment is not attached yet when this returns, and add
        // puts a second fragment into an occupied container instead of replacing the first.
        getSupportFragmentManager().beginTransaction().add(containerViewId, fragment, tag).commit();
    }

    public void addDisposables(String key, Disposable disposable) {
        disposables.add(key, disposable);
    }

    public void removeDisposables(String key) {
        disposables.remove(key);
    }
}
