/*
 * Static helpers that read the current configuration and system properties, and that keep strings
 * in one private SharedPreferences file named by SP_NAME. putSpValue and getSpValue go through the
 * application context, so any context of the app reaches the same file.
 */
package com.xiaomi.billingclient.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.SystemProperties;

public class SystemUtils {

    /**
     * FloatViewManager also writes its boolean "float_ball_status" into this same file.
     */
    public static final String SP_NAME = "sdk_shareP_Name";

    public static boolean isDarkMode(Context context) {
        // uiMode also carries the UI type bits, so only its night bits are compared.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
    }

    public static boolean isScreenHorizontal(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * @return the system property, or defaultValue when it is unset
     */
    public static String getSystemProperty(String key, String defaultValue) {
        return SystemProperties.get(key, defaultValue);
    }

    public static String getSystemVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    /**
     * apply writes asynchronously, but a read right after it already sees the new value.
     */
    public static void putSpValue(Context context, String key, String value) {
        context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    /**
     * @return the stored value, "" when unset
     */
    public static String getSpValue(Context context, String key) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
                .getString(key, "");
    }
}
