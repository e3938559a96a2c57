/*
 * Turns a File into a Uri that other components can open: on Android N and later it prefers a
 * media-store content Uri and falls back to a FileProvider Uri, and below N it uses a plain file
 * Uri. getInstance stores the application context in a static field that both Uri methods read, so
 * it must be called before either of them.
 */
package com.bellebex.gamebox.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 封装API版本信息类
 */
public class CompatibleUtil {

    /**
     * Static, so every caller shares it; each getInstance call replaces it with the application
     * context rather than the passed context.
     */
    private static Context mCtx;

    private final static CompatibleUtil instance = new CompatibleUtil();

    // 用于获取单例
    public static CompatibleUtil getInstance(Context context) {
        mCtx = context.getApplicationContext();
        return instance;

    }

    /**
     * 因为FileProvider的原因，7.0以上无法file://xxx.jpg这种方式去访问路径，所以需要动态申请FileProvider
     */
    public Uri UriFromFile(File file) {

        Uri photoURI;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoURI = getImageContentUri(file);
            // Null only when the file has no media-store row and does not exist; the FileProvider
            // authority is the package name plus ".fileProvider".
            if (photoURI == null) {
                photoURI = FileProvider.getUriForFile(mCtx, mCtx.getApplicationContext()
                        .getPackageName()
                        + ".fileProvider", file);
            }
        } else {
            photoURI = Uri.fromFile(file);
        }

        return photoURI;
    }

    /**
     * 将文件转换为媒体库的content Uri，媒体库中没有记录时插入一条
     */
    public Uri getImageContentUri(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        Cursor cursor = mCtx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            if (cursor != null) {
                cursor.close();
            }
            // A missing file yields null, which makes UriFromFile fall back to FileProvider;
            // otherwise a new row holding just the path is inserted.
            if (imageFile.exists()) {
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return mCtx.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

}
