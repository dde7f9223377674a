package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;

import java.util.List;

/**
 * Finds emojis by their codes, locally or from the server, with their files downloaded.
 */
public class EmojiFetcher {

    public static void fetchByCodes(List<String> codes, IFetchEmojisByCodeListCallback callback) {
        throw new UnsupportedOperationException("not written yet");
    }
}
