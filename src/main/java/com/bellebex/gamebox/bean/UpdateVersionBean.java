/*
 * Version check response that carries the download url and force flag in data.
 */
package com.bellebex.gamebox.bean;

/**
 * 版本检测：ret 100 已是最新，101 有新版本（data 给出下载地址与是否强制更新）
 */
public class UpdateVersionBean extends BaseBean {
    private DataDTO data;

    public DataDTO getData() {
        return data;
    }

    /**
     * force is text, so a check must compare it with the string "1", not a number.
     */
    public static class DataDTO {
        //下载地址，新包未打好时为空串
        private String url;
        //"1" 为强制更新
        private String force;

        public String getUrl() {
            return url;
        }

        public String getForce() {
            return force;
        }
    }
}
