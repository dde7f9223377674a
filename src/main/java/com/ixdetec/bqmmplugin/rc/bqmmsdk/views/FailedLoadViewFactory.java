/*
 * Builds in code a full-size vertical column with a centered picture from the asset
 * bqmm_failload.png, a message read from the key bqmm_shop_network_error_text, and a reload
 * button. Colors, sizes and texts come through ResourceUtils keys with fallbacks passed alongside,
 * and the button borrows its state background from DrawableFactory. Each child gets a fixed id,
 * and the name-to-id map is stored as the layout's tag, so code holding the view can find the
 * image, text and button by name. No click listener is set here.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.strings.TextStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceUtils;

import java.util.HashMap;
import java.util.Map;

public class FailedLoadViewFactory {
    public static View createFailedLoadView(Context context) {
        // Collects each child's name and id; the map becomes the layout tag at the end.
        Map<String, Integer> ids = new HashMap<>();

        LinearLayout layout = new LinearLayout(context);
        layout.setId(0x10000001);
        ids.put("failedloadlayout", 0x10000001);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);
        layout.setGravity(Gravity.CENTER);
        layout.setOrientation(LinearLayout.VERTICAL);

        ImageView image = new ImageView(context);
        image.setId(0x10000002);
        ids.put("failedimage", 0x10000002);
        LinearLayout.LayoutParams imageparams = new LinearLayout.LayoutParams(DensityUtils.dip2px(120),
                DensityUtils.dip2px(90));
        image.setLayoutParams(imageparams);
        // Goes through DrawableFactory.loadAssetDrawable, so a missing asset gives an empty image
        // rather than an exception.
        image.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_failload.png", context));
        layout.addView(image);

        TextView text = new TextView(context);
        text.setId(0x10000003);
        ids.put("failedtext", 0x10000003);
        LinearLayout.LayoutParams textparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        textparams.setMargins(DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(5),
                DensityUtils.dip2px(5));
        text.setLayoutParams(textparams);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(ResourceUtils.getColor("bqmm_shop_network_error_text_color",0xffbcbcbc));
        // COMPLEX_UNIT_PX means the size, including the fallback 18, is applied as raw pixels
        // rather than scaled text units.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension("bqmm_shop_network_error_text_size",18));
        text.setText(ResourceUtils.getString("bqmm_shop_network_error_text", TextStrings.NETWORK_ERROR_HINT, new Object[0]));
        layout.addView(text);

        Button button = new Button(context);
        button.setId(0x10000004);
        ids.put("failedbutton", 0x10000004);
        LinearLayout.LayoutParams buttonparams = new LinearLayout.LayoutParams(DensityUtils.dip2px(80),
                DensityUtils.dip2px(45));
        buttonparams.setMargins(DensityUtils.dip2px(5), DensityUtils.dip2px(10), DensityUtils.dip2px(5),
                DensityUtils.dip2px(5));
        button.setLayoutParams(buttonparams);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(ResourceUtils.getColor("bqmm_reload_button_text_color",0xff36cab6));
        // The setBackgroundDrawable call that follows replaces this color background with the
        // reload state list.
        button.setBackgroundColor(ResourceUtils.getColor("bqmm_reload_button_background_color",0xffffffff));
        button.setBackgroundDrawable(DrawableFactory.createReloadButtonBackground(context));
        button.setText(ResourceUtils.getString("bqmm_reload_button_text",TextStrings.RELOAD_TEXT, new Object[0]));
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, ResourceUtils.getDimension("bqmm_reload_button_text_size",14));
        layout.addView(button);

        // The tag maps "failedloadlayout", "failedimage", "failedtext" and "failedbutton" to
        // 0x10000001 through 0x10000004.
        layout.setTag(ids);
        return layout;
    }
}
