/*
 * Answers whether the running device's API level reaches Honeycomb or KitKat, for
 * version-dependent branches.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.os.Build;

public class VersionUtils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }
}
