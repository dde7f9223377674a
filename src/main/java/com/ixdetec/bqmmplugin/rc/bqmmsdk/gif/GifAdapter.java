/*
 * Backs a RecyclerView strip of GIF stickers. Each item is a white, padded LinearLayout holding
 * one AnimatedEmojiView drawn at 80dp square. onCreateViewHolder and onBindViewHolder only
 * delegate to createGifView and bindGifView. The adapter owns its list, which is filled through
 * replaceGifs or appendGifs, each ending in notifyDataSetChanged. Taps on an item go to the single
 * OnGifClickListener set by setClickListener.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.gif;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.BQMMGif;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.AnimatedEmojiView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class GifAdapter extends RecyclerView.Adapter<GifAdapter.GifViewHolder> {
    /**
     * The adapter's own list: entries from the caller's collections are copied into it one by one,
     * so later changes to those collections don't reach it.
     */
    private final List<BQMMGif> gifs = new ArrayList<>();
    private OnGifClickListener clickListener;

    @NonNull
    public GifAdapter.GifViewHolder createGifView(@NonNull ViewGroup parent, int viewType) {
        LinearLayout container = new LinearLayout(parent.getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.setBackgroundColor(Color.WHITE);
        container.setPadding(DensityUtils.dip2px(5f), DensityUtils.dip2px(7.5f),
                DensityUtils.dip2px(5f), DensityUtils.dip2px(7.5f));

        AnimatedEmojiView gifView = new AnimatedEmojiView(parent.getContext());
        container.addView(gifView);

        return new GifViewHolder(container, gifView);
    }

    public void bindGifView(@NonNull GifAdapter.GifViewHolder holder, int position) {
        final BQMMGif gif = gifs.get(position);
        // The image source is picked in this order. First the GIF thumbnail, animated only when
        // is_gif is 1; then the static thumbnail, always still; and only when both are empty, the
        // full sticker URL. Every source is drawn at 80dp square.
        final int size = DensityUtils.dip2px(80f);
        if (!TextUtils.isEmpty(gif.getGif_thumb())) {
            holder.gifView.showThumbSticker(gif.getSticker_id(), gif.getGif_thumb(), size, size, gif.getIs_gif() == 1);
        } else if (!TextUtils.isEmpty(gif.getThumb())) {
            holder.gifView.showThumbSticker(gif.getSticker_id(), gif.getThumb(), size, size, false);
        } else {
            holder.gifView.showMainSticker(gif.getSticker_id(), gif.getSticker_url(), size, size, gif.getIs_gif() == 1);
        }
        // The listener field is read when the tap happens, so a listener set after binding still
        // receives it; the tapped gif is the one captured in this bind.
        holder.gifView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onGifClick(gif);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return gifs.size();
    }

    public void setClickListener(OnGifClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @SuppressWarnings("WeakerAccess")
    public void replaceGifs(@Nullable Collection<BQMMGif> gifs) {
        this.gifs.clear();
        this.appendGifs(gifs);
    }

    @SuppressWarnings("WeakerAccess")
    public void appendGifs(@Nullable Collection<BQMMGif> gifs) {
        if (gifs != null) {
            // Entries that aren't BQMMGif, including nulls, are skipped; the list is refreshed
            // even when nothing was added.
            for (Object item : gifs) {
                if(item instanceof BQMMGif){
                    this.gifs.add((BQMMGif) item);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Package-private, so only code in this package can receive taps.
     */
    interface OnGifClickListener {
        void onGifClick(BQMMGif gif);
    }

    class GifViewHolder extends RecyclerView.ViewHolder {
        LinearLayout container;
        AnimatedEmojiView gifView;

        GifViewHolder(LinearLayout container, AnimatedEmojiView gifView) {
            super(container);
            this.container = container;
            this.gifView = gifView;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull GifViewHolder holder, int position) {
        this.bindGifView(holder, position);
    }

    @NonNull
    @Override
    public GifViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return this.createGifView(parent, viewType);
    }
}
