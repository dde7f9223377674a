/*
 * Builds one row of the sort list in code: a 70 dp white RelativeLayout with the cover on the
 * left, the sort handle on the right, the remove control left of the handle and the name filling
 * the gap between. Placement rests on RIGHT_OF and LEFT_OF rules that name sibling ids, so each id
 * a rule refers to must be set on its view. Each call returns a fresh row with its own name-to-id
 * map as its tag.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.text.TextStrings;

import java.util.HashMap;
import java.util.Map;

/**
 * Row of the "my stickers" sort list. Ids use 0x25000001 to 0x25000005; the remove control has
 * 0x25000004, the drag handle 0x25000005 (620756997), the id PackageSelectionView gives its
 * EmojiListView. The built layout
 * carries a name-to-id map as its tag.
 */
public class SortItemViewFactory {

    /**
     * The row's params are AbsListView.LayoutParams, the kind a list view expects of its item
     * views.
     */
    public static View createSortItemView(Context context) {
        Map<String, Integer> ids = new HashMap<String, Integer>();

        RelativeLayout layout = new RelativeLayout(context);
        layout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(70)));
        layout.setBackgroundColor(0xffffffff);

        ImageView imageView = new ImageView(context);
        imageView.setId(0x25000001);
        ids.put("sortItemImageView", 0x25000001);
        // The cover is 50 dp square, vertically centred, 10 dp from the left edge.
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(50), DensityUtils.dip2px(50));
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        imageParams.setMargins(DensityUtils.dip2px(10), 0, 0, 0);
        imageView.setLayoutParams(imageParams);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(imageView);

        // The handle is added before the views that refer to it, though RelativeLayout resolves
        // LEFT_OF by sibling id, not by add order.
        ImageView sortImage = new ImageView(context);
        sortImage.setId(0x25000005);
        ids.put("sortItemImagesort", 0x25000005);
        RelativeLayout.LayoutParams sortParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(30), DensityUtils.dip2px(30));
        sortParams.addRule(RelativeLayout.CENTER_VERTICAL);
        sortParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sortParams.setMargins(0, 0, DensityUtils.dip2px(10), 0);
        sortImage.setLayoutParams(sortParams);
        sortImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // The icon is a framework drawable, so it needs no resource of the plugin.
        sortImage.setImageResource(android.R.drawable.ic_menu_sort_by_size);
        layout.addView(sortImage);

        TextView removeView = new TextView(context);
        removeView.setId(0x25000004);
        ids.put("sortItemRemove", 0x25000004);
        RelativeLayout.LayoutParams removeParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(60), DensityUtils.dip2px(30));
        removeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // This places the 60 by 30 dp remove control directly left of the sort handle.
        removeParams.addRule(RelativeLayout.LEFT_OF, 0x25000005);
        removeView.setLayoutParams(removeParams);
        removeView.setGravity(Gravity.CENTER);
        removeView.setText(TextStrings.remove);
        removeView.setTextColor(0xff656565);
        removeView.setBackgroundDrawable(DrawableFactory.createDeleteButtonBackground());
        layout.addView(removeView);

        TextView nameView = new TextView(context);
        nameView.setId(0x25000002);
        ids.put("sortItemTextViewName", 0x25000002);
        RelativeLayout.LayoutParams nameParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // RIGHT_OF the cover and LEFT_OF the remove control bound the name on both sides, with 10
        // dp gaps; a single line keeps the row height fixed.
        nameParams.addRule(RelativeLayout.RIGHT_OF, 0x25000001);
        nameParams.addRule(RelativeLayout.LEFT_OF, 0x25000004);
        nameParams.setMargins(DensityUtils.dip2px(10), 0, DensityUtils.dip2px(10), 0);
        nameView.setLayoutParams(nameParams);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setSingleLine(true);
        nameView.setTextColor(0xff333333);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        layout.addView(nameView);

        // A 1 px line along the bottom of the row.
        TextView splitLine = new TextView(context);
        splitLine.setId(0x25000003);
        ids.put("sortItemSpliteline", 0x25000003);
        // Height 1 is raw pixels, not dip2px, so the line stays one pixel thick on every screen
        // density.
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        splitLine.setLayoutParams(lineParams);
        splitLine.setBackgroundColor(0xffe5e5e5);
        layout.addView(splitLine);

        // Five entries, one for each view added.
        layout.setTag(ids);
        return layout;
    }
}
