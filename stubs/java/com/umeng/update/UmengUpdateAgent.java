package com.umeng.update;

import android.content.Context;
import android.util.Log;

/**
 * Stands in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent), whose update server
 * cannot be reached here. There is never a newer version to offer: update() logs the check it
 * made (with the Wi-Fi-only setting in force at that moment) and that the app is up to date.
 */
public class UmengUpdateAgent {
    private static boolean updateOnlyWifi = true;

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void update(Context context) {
        Log.d("UmengUpdateAgent", "update check" + (updateOnlyWifi ? " (Wi-Fi only)" : "")
                + ": " + context.getPackageName() + " is up to date");
    }
}
