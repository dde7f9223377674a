/*
 * Shows GIFs in one horizontal RecyclerView that is built once and filled from a trending request
 * when the page first loads. The result arrives off the main thread and is posted through a
 * main-looper handler before it touches the adapter. The two prepare methods scroll to the last or
 * the first GIF.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.LazyFragment;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.BQMMGif;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.gif.GifAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMResultCallback;

import java.util.List;

/**
 * Keyboard page of GIFs: a row of the trending GIFs.
 */
public class GifFragment extends LazyFragment {

    private RecyclerView gifList;
    /**
     * Created with the fragment rather than the view, so the loaded GIFs outlive view re-creation,
     * which reuses gifList.
     */
    private final GifAdapter adapter = new GifAdapter();
    /**
     * Bound to the main looper so the callback's worker thread can hand the list to the adapter
     * there.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (gifList == null) {
            gifList = new RecyclerView(getActivity());
            gifList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
            gifList.setAdapter(adapter);
        }
        return gifList;
    }

    /**
     * The first 20 trending GIFs; the answer comes on a worker thread. On an error the row stays
     * empty.
     */
    @Override
    protected void lazyLoad() {
        BQMM.trendingGifsAt(1, 20, new BQMMResultCallback<BQMMGif>() {
            @Override
            public void onSuccess(final List<BQMMGif> gifs) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter's whole list is replaced, not appended to.
                        adapter.replaceGifs(gifs);
                    }
                });
            }

            @Override
            public void onError(String message) {
            }
        });
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void prepareAsPreviousPage() {
        // The empty check keeps the scroll target from being -1.
        if (gifList != null && adapter.getItemCount() > 0) {
            gifList.scrollToPosition(adapter.getItemCount() - 1);
        }
    }

    @Override
    public void prepareAsNextPage() {
        if (gifList != null) {
            gifList.scrollToPosition(0);
        }
    }
}
