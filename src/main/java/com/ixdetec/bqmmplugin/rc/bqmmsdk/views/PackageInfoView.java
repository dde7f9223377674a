/*
 * Builds in code the detail screen for a single package: a header, a store page that starts
 * hidden, and a scroll view holding the cover image, a name row with action and download buttons,
 * the description, a section title between two lines, an emoji grid, an author row, a thin
 * divider, a notice and a tip. The constructor creates and places every child once. Most parts are
 * public final fields that other code can fill or toggle directly, while the avatar and author
 * name are private and can be set only through bind.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ViewIdGenerator;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.text.TextStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.StorePageView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.EmojiGridView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceUtils;

/**
 * Vertical LinearLayout with three children in order: header, store page and scroll view.
 */
public class PackageInfoView extends LinearLayout {

    public final View headerView;
    public final StorePageView storeView;
    public final ImageView coverView;
    public final TextView nameView;
    public final Button actionButton;
    public final DownloadButton downloadButton;
    public final TextView descriptionView;
    public final RelativeLayout authorLayout;
    /**
     * Private, so bind is the only route this class offers for changing these two views.
     */
    private final ImageView avatarView;
    private final TextView authorNameView;
    public final TextView sectionTitle;
    public final EmojiGridView emojiGrid;
    public final TextView noticeView;
    public final TextView tipView;

    public PackageInfoView(Context context) {
        super(context);
        setBackgroundColor(0xffffffff);
        setOrientation(VERTICAL);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        headerView = ViewFactory.createHeaderView(context);
        addView(headerView);

        // Starts GONE, so the scroll view below gets the space under the header until this page is
        // shown.
        storeView = new StorePageView(context);
        storeView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        storeView.setVisibility(GONE);
        addView(storeView);

        ScrollView scrollView = new ScrollView(context);
        scrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(VERTICAL);
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        coverView = new ImageView(context);
        coverView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Cover height is getScreenW() divided by 1.8 and truncated to int, e.g. 1080 gives 600;
        // FIT_XY stretches the image to exactly that box, so its aspect ratio is not kept.
        coverView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, (int) (DensityUtils.getScreenW() / 1.8)));
        linearLayout.addView(coverView);

        RelativeLayout headerLayout = new RelativeLayout(context);
        headerLayout.setPadding(DensityUtils.dip2px(14), 0, DensityUtils.dip2px(14), 0);
        // Fixed 58-high row: the name on the left, the optional action button in the middle and
        // the download button on the right.
        headerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtils.dip2px(58)));

        nameView = new TextView(context);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        nameView.setTextColor(0xff303030);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        nameView.setLayoutParams(layoutParams);
        headerLayout.addView(nameView);

        actionButton = new Button(context);
        actionButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        actionButton.setTextColor(0xffacacac);
        // Hidden until other code shows it; while GONE it takes no space in the row.
        actionButton.setVisibility(GONE);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(24));
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        actionButton.setLayoutParams(layoutParams);
        headerLayout.addView(actionButton);

        downloadButton = new DownloadButton(context);
        downloadButton.setBackgroundDrawable(DrawableFactory.createItemBackground(context));
        downloadButton.setGravity(Gravity.CENTER);
        downloadButton.setPadding(0, 0, 0, 0);
        downloadButton.setTextColor(0xff36cab6);
        downloadButton.setTextCoverColor(ResourceUtils.getColor("bqmm_download_button_text_color_downloading", 0xffffffff));
        layoutParams = new RelativeLayout.LayoutParams(DensityUtils.dip2px(65), DensityUtils.dip2px(35));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        downloadButton.setLayoutParams(layoutParams);
        headerLayout.addView(downloadButton);

        linearLayout.addView(headerLayout);

        descriptionView = new TextView(context);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        descriptionView.setTextColor(0xffbcbcbc);
        // Adds 5 pixels between lines with a multiplier of 1, so each line is its normal height
        // plus 5 px.
        descriptionView.setLineSpacing(5, 1);
        descriptionView.setPadding(DensityUtils.dip2px(14), 0, DensityUtils.dip2px(14), 0);
        descriptionView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linearLayout.addView(descriptionView);

        RelativeLayout titleLayout = new RelativeLayout(context);
        titleLayout.setPadding(DensityUtils.dip2px(14), 0, DensityUtils.dip2px(14), 0);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 20 top margin separates the section title from the description above it.
        layoutParams1.setMargins(0, DensityUtils.dip2px(20), 0, 0);
        titleLayout.setLayoutParams(layoutParams1);

        sectionTitle = new TextView(context);
        // Kept in a local because both side lines anchor to it through LEFT_OF and RIGHT_OF; it
        // must be set on the title before those rules are built.
        int id = ViewIdGenerator.generateId();
        sectionTitle.setId(id);
        sectionTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        sectionTitle.setTextColor(0xffbcbcbc);
        sectionTitle.setText(TextStrings.emojiSectionTitle);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centered horizontally, so the title leaves equal room on each side for the two lines.
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        sectionTitle.setLayoutParams(layoutParams);
        titleLayout.addView(sectionTitle);

        TextView leftLineView = new TextView(context);
        leftLineView.setBackgroundColor(0xffbcbcbc);
        // MATCH_PARENT width is cut back by the LEFT_OF rule, so the line runs from the left
        // padding to 10 short of the title, 1 pixel tall and centered vertically.
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.LEFT_OF, id);
        layoutParams.setMargins(0, 0, DensityUtils.dip2px(10), 0);
        leftLineView.setLayoutParams(layoutParams);
        titleLayout.addView(leftLineView);

        TextView rightLineView = new TextView(context);
        rightLineView.setBackgroundColor(0xffbcbcbc);
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Mirror of the left line: it starts 10 after the title and runs to the right padding.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, id);
        layoutParams.setMargins(DensityUtils.dip2px(10), 0, 0, 0);
        rightLineView.setLayoutParams(layoutParams);
        titleLayout.addView(rightLineView);

        linearLayout.addView(titleLayout);

        // Grid with 14 padding on every side and no vertical scroll bar, placed in the scroll
        // view's column between the section title and the author row.
        emojiGrid = new EmojiGridView(context);
        emojiGrid.setGravity(Gravity.CENTER_HORIZONTAL);
        emojiGrid.setPadding(DensityUtils.dip2px(14), DensityUtils.dip2px(14), DensityUtils.dip2px(14), DensityUtils.dip2px(14));
        emojiGrid.setVerticalScrollBarEnabled(false);
        emojiGrid.setScrollingCacheEnabled(true);
        emojiGrid.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        linearLayout.addView(emojiGrid);

        authorLayout = new RelativeLayout(context);
        authorLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The author row is sized with pt2px and pt2pxf instead of dip2px; the horizontal padding
        // value is reused below as the divider's side margins so the two line up.
        int paddingVertical = DensityUtils.pt2px(8);
        int paddingHorizontal = DensityUtils.pt2px(20);
        authorLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        // Clickable so the row can take presses; no click listener is attached here.
        authorLayout.setClickable(true);
        int avatarId = ViewIdGenerator.generateId();
        avatarView = new ImageView(context);
        avatarView.setId(avatarId);
        // Square avatar whose side is pt2pxf(36) truncated to int; its id anchors the author
        // name's RIGHT_OF rule.
        int size = (int) DensityUtils.pt2pxf(36);
        avatarView.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
        authorLayout.addView(avatarView);
        authorNameView = new TextView(context);
        authorNameView.setTextColor(0xff333333);
        // COMPLEX_UNIT_PX takes the pt2pxf result as raw pixels with no further scaling.
        authorNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.pt2pxf(18));
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.RIGHT_OF, avatarId);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.leftMargin = DensityUtils.pt2px(10);
        authorNameView.setLayoutParams(layoutParams);
        authorLayout.addView(authorNameView);
        TextView authorMoreView = new TextView(context);
        // Fixed label set from a literal rather than from TextStrings, pinned to the right edge
        // and centered vertically.
        authorMoreView.setText("\u8868\u60c5\u4f5c\u8005\u4e3b\u9875 >");
        authorMoreView.setTextColor(0xff656565);
        authorMoreView.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.pt2pxf(14));
        layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        authorMoreView.setLayoutParams(layoutParams);
        authorLayout.addView(authorMoreView);
        linearLayout.addView(authorLayout);

        View lineView2 = new View(context);
        lineView2.setBackgroundColor(0xfffbfbfb);
        // A 1 pixel line with the same side inset as the author row's padding.
        layoutParams1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
        layoutParams1.leftMargin = paddingHorizontal;
        layoutParams1.rightMargin = paddingHorizontal;
        lineView2.setLayoutParams(layoutParams1);
        linearLayout.addView(lineView2);

        // The notice and tip show fixed texts from TextStrings, centered horizontally below the
        // author row.
        noticeView = new TextView(context);
        noticeView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        noticeView.setTextColor(0xffbcbcbc);
        noticeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        noticeView.setText(TextStrings.packageNotice);
        noticeView.setGravity(Gravity.CENTER_HORIZONTAL);
        noticeView.setPadding(DensityUtils.dip2px(20), DensityUtils.dip2px(20), DensityUtils.dip2px(20), DensityUtils.dip2px(10));
        linearLayout.addView(noticeView);

        tipView = new TextView(context);
        tipView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tipView.setText(TextStrings.packageTip);
        tipView.setTextColor(0xff000080);
        tipView.setGravity(Gravity.CENTER_HORIZONTAL);
        tipView.setPadding(DensityUtils.dip2px(20), DensityUtils.dip2px(5), DensityUtils.dip2px(20), DensityUtils.dip2px(20));
        linearLayout.addView(tipView);


        // A ScrollView accepts only one direct child, so every section is first collected in this
        // column.
        scrollView.addView(linearLayout);
        addView(scrollView);
    }

    /**
     * Fills the author row. The avatar is loaded as an Object source.
     * The name is set as given.
     */
    public void bind(final String avatar, final String name) {
        // Sets both private author views; call it on the UI thread, as Android view updates
        // require.
        ImageLoader.with(avatarView).load(avatar);
        authorNameView.setText(name);
    }

}
