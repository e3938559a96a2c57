/*
 * Generic response on top of ret and msg, whose data type T is set by the type it is parsed as.
 */
package com.bellebex.gamebox.bean;

/**
 * 带数据的接口返回：ret、msg 以及 data。
 */
public class HttpResult<T> extends BaseBean {
    private T data;

    public T getData() {
        return data;
    }
}
