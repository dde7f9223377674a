package com.ixdetec.bqmmplugin.rc.baseframe.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Unit conversions and screen size. The forms without a Context use the system display metrics.
 */
public class DensityUtils {

    private static DisplayMetrics metrics() {
        return Resources.getSystem().getDisplayMetrics();
    }

    public static int dip2px(float dip) {
        return (int) (dip * metrics().density + 0.5f);
    }

    public static int pt2px(float pt) {
        return (int) (pt2pxf(pt) + 0.5f);
    }

    /** A design point of a screen 375 points wide: sizes in pt follow the screen's width. */
    public static float pt2pxf(float pt) {
        return pt * metrics().widthPixels / 375f;
    }

    public static int getScreenW() {
        return metrics().widthPixels;
    }

    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenH() {
        return metrics().heightPixels;
    }
}
