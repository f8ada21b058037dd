/*
 * Stores and reads values in the app's private preferences file, committing each write
 * immediately.
 */
package com.zalrinex.firstart.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrinex.firstart.Constant;

/**
 * SharedPreferences 读写: 保存的类型随值而定, 读取的类型由默认值决定
 */
public class SPUtil {

    private static SharedPreferences getSp(Context ctx) {
        return ctx.getSharedPreferences(Constant.SHARE_PREFERENCE, Context.MODE_PRIVATE);
    }

    public static void put(Context ctx, String key, Object value) {
        SharedPreferences.Editor editor = getSp(ctx).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            // Any value other than an Integer is stored as text, e.g. true as "true" and null as
            // "null".
            editor.putString(key, String.valueOf(value));
        }
        editor.commit();
    }

    public static Object get(Context ctx, String key, Object defaultValue) {
        SharedPreferences sp = getSp(ctx);
        // A non-Integer default is cast to String, so a key written as an Integer must be read
        // with an Integer default.
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }
}
