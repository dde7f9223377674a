package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A store page shown in place of the package page's scroll view.
 */
public class StorePageView extends FrameLayout {

    public StorePageView(Context context) {
        super(context);
        throw new UnsupportedOperationException("not written yet");
    }
}
