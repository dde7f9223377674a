package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.FailedLoadViewFactory;

import java.util.Map;

/**
 * A store page shown in place of the package page's scroll view (and of the store's list): a
 * spinner while the content loads, or the failed-load view with its reload button.
 */
public class StorePageView extends FrameLayout {

    private final ProgressBar progressBar;
    private final View failedView;
    private final View reloadButton;

    public StorePageView(Context context) {
        super(context);
        setBackgroundColor(0xffffffff);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        failedView = FailedLoadViewFactory.createFailedLoadView(context);
        Map<String, Integer> ids = (Map<String, Integer>) failedView.getTag();
        reloadButton = failedView.findViewById(ids.get("failedbutton"));
        addView(failedView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        failedView.setVisibility(GONE);
    }

    public void showFailed(OnClickListener reloadListener) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        failedView.setVisibility(VISIBLE);
        reloadButton.setOnClickListener(reloadListener);
    }
}
