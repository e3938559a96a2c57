/*
 * Stand-in for the JPush Android SDK's JPushUPSManager, which no registry here serves. There is no
 * push service to register with: the stand-in keeps the app key it is given in the app's preferences,
 * as the SDK keeps its registration, and answers the callback at once with a device token of its own,
 * or with an error code when the key is empty.
 */
package cn.jpush.android.ups;

import android.content.Context;

import java.util.UUID;

public class JPushUPSManager {

    public interface Callback {
        void onResult(TokenResult result);
    }

    public static class TokenResult {
        private final int returnCode;
        private final String token;

        TokenResult(int returnCode, String token) {
            this.returnCode = returnCode;
            this.token = token;
        }

        public int getReturnCode() {
            return returnCode;
        }

        public String getToken() {
            return token;
        }

        @Override
        public String toString() {
            return "TokenResult{returnCode=" + returnCode + ", token='" + token + "'}";
        }
    }

    public static void registerToken(Context context, String appKey, String appId, String appSecret, Callback callback) {
        boolean valid = appKey != null && !appKey.isEmpty();
        context.getSharedPreferences("jpush_ups", Context.MODE_PRIVATE).edit().putString("app_key", valid ? appKey : null).apply();
        // No push service is contacted, so the token is a random UUID, new on every call, unlike a
        // server-issued one.
        callback.onResult(valid ? new TokenResult(0, UUID.randomUUID().toString()) : new TokenResult(1, ""));
    }

    /** The app key of the last successful registration, or null. */
    public static String getRegisteredAppKey(Context context) {
        return context.getSharedPreferences("jpush_ups", Context.MODE_PRIVATE).getString("app_key", null);
    }
}
