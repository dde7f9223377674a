package com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.EmojiTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDownloadCallback;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.StickerLoadingView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Sticker cells of one keyboard page. A sticker whose image file is not on the device yet has a
 * negative item id; a click on it goes to onStickerClick, which downloads it.
 */
public class EmojiGridAdapter extends BaseAdapter {

    private List<Emoji> emojis;
    /**
     * Guids being downloaded; their cells keep showing the loading indicator.
     */
    private Set<String> loadingGuids = new HashSet<String>();

    public EmojiGridAdapter(List<Emoji> emojis) {
        this.emojis = emojis;
    }

    @Override
    public int getCount() {
        return emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return emojis.get(position);
    }

    @Override
    public long getItemId(int position) {
        return isLocal(emojis.get(position).getPathofImage()) ? position : -1 - position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StickerLoadingView view;
        if (convertView instanceof StickerLoadingView) {
            view = (StickerLoadingView) convertView;
        } else {
            view = new StickerLoadingView(parent.getContext());
        }
        Emoji emoji = emojis.get(position);
        if (loadingGuids.contains(emoji.getGuid())) {
            view.showLoading();
        } else {
            view.getLoadingIndicator().setVisibility(View.GONE);
            view.getStickerView().setVisibility(View.VISIBLE);
        }
        // The local thumbnail when it exists, the thumbnail URL otherwise.
        String thumb = isLocal(emoji.getPathofThumb()) ? emoji.getPathofThumb() : emoji.getThumbail();
        ImageLoader.with(view.getStickerView()).load(thumb);
        view.setText(emoji.getEmoText());
        return view;
    }

    /**
     * Downloads the sticker at position, showing the loading indicator in the given cell until
     * the download ends. The cells are then refreshed.
     */
    public void onStickerClick(int position, StickerLoadingView view) {
        final Emoji emoji = emojis.get(position);
        if (loadingGuids.contains(emoji.getGuid())) {
            return;
        }
        loadingGuids.add(emoji.getGuid());
        view.showLoading();
        List<Emoji> list = new ArrayList<Emoji>();
        list.add(emoji);
        EmojiTask task = new EmojiTask();
        task.setEmojis(list);
        task.setGuid(emoji.getGuid());
        DownloadManager.getInstance().registerEmojiCallback(task, new EmojiDownloadCallback() {
            @Override
            public void onDownloaded(List<Emoji> downloaded) {
                loadingGuids.remove(emoji.getGuid());
                notifyDataSetChanged();
            }
        });
    }

    private boolean isLocal(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
