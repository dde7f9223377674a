/*
 * Shows a fixed array of prebuilt grids as ViewPager pages. instantiateItem attaches the grid at a
 * position to the pager and returns that grid as the page key, and destroyItem detaches it. The
 * same grid objects are therefore reused each time a page comes back.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * One page per grid, in array order.
 */
public class EmojiPagerAdapter extends PagerAdapter {

    private GridView[] gridViews;

    public EmojiPagerAdapter(GridView[] gridViews) {
        this.gridViews = gridViews;
    }

    @Override
    public int getCount() {
        return gridViews.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so destroyItem must already have detached this grid
        // before the pager asks for its page again.
        container.addView(gridViews[position]);
        return gridViews[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
