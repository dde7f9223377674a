/*
 * Builds the title bar of the store screens in code: a 48 dp light grey RelativeLayout holding a
 * centred 17 sp title and a bottom divider. Each call returns a new bar with a new name-to-id map
 * as its tag. The title is created without text.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Title bar of the store screens: a centred title over a 1 px bottom line. The title id is in the
 * name-to-id map kept as the bar's tag, under "headerTitle".
 */
public class ViewFactory {

    public static View createHeaderView(Context context) {
        Map<String, Integer> ids = new HashMap<String, Integer>();

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(48)));
        layout.setBackgroundColor(0xfff8f8f8);

        TextView titleView = new TextView(context);
        titleView.setId(0x26000001);
        ids.put("headerTitle", 0x26000001);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        titleView.setLayoutParams(titleParams);
        titleView.setTextColor(0xff333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        layout.addView(titleView);

        // The divider has no id and no map entry, so only the title can be looked up by name; its
        // height of 1 is raw pixels, so it stays one pixel thick on any density.
        TextView lineView = new TextView(context);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lineView.setLayoutParams(lineParams);
        lineView.setBackgroundColor(0xffe5e5e5);
        layout.addView(lineView);

        layout.setTag(ids);
        return layout;
    }
}
