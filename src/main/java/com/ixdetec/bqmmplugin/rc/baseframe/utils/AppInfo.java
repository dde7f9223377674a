package com.ixdetec.bqmmplugin.rc.baseframe.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Facts about the host app and the device.
 */
public class AppInfo {

    /**
     * The host app's version name, or null when the package cannot be looked up.
     */
    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }
}
