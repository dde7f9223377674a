package com.ixdetec.bqmmplugin.rc.baseframe.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A fragment whose content is loaded once, the first time its view exists while it is visible
 * to the user.
 */
public abstract class LazyFragment extends Fragment {
    private boolean viewCreated;
    private boolean loaded;

    public LazyFragment() {
        super();
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState);
        // A cached view returned again may still be attached to the old container.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        viewCreated = true;
        loadIfReady();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfReady();
    }

    private void loadIfReady() {
        if (viewCreated && !loaded && getUserVisibleHint()) {
            loaded = true;
            lazyLoad();
        }
    }

    /**
     * Called once per instance, on the first occasion the view exists and the page is visible.
     */
    protected void lazyLoad() {
        // Subclasses load their content here; the base class has nothing to load.
    }

    public abstract String getTitle();

    /**
     * Called when the page becomes the one left of the selected page.
     */
    public abstract void prepareAsPreviousPage();

    /**
     * Called when the page becomes the one right of the selected page.
     */
    public abstract void prepareAsNextPage();
}
