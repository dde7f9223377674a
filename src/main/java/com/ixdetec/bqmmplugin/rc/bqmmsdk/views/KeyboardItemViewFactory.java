/*
 * Builds two kinds of keyboard cells in code. One holds a single centered image. The other holds a
 * centered text view for unicode emoji, with a hidden image view stacked on the same spot. Both
 * cells are sized with AbsListView.LayoutParams for use inside an AbsListView. Each stores a
 * name-to-id map as its tag, so whoever fills the cell can find the children by name; the ids run
 * from 0x12000001 to 0x12000003.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;

import java.util.HashMap;
import java.util.Map;

public class KeyboardItemViewFactory {
	@SuppressLint("NewApi")
	public static View createImageItem(Context context) {
		Map<String, Integer> ids = new HashMap<String, Integer>();
		RelativeLayout layout = new RelativeLayout(context);
		// The cell is 50 by 60 as returned by DensityUtils.dip2px, with its children centered.
		layout.setLayoutParams(new AbsListView.LayoutParams(DensityUtils.dip2px(50), DensityUtils.dip2px(60)));
		layout.setGravity(Gravity.CENTER);

		ImageView imageview = new ImageView(context);
		ids.put("keyboardimageview", 0x12000001);
		imageview.setId(0x12000001);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(30), DensityUtils.dip2px(30));
		imageview.setLayoutParams(imageParams);
		// Adding the rule after setLayoutParams still works, because imageParams is the same
		// object the view now holds and layout has not run yet.
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		imageview.setAdjustViewBounds(true);
		imageview.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		imageview.setContentDescription(null);
		imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		layout.addView(imageview);

		layout.setTag(ids);
		return layout;
	}

	public static View createUnicodeItem(Context context) {
		Map<String, Integer> ids = new HashMap<String, Integer>();

		RelativeLayout layout = new RelativeLayout(context);
		layout.setLayoutParams(new AbsListView.LayoutParams(DensityUtils.dip2px(50), DensityUtils.dip2px(60)));
		layout.setGravity(Gravity.CENTER);

		//unicode表情
		TextView textView = new TextView(context);
		// Text size is in device-independent units: 24 dip.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
		textView.setId(0x12000002);
		ids.put("keyboardUnicodeEmojiItemview", 0x12000002);
		RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(textParams);
		textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		textView.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		textView.setContentDescription(null);
		textView.setTextColor(0xff000000);

		layout.addView(textView);

		//小图
		ImageView imageview = new ImageView(context);
		// Occupies the same centered spot as the text view, so showing both would make them
		// overlap.
		ids.put("keyboardUnicodeImageview", 0x12000003);
		imageview.setId(0x12000003);
		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(30), DensityUtils.dip2px(30));
		imageview.setLayoutParams(imageParams);
		imageParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		imageview.setAdjustViewBounds(true);
		imageview.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		imageview.setContentDescription(null);
		imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		layout.addView(imageview);
		
		// Starts GONE, so the cell shows only the text until whoever fills the cell makes the
		// image visible.
		imageview.setVisibility(View.GONE);

		// The tag maps "keyboardUnicodeEmojiItemview" and "keyboardUnicodeImageview" to the two
		// child ids.
		layout.setTag(ids);
		return layout;
	}
}
