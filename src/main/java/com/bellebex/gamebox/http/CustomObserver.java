/*
 * Base RxJava observer for API calls. onNext forwards each reply to SpecificHandle. onError logs
 * the code and message and shows the message in a short toast. onSubscribe and onComplete do
 * nothing.
 */
package com.bellebex.gamebox.http;

import com.bellebex.gamebox.utils.LogUtils;
import com.bellebex.gamebox.utils.ToastUtil;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 接口观察者：成功的返回交给 SpecificHandle，失败时记录日志并提示用户。
 * 需要随页面销毁而取消的请求，可重写 onSubscribe 保存 Disposable。
 */
public abstract class CustomObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T t) {
        SpecificHandle(t);
    }

    @Override
    public void onError(Throwable e) {
        //RetrofitManager 交来的错误都已转换成 ApiException
        ApiException apiException = (ApiException) e;
        // Code and message are joined with no separator, for example 1002 directly followed by the
        // message text.
        LogUtils.e(apiException.getCode() + apiException.getDisplayMessage());
        ToastUtil.getInstance().showShort(apiException.getDisplayMessage());
    }

    @Override
    public void onComplete() {

    }

    /**
     * 处理服务器的返回，在主线程调用
     */
    public abstract void SpecificHandle(T t);
}
