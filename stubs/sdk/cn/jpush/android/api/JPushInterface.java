/*
 * Stand-in for the JPush Android SDK's JPushInterface, which no registry here serves: there is no
 * push service to talk to, so the debug flag the app sets is only kept.
 */
package cn.jpush.android.api;

public class JPushInterface {

    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        // Only stored, while the SDK turns on its debug logging.
        debugMode = debug;
    }
}
