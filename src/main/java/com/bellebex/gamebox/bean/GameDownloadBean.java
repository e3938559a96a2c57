/*
 * Download record for one game: a system download task id and the installed package name, both set
 * by callers before the record is saved.
 */
package com.bellebex.gamebox.bean;

/**
 * 本地保存的游戏下载记录（SPUtils 中以游戏 id 为键）：系统下载任务 id 与安装包的包名
 */
public class GameDownloadBean {
    /**
     * Stays 0 until setDownloadId is called.
     */
    private long downloadId;
    private String pkgName;

    public long getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(long downloadId) {
        this.downloadId = downloadId;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }
}
