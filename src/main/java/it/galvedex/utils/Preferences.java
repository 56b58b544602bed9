package it.galvedex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Long values kept in the app's default SharedPreferences file ("&lt;package&gt;_preferences").
 */
public class Preferences {

    private static SharedPreferences getPreferences(Context ctx) {
        return ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static long getLongSharedPreferences(Context ctx, String key, long defaultValue) {
        return getPreferences(ctx).getLong(key, defaultValue);
    }

    public static void setLongSharedPreferences(Context ctx, String key, long value) {
        getPreferences(ctx).edit().putLong(key, value).apply();
    }
}
