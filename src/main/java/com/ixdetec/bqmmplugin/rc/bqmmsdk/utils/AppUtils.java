package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the host app.
 */
public class AppUtils {

    /**
     * The host app's label, or null when it has none.
     */
    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? null : label.toString();
    }
}
