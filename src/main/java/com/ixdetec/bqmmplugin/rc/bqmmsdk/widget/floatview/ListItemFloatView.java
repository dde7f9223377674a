/*
 * Gives a drag in EmojiListView a floating picture of a list row. onCreateFloatView snapshots the
 * on-screen row into a bitmap and shows it in a reused ImageView. onDestroyFloatView clears that
 * view and recycles the bitmap, so each destroy must follow a create that returned a view.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.floatview;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

public class ListItemFloatView implements EmojiListView.FloatViewManager {
    private int backgroundColor = Color.WHITE;
    private Bitmap floatBitmap;
    private ImageView floatImageView;
    private ListView listView;

    public ListItemFloatView(ListView listView) {
        this.listView = listView;
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    @Override
    public View onCreateFloatView(int position) {
        // Converts the adapter position to a child index by adding the header count and
        // subtracting the first visible position; for example, position 5 with 1 header and first
        // visible 3 gives child 3. A row off screen yields null.
        View itemView = listView.getChildAt(position + listView.getHeaderViewsCount() - listView
                .getFirstVisiblePosition());
        if (itemView == null)
            return null;
        // The pressed state is cleared first so the snapshot does not include the pressed
        // highlight.
        itemView.setPressed(false);
        // The drawing cache is switched on only long enough to build the snapshot bitmap from it.
        itemView.setDrawingCacheEnabled(true);
        floatBitmap = Bitmap.createBitmap(itemView.getDrawingCache());
        itemView.setDrawingCacheEnabled(false);
        // A single ImageView is created lazily and reused for every later drag.
        if (floatImageView == null) {
            floatImageView = new ImageView(listView.getContext());
        }
        floatImageView.setBackgroundColor(backgroundColor);
        floatImageView.setPadding(0, 0, 0, 0);
        floatImageView.setImageBitmap(floatBitmap);
        // The float view takes the row's exact width and height so it covers the row it replaces.
        floatImageView.setLayoutParams(new ViewGroup.LayoutParams(itemView.getWidth(), itemView.getHeight()));
        return floatImageView;
    }

    @Override
    public void onDragFloatView(View floatView, Point position, Point touch) {
    }

    @Override
    public void onDestroyFloatView(View floatView) {
        ((ImageView) floatView).setImageDrawable(null);
        // floatBitmap is set only by onCreateFloatView, so calling this without a prior successful
        // create would dereference null.
        floatBitmap.recycle();
        floatBitmap = null;
    }
}
