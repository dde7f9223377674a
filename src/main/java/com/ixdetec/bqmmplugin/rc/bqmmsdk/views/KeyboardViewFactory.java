package com.ixdetec.bqmmplugin.rc.bqmmsdk.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Views of the keyboard and of the emoticon tabs. Ids use 0x17000001 to 0x17000005; the download
 * button of a recommend item has 0x17000003 (385875971), the id its callers look it up by. Each
 * built layout carries a name-to-id map as its tag.
 */
public class KeyboardViewFactory {

    /**
     * The keyboard: tab strip with store button (and GIF search button when gifEnabled) above the
     * pager of package pages.
     */
    public static View createKeyboardView(Context context, boolean gifEnabled) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * A child pager above a row of page dots. The dots row is a RadioGroup, so checking one dot
     * unchecks the others.
     */
    public static View createPagerView(Context context) {
        Map<String, Integer> ids = new HashMap<String, Integer>();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ViewPager viewPager = new ViewPager(context);
        viewPager.setId(0x17000004);
        ids.put("fragmentChildViewPager", 0x17000004);
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(viewPager);

        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setId(0x17000005);
        ids.put("fragmentRadioGroup", 0x17000005);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        radioGroup.setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams groupParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        groupParams.setMargins(0, DensityUtils.dip2px(5), 0, DensityUtils.dip2px(5));
        radioGroup.setLayoutParams(groupParams);
        layout.addView(radioGroup);

        layout.setTag(ids);
        return layout;
    }

    /**
     * One recommended package: cover, name and download button, centred.
     */
    public static View createRecommendItemView(Context context) {
        Map<String, Integer> ids = new HashMap<String, Integer>();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ImageView imageView = new ImageView(context);
        imageView.setId(0x17000001);
        ids.put("recommendImageView", 0x17000001);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dip2px(80), DensityUtils.dip2px(80)));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        layout.addView(imageView);

        TextView nameView = new TextView(context);
        nameView.setId(0x17000002);
        ids.put("recommendTextViewName", 0x17000002);
        LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        nameParams.setMargins(0, DensityUtils.dip2px(5), 0, 0);
        nameView.setLayoutParams(nameParams);
        nameView.setSingleLine(true);
        nameView.setTextColor(0xff333333);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        layout.addView(nameView);

        DownloadButton downloadButton = new DownloadButton(context);
        downloadButton.setId(0x17000003);
        ids.put("recommendButtonDownLoad", 0x17000003);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(80),
                DensityUtils.dip2px(30));
        buttonParams.setMargins(0, DensityUtils.dip2px(8), 0, 0);
        downloadButton.setLayoutParams(buttonParams);
        downloadButton.setGravity(Gravity.CENTER);
        downloadButton.setPadding(0, 0, 0, 0);
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        layout.addView(downloadButton);

        layout.setTag(ids);
        return layout;
    }
}
