package com.ixdetec.bqmmplugin.rc.bqmmsdk.decoder;

import java.io.InputStream;

/**
 * Decodes a GIF into frame files and stores their EmojiGroup through
 * AppPreferences.saveGifValue(packageId, guid, group).
 */
public class GifDecoder {

    public void decode(InputStream in, String guid, String packageId, boolean isWebEmoji) {
        throw new UnsupportedOperationException("not written yet");
    }
}
