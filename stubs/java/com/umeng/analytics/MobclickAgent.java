package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stands in for Umeng analytics (com.umeng.analytics.MobclickAgent), which cannot be reached
 * here. It keeps the page sessions the app reports: onResume starts one for the screen,
 * onPause ends it and logs how long it lasted. Nothing is sent anywhere.
 */
public class MobclickAgent {
    private static String page;
    private static long start;

    public static void onResume(Context context) {
        page = context.getClass().getSimpleName();
        start = System.currentTimeMillis();
    }

    public static void onPause(Context context) {
        String name = context.getClass().getSimpleName();
        if (name.equals(page)) {
            Log.d("MobclickAgent", name + " " + (System.currentTimeMillis() - start) + " ms");
            page = null;
        }
    }
}
