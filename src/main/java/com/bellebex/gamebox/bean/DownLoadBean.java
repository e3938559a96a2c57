/*
 * A single url field with no setter, read through getString.
 */
package com.bellebex.gamebox.bean;

/**
 * 游戏下载地址
 */
public class DownLoadBean {
    private String url;

    /**
     * @return 安装包的下载地址
     */
    public String getString() {
        return url;
    }
}
