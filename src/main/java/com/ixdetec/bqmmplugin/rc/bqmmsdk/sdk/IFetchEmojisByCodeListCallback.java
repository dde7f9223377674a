package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * Result of fetching emojis by their codes. It may be called on any thread.
 */
public interface IFetchEmojisByCodeListCallback {
    void onSuccess(List<Emoji> emojis);

    void onError(Throwable throwable);
}
