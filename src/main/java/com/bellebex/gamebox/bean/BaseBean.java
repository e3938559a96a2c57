/*
 * Shared ret and msg fields, inherited by response beans such as GameDetailBean.
 */
package com.bellebex.gamebox.bean;

/**
 * 接口返回的公共部分：ret 为 0 表示成功，msg 为提示信息。
 */
public class BaseBean {
    private int ret;
    private String msg;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }
}
