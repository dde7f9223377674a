/*
 * Sends SDK debug text to the Android debug log under one fixed tag.
 */
package com.ixdetec.bqmmplugin.rc.baseframe.utils;

import android.util.Log;

/**
 * Debug logging for the SDK.
 */
public class KJLoger {
    private static final String TAG = "KJLoger";

    public static void debug(String msg) {
        // A null message is logged as the text null.
        Log.d(TAG, String.valueOf(msg));
    }
}
