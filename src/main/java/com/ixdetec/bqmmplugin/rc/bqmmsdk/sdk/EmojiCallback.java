package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.WebEmoji;

import java.util.List;

/**
 * Receives web emojis once their files are downloaded, on the main thread.
 */
public interface EmojiCallback {
    void onDownloaded(List<WebEmoji> emojis);
}
