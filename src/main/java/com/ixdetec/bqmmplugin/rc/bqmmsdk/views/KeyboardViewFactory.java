/*
 * Builds three view trees in code: the keyboard (tab row over a pager), a pager page with a row of
 * dots, and a recommended-package card. Each builder creates its views, gives the ones it records
 * fixed ids, puts each id in a fresh map under a name, and stores that map as the root's tag. A
 * view can then be found by name: look the id up in the tag map, then call findViewById. The
 * builders share no state, so each call returns a new, independent tree, and they can be called in
 * any order.
 */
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.PagerSlidingTabStrip;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;

import java.util.HashMap;
import java.util.Map;

/**
 * Views of the keyboard and of the emoticon tabs. Ids use 0x17000001 to 0x1700000A; the download
 * button of a recommend item has 0x17000003 (385875971), the id its callers look it up by. Each
 * built layout carries a name-to-id map as its tag.
 */
public class KeyboardViewFactory {

    /**
     * The keyboard: tab strip with store button (and GIF search button when gifEnabled) above the
     * pager of package pages.
     */
    public static View createKeyboardView(Context context, boolean gifEnabled) {
        // The map is filled as ids are assigned, so it holds exactly the ids given in this call;
        // the GIF entry is there only when gifEnabled is true.
        Map<String, Integer> ids = new HashMap<String, Integer>();

        // The root fills its parent vertically: the fixed-height tab row on top, then the pager
        // taking the rest.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // The row is dip2px(40) high, and its children sit left to right in the order they are
        // added: store button, tab strip, then the optional GIF button.
        LinearLayout tabRow = new LinearLayout(context);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        tabRow.setBackgroundColor(0xfff5f5f5);
        tabRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                DensityUtils.dip2px(40)));

        RelativeLayout storeButton = createBarButton(context, "+", 0x17000006);
        ids.put("keyboardButtonStore", 0x17000006);
        // The badge is a 14 dp square child of the store button, pinned to its top-right corner by
        // the two ALIGN_PARENT rules.
        ImageView newBadge = new ImageView(context);
        newBadge.setId(0x17000008);
        ids.put("keyboardImageViewEmojiNew", 0x17000008);
        RelativeLayout.LayoutParams badgeParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(14),
                DensityUtils.dip2px(14));
        badgeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        badgeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        newBadge.setLayoutParams(badgeParams);
        newBadge.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_new3x.png", context));
        // GONE rather than INVISIBLE, so the badge starts hidden and takes no space until
        // something makes it visible.
        newBadge.setVisibility(View.GONE);
        storeButton.addView(newBadge);
        tabRow.addView(storeButton);

        PagerSlidingTabStrip tabStrip = new PagerSlidingTabStrip(context);
        tabStrip.setId(0x17000009);
        ids.put("pagerSlidingTabStrip", 0x17000009);
        // Width 0 with weight 1 gives the strip all the width the 45 dp buttons leave: the row
        // width minus 90 dp with GIF on, minus 45 dp without.
        tabStrip.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        tabRow.addView(tabStrip);

        // Without GIF the button is neither built nor put in the map, so looking up
        // SearchGifButton in the tag map returns null.
        if (gifEnabled) {
            tabRow.addView(createBarButton(context, "GIF", 0x1700000A));
            ids.put("SearchGifButton", 0x1700000A);
        }
        layout.addView(tabRow);

        ViewPager viewPager = new ViewPager(context);
        // An id also lets the pager's state be saved and restored along with the view hierarchy.
        viewPager.setId(0x17000007);
        ids.put("keyboardParentViewPager", 0x17000007);
        // Height 0 with weight 1 makes the pager fill whatever height the 40 dp tab row leaves.
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(viewPager);

        // The tag is set last, so the map is complete when anyone reads it.
        layout.setTag(ids);
        return layout;
    }

    /**
     * A 45 dp wide button of the tab row with its word centred.
     */
    private static RelativeLayout createBarButton(Context context, String word, int id) {
        // The id is set on the button itself so findViewById finds it; the caller records the same
        // id in its map.
        RelativeLayout button = new RelativeLayout(context);
        button.setId(id);
        button.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dip2px(45),
                LinearLayout.LayoutParams.MATCH_PARENT));
        // The press background comes from DrawableFactory; the centred TextView child carries the
        // word in grey 16 sp.
        button.setBackgroundDrawable(DrawableFactory.createPressedBackground(context));
        TextView wordView = new TextView(context);
        RelativeLayout.LayoutParams wordParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        wordParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        wordView.setLayoutParams(wordParams);
        wordView.setText(word);
        wordView.setTextColor(0xff666666);
        wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        button.addView(wordView);
        return button;
    }

    /**
     * A child pager above a row of page dots. The dots row is a RadioGroup, so checking one dot
     * unchecks the others.
     */
    public static View createPagerView(Context context) {
        // Same tag convention as the keyboard, with two entries: fragmentChildViewPager and
        // fragmentRadioGroup.
        Map<String, Integer> ids = new HashMap<String, Integer>();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ViewPager viewPager = new ViewPager(context);
        viewPager.setId(0x17000004);
        ids.put("fragmentChildViewPager", 0x17000004);
        // Height 0 with weight 1: the child pager takes all the height the dots row leaves, and
        // the dots row wraps its content.
        viewPager.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(viewPager);

        // The group is built empty, so until dots are added it has no height of its own beyond its
        // 5 dp top and bottom margins.
        RadioGroup radioGroup = new RadioGroup(context);
        radioGroup.setId(0x17000005);
        ids.put("fragmentRadioGroup", 0x17000005);
        radioGroup.setOrientation(LinearLayout.HORIZONTAL);
        // Gravity CENTER centres the horizontal run of dots within the full width.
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
        // Three entries: the ids of the image, the name and the download button.
        Map<String, Integer> ids = new HashMap<String, Integer>();

        // Gravity CENTER on the full-size vertical layout centres the cover, name and button both
        // ways as one block.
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
        // A single line keeps a long package name from wrapping, so the button's position stays
        // fixed.
        nameView.setSingleLine(true);
        nameView.setTextColor(0xff333333);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        layout.addView(nameView);

        // The button is an 80 by 30 dp box with centred 13 sp text, 8 dp below the name.
        DownloadButton downloadButton = new DownloadButton(context);
        downloadButton.setId(0x17000003);
        ids.put("recommendButtonDownLoad", 0x17000003);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(DensityUtils.dip2px(80),
                DensityUtils.dip2px(30));
        buttonParams.setMargins(0, DensityUtils.dip2px(8), 0, 0);
        downloadButton.setLayoutParams(buttonParams);
        downloadButton.setGravity(Gravity.CENTER);
        // Padding is cleared so the whole 80 by 30 dp box is available to the centred label.
        downloadButton.setPadding(0, 0, 0, 0);
        downloadButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        layout.addView(downloadButton);

        layout.setTag(ids);
        return layout;
    }
}
