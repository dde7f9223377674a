package com.ixdetec.bqmmplugin.rc.baseframe.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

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

    public static float pt2pxf(float pt) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PT, pt, metrics());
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
