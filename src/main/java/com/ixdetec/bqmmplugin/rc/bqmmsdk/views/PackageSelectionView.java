/*
 * Builds in code a screen with a header and, below it, a box holding a fixed title above an emoji
 * list; the constructor sets it all up once, and the public fields hand the header, list and title
 * to other code.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.text.TextStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.floatview.EmojiListView;

public class PackageSelectionView extends LinearLayout {

    public final View headerView;

    public final EmojiListView listView;

    public final TextView titleView;

    /**
     * Passes null attributes so both constructors build the same tree.
     */
    public PackageSelectionView(Context context) {
        this(context, null);
    }

    public PackageSelectionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setBackgroundColor(0xffffffff);

        setOrientation(VERTICAL);
        setLayoutParams(layoutParams);

        headerView = ViewFactory.createHeaderView(context);
        // Uses a fixed literal id instead of a generated one, so any lookup of the header by id
        // must use this same number.
        headerView.setId(603979777);
        addView(headerView);

        LinearLayout boxLayout = new LinearLayout(context);

        boxLayout.setOrientation(VERTICAL);
        boxLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = new TextView(context);

        // The shared layoutParams variable gets a fresh object before each view, so the title and
        // list never share one params instance.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleView.setPadding(DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(5));
        layoutParams.setMargins(DensityUtils.dip2px(15), DensityUtils.dip2px(10), DensityUtils.dip2px(5), DensityUtils.dip2px(5));
        titleView.setText(TextStrings.selectionTitle);
        titleView.setTextColor(0xffbcbcbc);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);

        titleView.setLayoutParams(layoutParams);
        boxLayout.addView(titleView);

        listView = new EmojiListView(context, 620756997);
        // Also a fixed literal id, which must stay the same for any lookup of the list by id.
        listView.setId(603979779);

        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        listView.setPadding(DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(5));
        layoutParams.setMargins(DensityUtils.dip2px(15), DensityUtils.dip2px(5), DensityUtils.dip2px(15), DensityUtils.dip2px(5));
        // Divider height 0 removes the gap between list rows, while the 5 padding and 15 side
        // margins inset the list from the screen edges.
        listView.setDividerHeight(0);
        listView.setVerticalScrollBarEnabled(false);

        listView.setLayoutParams(layoutParams);
        boxLayout.addView(listView);

        addView(boxLayout);
    }
}
