/*
 * Stand-in for the Hume SDK's channel reader, which no registry here serves. The real reader finds
 * an ad channel written into the signed APK by an ad platform; a build made here carries none, so
 * the channel is always empty.
 */
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        // The context is ignored and no APK is read.
        return "";
    }
}
