package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.LazyFragment;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;

import java.util.List;
import java.util.Map;

/**
 * Keyboard page of a preloaded package (tab type "1") that is not downloaded yet.
 */
public class PreloadFragment extends LazyFragment {

    private EmojiPackage emojiPackage;
    private Map<String, List<Emoji>> preloadData;

    public void setPackage(EmojiPackage emojiPackage) {
        this.emojiPackage = emojiPackage;
    }

    /**
     * Emojis already loaded, by package guid.
     */
    public void setPreloadData(Map<String, List<Emoji>> preloadData) {
        this.preloadData = preloadData;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        throw new UnsupportedOperationException("not written yet");
    }

    @Override
    protected void lazyLoad() {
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
