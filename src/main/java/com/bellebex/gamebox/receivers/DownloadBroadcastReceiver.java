/*
 * Routes system download-complete broadcasts to one of two bus tags. The download id from the
 * intent is searched for in the JSON list saved under the downloading preference key. A match
 * posts game_download_complete with the id; anything else posts app_update_download_complete with
 * no payload.
 */
package com.bellebex.gamebox.receivers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.blankj.utilcode.util.BusUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.blankj.utilcode.util.SPUtils;

import java.util.ArrayList;

/**
 * 系统下载完成的广播：游戏下载交给 FragmentGameDetails，其余的是应用自身的更新包，交给 UpdateDiaFrg
 */
public class DownloadBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction())) {
            // A missing extra gives -1, which matches no stored id unless -1 was saved, so such a
            // broadcast falls to the app update branch.
            long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (isGameDownload(downloadId)) {
                BusUtils.post("game_download_complete", downloadId);
            } else {
                BusUtils.post("app_update_download_complete");
            }
        }
    }

    //FragmentGameDetails 把游戏的下载id存在 "downloading"，读回来的数字是 Double
    private boolean isGameDownload(long downloadId) {
        String downloadingListString = SPUtils.getInstance().getString("downloading");
        // With no saved list, every completed download is treated as the app update.
        if (TextUtils.isEmpty(downloadingListString)) {
            return false;
        }
        ArrayList<?> downloadingList = GsonUtils.fromJson(downloadingListString, ArrayList.class);
        for (Object id : downloadingList) {
            // Gson reads numbers in a raw ArrayList as Double, so each element is cast to Number
            // and compared as a long.
            if (((Number) id).longValue() == downloadId) {
                return true;
            }
        }
        return false;
    }
}
