package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.widget.HorizontalScrollView;

/**
 * The keyboard's row of package tabs, one per page of the pager it is bound to. It follows the
 * pager, switches pages on a tap and reports page changes to the top page listener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private TopPageListener topPageListener;

    public PagerSlidingTabStrip(Context context) {
        super(context);
    }

    public void setTopTopViewPageLinstener(TopPageListener topPageListener) {
        this.topPageListener = topPageListener;
    }

    /**
     * Binds the strip to the pager and rebuilds the tabs; called again after every reload.
     */
    public void setViewPager(ViewPager viewPager) {
        throw new UnsupportedOperationException("not written yet");
    }
}
