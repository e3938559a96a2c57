/*
 * Maps each string key to a CompositeDisposable, created on the first add and disposed and dropped
 * on remove. HashMap is not synchronised, so calls from several threads need outside locking.
 */
package com.bellebex.gamebox.base;

import java.util.HashMap;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * 按 key 保存网络请求的订阅，页面销毁时按同一个 key 一并取消。
 * BaseActivity、BaseFragment 与 BaseDiaFrg 共用这一份逻辑。
 */
public class Disposables {
    private final HashMap<String, CompositeDisposable> disposablesMap = new HashMap<>();

    public void add(String key, Disposable disposable) {
        // Repeated adds under one key collect in the same composite. For example, two requests
        // added under "a" are both disposed by remove("a").
        CompositeDisposable compositeDisposable = disposablesMap.get(key);
        if (compositeDisposable == null) {
            compositeDisposable = new CompositeDisposable();
            disposablesMap.put(key, compositeDisposable);
        }
        compositeDisposable.add(disposable);
    }

    public void remove(String key) {
        // Removing the entry first means a later add with the same key starts a fresh composite.
        // An unknown key does nothing.
        CompositeDisposable compositeDisposable = disposablesMap.remove(key);
        if (compositeDisposable != null) {
            compositeDisposable.dispose();
        }
    }
}
