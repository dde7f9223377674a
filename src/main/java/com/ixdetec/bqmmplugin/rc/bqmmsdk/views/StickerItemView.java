/*
 * White vertical card that stacks a square image, a title and a description, each centered
 * horizontally with the same top margin. The children are created once in the constructor and
 * exposed as public final fields, so code using the view fills them directly instead of finding
 * them by id. All sizes come from DensityUtils.pt2px and pt2pxf.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.views;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;

public class StickerItemView extends LinearLayout {

   public final TextView title;
   public final ImageView image;
   public final TextView description;

   public StickerItemView(Context context) {
       super(context);

       setBackgroundColor(Color.WHITE);
       setOrientation(LinearLayout.VERTICAL);

       float topMarginf = DensityUtils.pt2pxf(12);
       // The unrounded value is kept because the description also uses it as its text size.
       int topMargin = Math.round(topMarginf);

       image = new ImageView(context);
       int imageLen = DensityUtils.pt2px(80);
       LayoutParams imageParams = new LayoutParams(imageLen, imageLen);
       imageParams.gravity = Gravity.CENTER_HORIZONTAL;
       imageParams.topMargin = topMargin;
       image.setLayoutParams(imageParams);
       addView(image);

       title = new TextView(context);
       title.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.pt2pxf(22));
       title.setTextColor(0xff333333);
       LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
       titleParams.gravity = Gravity.CENTER_HORIZONTAL;
       titleParams.topMargin = topMargin;
       title.setLayoutParams(titleParams);
       addView(title);

       description = new TextView(context);
       // Reuses the pt2pxf(12) value from the margin as the description's text size, in raw
       // pixels.
       description.setTextSize(TypedValue.COMPLEX_UNIT_PX, topMarginf);
       description.setTextColor(0xff656565);
       // Reserves two lines of height even for a one-line or empty description.
       description.setMinLines(2);
       int horizontalPadding = DensityUtils.pt2px(40);
       description.setPadding(horizontalPadding, 0, horizontalPadding, 0);
       LayoutParams descriptionParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
       descriptionParams.gravity = Gravity.CENTER_HORIZONTAL;
       descriptionParams.topMargin = topMargin;
       descriptionParams.bottomMargin = DensityUtils.pt2px(18);
       description.setLayoutParams(descriptionParams);
       addView(description);
   }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Only delegates to LinearLayout, so behavior matches the inherited method.
        super.setLayoutParams(params);
    }
}
