package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.WebEmoji;

/**
 * Records the downloaded file on the web emoji: kind 1 as its thumbnail, kind 2 as its image.
 */
public class WebEmojiImageItem {

    public WebEmojiImageItem(Context context, WebEmoji emoji, int kind) {
        throw new UnsupportedOperationException("not written yet");
    }
}
