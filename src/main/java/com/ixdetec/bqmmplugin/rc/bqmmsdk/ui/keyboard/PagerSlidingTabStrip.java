/*
 * Lays out a horizontally scrolling row of image tabs, one per page of the bound pager's
 * KeyboardPagerAdapter. Tab i stands for page i. A tapped tab sets the pager's current item. The
 * pager's page-change callback then highlights that tab, scrolls it into the middle and reports
 * the index and tab count to the top page listener. setViewPager must be called after the pager
 * has its adapter, and calling it again rebuilds every tab.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.KeyboardPagerAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.DrawableFactory;

/**
 * The keyboard's row of package tabs, one per page of the pager it is bound to. It follows the
 * pager, switches pages on a tap and reports page changes to the top page listener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private TopPageListener topPageListener;
    private final LinearLayout tabsContainer;
    private ViewPager viewPager;

    /**
     * A single listener instance, so it can be detached from a previous pager when the strip is
     * rebound.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectTab(position);
            if (topPageListener != null) {
                topPageListener.onTopPageChanged(position, tabsContainer.getChildCount());
            }
        }
    };

    public PagerSlidingTabStrip(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
    }

    public void setTopPageListener(TopPageListener topPageListener) {
        this.topPageListener = topPageListener;
    }

    /**
     * Binds the strip to the pager and rebuilds the tabs; called again after every reload.
     */
    public void setViewPager(ViewPager viewPager) {
        // Without this, a replaced pager would keep reporting its page changes to this strip.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(pageListener);

        tabsContainer.removeAllViews();
        // The cast needs the pager to already hold a KeyboardPagerAdapter.
        KeyboardPagerAdapter adapter = (KeyboardPagerAdapter) viewPager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            tabsContainer.addView(createTab(adapter.getPackage(i), i));
        }
        // onPageSelected does not fire for the page already shown, so the first highlight is set
        // by hand.
        selectTab(viewPager.getCurrentItem());
    }

    /**
     * The recommend tab shows the recommend icon; a package tab its chat icon, or the default
     * icon while it has none or it fails to load.
     */
    private View createTab(EmojiPackage emojiPackage, final int position) {
        ImageView tab = new ImageView(getContext());
        // Each tab is 50dp wide and fills the strip's height, with 8dp padding on every side.
        tab.setLayoutParams(new LinearLayout.LayoutParams(DensityUtils.dip2px(50), LayoutParams.MATCH_PARENT));
        int padding = DensityUtils.dip2px(8);
        tab.setPadding(padding, padding, padding, padding);
        tab.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Tab type "0" marks the recommend tab.
        if ("0".equals(emojiPackage.getTab_type())) {
            tab.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_recommand3x.png", getContext()));
        } else if (TextUtils.isEmpty(emojiPackage.getChatIcon())) {
            tab.setImageDrawable(DrawableFactory.loadAssetDrawable("bqmm_default_not_download_chaticon.png", getContext()));
        } else {
            ImageLoader.with(tab)
                    .error(DrawableFactory.loadAssetDrawable("bqmm_default_not_download_chaticon.png", getContext()))
                    .load(emojiPackage.getChatIcon());
        }
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is captured when the tab is built, so it stays right only while the
                // tabs match the adapter. setViewPager keeps them matched by rebuilding.
                viewPager.setCurrentItem(position);
            }
        });
        return tab;
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            // The selected tab gets a light grey background and every other tab a transparent one.
            tabsContainer.getChildAt(i).setBackgroundColor(i == position ? 0xffdddddd : 0);
        }
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            // This centres the tab in the strip. With a 300px strip and a 50px tab whose left edge
            // is at 400, the target is 400 - 125 = 275, leaving the tab at 125 to 175 on screen.
            // The scroll view clamps targets past its edges.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }
}
