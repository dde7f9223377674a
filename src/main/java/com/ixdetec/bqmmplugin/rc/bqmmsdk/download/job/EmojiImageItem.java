package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

/**
 * Records the downloaded file on the emoji: kind 1 as its thumbnail, kind 2 as its image.
 */
public class EmojiImageItem {

    public EmojiImageItem(Context context, Emoji emoji, int kind) {
        throw new UnsupportedOperationException("not written yet");
    }
}
