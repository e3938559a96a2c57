/*
 * Base for the app's fragments. onCreateView inflates the layout from setView, then onViewCreated
 * calls initView with the new view, followed by initData. The host activity is kept from onAttach.
 * Request subscriptions are grouped by key in a Disposables store, and onDestroy disposes the
 * group whose key is this fragment's toString.
 */
package com.bellebex.gamebox.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.reactivex.disposables.Disposable;

public abstract class BaseFragment extends Fragment {
    /**
     * Assigned in onAttach by casting the context, so it is null before the first attach and the
     * host must be an Activity.
     */
    protected Activity mActivity;
    private final Disposables disposables = new Disposables();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(setView(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initData();
    }

    //布局id
    protected abstract int setView();

    protected abstract void initView(View view);

    protected abstract void initData();

    public void addDisposables(String key, Disposable disposable) {
        disposables.add(key, disposable);
    }

    public void removeDisposables(String key) {
        disposables.remove(key);
    }

    //页面销毁时取消以本页为 key 的请求，迟到的返回不再更新已销毁的页面
    @Override
    public void onDestroy() {
        // Only subscriptions added under this fragment's toString are disposed here. Those added
        // under other keys stay live.
        removeDisposables(toString());
        super.onDestroy();
    }
}
