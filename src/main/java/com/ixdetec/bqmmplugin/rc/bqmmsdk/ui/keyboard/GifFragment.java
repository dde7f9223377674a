package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.LazyFragment;

/**
 * Keyboard page of GIFs.
 */
public class GifFragment extends LazyFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public String getTitle() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void prepareAsPreviousPage() {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    public void prepareAsNextPage() {
        throw new UnsupportedOperationException("not written yet");
    }
}
