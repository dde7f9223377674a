/*
 * Shows GIF suggestions in a non-focusable popup placed just above an anchor view, holding a
 * horizontal RecyclerView backed by a GifAdapter. Callers set the anchor first, then call showGifs
 * to replace the contents and open the popup, then appendGifs for later pages. A scroll listener
 * asks the OnLoadMoreListener for more when the list nears its end. The anchor is held weakly, and
 * showGifs does nothing if it was never set or has been collected.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.gif;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.BQMMGif;

import java.lang.ref.WeakReference;
import java.util.Collection;

public class GifPopup extends PopupWindow {
    private RecyclerView recyclerView;
    private GifAdapter adapter;
    private LinearLayoutManager layoutManager;
    private WeakReference<View> anchorRef;
    /**
     * location and rect are reused buffers for screen positions, filled in by the view calls.
     */
    private int[] location = new int[]{0, 0};
    private Rect rect = new Rect();
    private OnLoadMoreListener loadMoreListener;
    private int itemCount, lastVisible;

    GifPopup(Context context, int height) {
        recyclerView = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new GifAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // More is requested once the last visible item is within two of the end: with 20
                // items and last visible position 18, the test is 20 <= 20. It can fire on several
                // scroll events in a row, so filtering repeated calls is left to the listener.
                itemCount = layoutManager.getItemCount();
                lastVisible = layoutManager.findLastVisibleItemPosition();
                if (itemCount <= lastVisible + 2) {
                    if (loadMoreListener != null) {
                        loadMoreListener.onLoadMore();
                    }
                }
            }
        });

        LinearLayout content = new LinearLayout(context);
        content.setBackgroundColor(Color.WHITE);
        // Full width and content height; the popup's own height is fixed by the height argument.
        content.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        content.addView(recyclerView);

        setContentView(content);
        setHeight(height);
        // Not focusable, so focus stays with the view behind it, such as the input field.
        setFocusable(false);
    }

    public void setAnchor(View anchor) {
        View target = anchor;
        anchor.getGlobalVisibleRect(rect);
        int top = rect.top;
        // For example, an anchor 90px high at top 1000 gives a threshold of 60. A parent with top
        // 970 (gap 30) becomes the target, while one with top 900 (gap 100) stops the climb.
        final float threshold = rect.height() / 1.5f;
        // climb to the outermost parent whose top stays close to the anchor's top
        ViewParent parent = anchor.getParent();
        while (parent != null && parent instanceof View) {
            ((View) parent).getGlobalVisibleRect(rect);
            if (top - rect.top < threshold) {
                target = (View) parent;
                parent = parent.getParent();
            } else {
                break;
            }
        }
        anchorRef = new WeakReference<>(target);
    }

    @SuppressWarnings("WeakerAccess")
    public void showGifs(Collection<BQMMGif> gifs) {
        // The list scrolls back to the start before anything else, so even an early return leaves
        // it there.
        recyclerView.scrollToPosition(0);
        if (anchorRef == null) {
            return;
        }
        View anchor = anchorRef.get();
        if (anchor == null) {
            return;
        }
        // Dismissing first lets showAtLocation place the popup again at the anchor's current
        // position.
        if (isShowing()) {
            dismiss();
        }
        adapter.replaceGifs(gifs);
        setWidth(DensityUtils.getScreenW());
        anchor.getLocationOnScreen(this.location);
        // y is the anchor's screen top minus the popup height, so the popup's bottom edge meets
        // the anchor's top; x is 0, with full screen width.
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] - this.getHeight());
    }

    @SuppressWarnings("WeakerAccess")
    public void appendGifs(Collection<BQMMGif> gifs) {
        adapter.appendGifs(gifs);
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public GifAdapter getAdapter() {
        return this.adapter;
    }

    interface OnLoadMoreListener {
        void onLoadMore();
    }
}
