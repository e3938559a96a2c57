/*
 * Stand-in for Umeng's common SDK (analytics ids), which no registry here serves. Each id is made
 * once per installation and kept in the app's own preferences, as an analytics id would be.
 */
package com.umeng.commonsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UMUtils {

    public static String getUMId(Context context) {
        return id(context, "umid");
    }

    public static String getUUIDForZid(Context context) {
        return id(context, "uuid");
    }

    public static String getZid(Context context) {
        return id(context, "zid");
    }

    private static String id(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences("umeng_ids", Context.MODE_PRIVATE);
        String id = sp.getString(name, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(name, id).apply();
        }
        return id;
    }
}
