package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * Receives emojis once their files are downloaded, on the main thread.
 */
public interface EmojiDownloadCallback {
    void onDownloaded(List<Emoji> emojis);
}
