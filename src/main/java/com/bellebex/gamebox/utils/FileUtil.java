/*
 * Static helpers for downloading and installing APKs, plus device and package lookups. downApk
 * queues a download with the system DownloadManager and returns its id, which the
 * download-complete broadcast later reports. installApk passes a finished file to the system
 * installer, using a content URI or a file URI depending on the SDK level.
 */
package com.bellebex.gamebox.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.blankj.utilcode.util.DeviceUtils;

import java.io.File;

public class FileUtil {

    //从下载地址取文件名
    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    /**
     * 用系统 DownloadManager 下载到 folderPath/fileName
     *
     * @param notifyCompleted 下载完成后是否保留通知
     *
     * @return 下载任务id
     */
    public static long downApk(Context context, String url, String title, String description, boolean notifyCompleted, String folderPath, String fileName) {
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setDescription(description);
        request.setMimeType("application/vnd.android.package-archive");
        request.setNotificationVisibility(notifyCompleted ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED
                : DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDestinationUri(Uri.fromFile(new File(folderPath, fileName)));
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // enqueue returns the id at once; the download itself runs in the system service.
        return downloadManager.enqueue(request);
    }

    //安装apk，7.0以上通过 FileProvider 提供文件
    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is needed because the context passed in need not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The authority is the package name plus ".fileProvider" and must match the provider
            // declared in the manifest; FileProvider throws IllegalArgumentException if the file
            // is outside its configured paths.
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    //设备id
    public static String getDeviceId() {
        return DeviceUtils.getAndroidID();
    }

    //apk文件的包名，取不到时为 ""
    public static String getPkgName(Context context, File file) {
        // getPackageArchiveInfo returns null when the file cannot be parsed as an APK.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 0);
        return packageInfo == null ? "" : packageInfo.packageName;
    }
}
