/*
 * Builds view backgrounds in code, plus a helper that decodes an image from the app's assets. Each
 * method returns a new StateListDrawable whose entries pair a view state with a GradientDrawable
 * or with a drawable looked up through ResourceUtils. A StateListDrawable picks the first entry
 * that matches the view's current state, so the order of the addState calls decides which look
 * wins. Nothing is shared between calls, so every view gets its own instance. Colors are ARGB
 * ints; 0x6633b5e5 and 0x66bcbcbc carry alpha 0x66 and so draw partly see-through.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceUtils;

import java.io.IOException;
import java.io.InputStream;

public class DrawableFactory {
	
	/**
	 * Gives checked, focused, selected and pressed views a flat 0xffefefef fill, flat because each
	 * gradient has two equal stops, and gives enabled views a white fill.
	 */
	public static StateListDrawable createButtonBackground(Context context) {
		StateListDrawable background = new StateListDrawable();  
        // 添加各种状态下对应的背景
		GradientDrawable checkedGradientDrawable = new GradientDrawable((GradientDrawable.Orientation.TOP_BOTTOM),
                new int[]{
                    0xffefefef,0xffefefef
                });
        background.addState(new int[] {android.R.attr.state_checked},checkedGradientDrawable);  
        
		GradientDrawable focusedGradientDrawable = new GradientDrawable((GradientDrawable.Orientation.TOP_BOTTOM),
                new int[]{
                    0xffefefef,0xffefefef
                });
        background.addState(new int[] {android.R.attr.state_focused},focusedGradientDrawable);  
        
        GradientDrawable selectedGradientDrawable =
	            new GradientDrawable((GradientDrawable.Orientation.TOP_BOTTOM),
	                    new int[]{
	                        0xffefefef,0xffefefef
	                    });
		 background.addState(new int[] {android.R.attr.state_selected},selectedGradientDrawable);  
		 
        GradientDrawable pressedGradientDrawable =
	            new GradientDrawable((GradientDrawable.Orientation.TOP_BOTTOM),
	                    new int[]{
	                        0xffefefef,0xffefefef
	                    });
		 background.addState(new int[] {android.R.attr.state_pressed},pressedGradientDrawable);  
		 
		GradientDrawable normalGradientDrawable = new GradientDrawable((GradientDrawable.Orientation.TOP_BOTTOM),
                    new int[]{
                        Color.WHITE,Color.WHITE
                    });
        // Added last because plain enabled matches most views; placing it earlier would hide the
        // four highlighted states.
        background.addState(new int[] {android.R.attr.state_enabled},normalGradientDrawable);  

        return background;  
	}

	/**
	 * Focused and pressed share the same tinted drawable s1, and any other enabled view gets a
	 * transparent fill.
	 */
	public static StateListDrawable createPressedBackground(Context context) {
		StateListDrawable background = new StateListDrawable();
		GradientDrawable s1 = new GradientDrawable();
		s1.setColor(0x6633b5e5);
		GradientDrawable s3 = new GradientDrawable();
		s3.setColor(Color.TRANSPARENT);
		background.addState(new int[] {android.R.attr.state_focused},s1);
		background.addState(new int[] {android.R.attr.state_pressed},s1);
		background.addState(new int[] {android.R.attr.state_enabled},s3);
		return background;
	}

    /**
     * Uses the same tint scheme as createPressedBackground but adds an explicit entry for disabled
     * views.
     */
    public static StateListDrawable createItemBackground(Context context) {
        StateListDrawable background = new StateListDrawable();
        //不可用态
        GradientDrawable s1 = new GradientDrawable();
        s1.setColor(0x00000000);
        //点击态
        GradientDrawable s2 = new GradientDrawable();
        s2.setColor(0x6633b5e5);
        //未点击态
        GradientDrawable s3 = new GradientDrawable();
        s3.setColor(0x00000000);

        // Entry order matters here. The negated state_enabled comes first, so a disabled view
        // stays transparent even while focused or pressed. Focus or press then shows the tint, and
        // enabled falls back to transparent.
        background.addState(new int[] {-android.R.attr.state_enabled},s1);
        background.addState(new int[] {android.R.attr.state_focused},s2);
        background.addState(new int[] {android.R.attr.state_pressed},s2);
        background.addState(new int[] {android.R.attr.state_enabled},s3);
        return background;
    }

    /**
     * Outlined button background. Disabled and normal states draw a 1 px border around a
     * transparent fill with 5 px corners, using the color ResourceUtils returns for
     * "bqmm_delete_button_border_color", with 0xffbcbcbc passed as the fallback. Focused or
     * pressed shows the tint with no border and no rounding.
     */
    public static StateListDrawable createDeleteButtonBackground() {
        StateListDrawable background = new StateListDrawable();
        GradientDrawable s1 = new GradientDrawable();
        s1.setColor(0x00000000);
        s1.setCornerRadius(5);
        GradientDrawable s2 = new GradientDrawable();
        s2.setColor(0x6633b5e5);
        GradientDrawable s3 = new GradientDrawable();
        s3.setColor(0x00000000);
        s3.setCornerRadius(5);
        s1.setStroke(1, ResourceUtils.getColor("bqmm_delete_button_border_color",0xffbcbcbc));
        s3.setStroke(1, ResourceUtils.getColor("bqmm_delete_button_border_color",0xffbcbcbc));
        background.addState(new int[] {-android.R.attr.state_enabled},s1);
        background.addState(new int[] {android.R.attr.state_focused},s2);
        background.addState(new int[] {android.R.attr.state_pressed},s2);
        background.addState(new int[] {android.R.attr.state_enabled},s3);
        return background;
    }

    /**
     * Same layout as createDeleteButtonBackground, but reads its border color from
     * "bqmm_reload_button_border_color"; FailedLoadViewFactory uses it for its reload button.
     */
    public static StateListDrawable createReloadButtonBackground(Context context) {
        StateListDrawable background = new StateListDrawable();
        //不可用态
        GradientDrawable s1 = new GradientDrawable();
        s1.setColor(0x00000000);
        s1.setCornerRadius(5);
        //点击态
        GradientDrawable s2 = new GradientDrawable();
        s2.setColor(0x6633b5e5);
        //未点击态
        GradientDrawable s3 = new GradientDrawable();
        s3.setColor(0x00000000);
        s3.setCornerRadius(5);
        s1.setStroke(1, ResourceUtils.getColor("bqmm_reload_button_border_color",0xffbcbcbc));
        s3.setStroke(1, ResourceUtils.getColor("bqmm_reload_button_border_color",0xffbcbcbc));

        background.addState(new int[] {-android.R.attr.state_enabled},s1);
        background.addState(new int[] {android.R.attr.state_focused},s2);
        background.addState(new int[] {android.R.attr.state_pressed},s2);
        background.addState(new int[] {android.R.attr.state_enabled},s3);
        return background;
    }

	/**
	 * Adds only the focused, pressed, long-pressable and selected entries, all with the 0x66bcbcbc
	 * grey fill, so only those states show it.
	 */
	public static StateListDrawable createSelectedBackground(Context context) {
		StateListDrawable background = new StateListDrawable();
		GradientDrawable s1 = new GradientDrawable();
		s1.setColor(0);
		s1.setCornerRadius(5);
		GradientDrawable s2 = new GradientDrawable();
		s2.setColor(0x66bcbcbc);
		GradientDrawable s3 = new GradientDrawable();
		s3.setColor(0);
		s3.setCornerRadius(5);
		background.addState(new int[] {android.R.attr.state_focused},s2);
		background.addState(new int[] {android.R.attr.state_pressed},s2);
		background.addState(new int[] {android.R.attr.state_long_pressable},s2);
		background.addState(new int[] {android.R.attr.state_selected},s2);
		return background;
	}

    /**
     * Checked views show the "bqmm_point_selected" drawable and other enabled views show
     * "bqmm_point_normal", both looked up through ResourceUtils with null passed as the fallback.
     */
    public static Drawable createPointBackground(){
        StateListDrawable background = new StateListDrawable();

        background.addState(new int[]{android.R.attr.state_checked},
                ResourceUtils.getDrawable("bqmm_point_selected",null));
        background.addState(new int[]{android.R.attr.state_enabled},
                ResourceUtils.getDrawable("bqmm_point_normal",null));
        return background;
    }

    /**
     * 从assets目录下的图片资源文件中获取图片显示
     */
    public static Drawable loadAssetDrawable(String name, Context context) {
        AssetManager assets = context.getResources().getAssets();
        InputStream input = null;
        Bitmap bm = null;
        
        try {
            // Treats name as a path inside the app's assets, opened through the context's
            // AssetManager.
            input = assets.open(name);
            // BitmapFactory.decodeStream yields null for data it cannot decode, and that null
            // flows into the result.
            bm = BitmapFactory.decodeStream(input);
            input.close();
        } catch (IOException e) {
            // An IOException, for example from a missing asset, is only logged, which leaves bm
            // null.
            e.printStackTrace();
        }
        // Always returns a drawable, wrapping a null bitmap when loading failed, so callers
        // receive no exception.
        return new BitmapDrawable(bm);
    }
}
