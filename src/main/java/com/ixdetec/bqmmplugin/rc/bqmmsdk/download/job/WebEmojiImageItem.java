package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.WebEmoji;

import java.io.File;

/**
 * Records the downloaded file on the web emoji: kind 1 as its thumbnail, kind 2 as its image.
 */
public class WebEmojiImageItem implements JobItem {
    private final WebEmoji emoji;
    private final int kind;

    public WebEmojiImageItem(Context context, WebEmoji emoji, int kind) {
        this.emoji = emoji;
        this.kind = kind;
    }

    @Override
    public boolean onDownloaded(File file) {
        if (kind == 1) {
            emoji.setPathofThumb(file.getAbsolutePath());
        } else {
            emoji.setPathofImage(file.getAbsolutePath());
        }
        return true;
    }
}
