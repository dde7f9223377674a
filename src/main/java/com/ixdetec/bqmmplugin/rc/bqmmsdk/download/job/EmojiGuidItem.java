package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job;

/**
 * Decodes a downloaded GIF into frames for the emoji (guid, packageId).
 */
public class EmojiGuidItem {

    public EmojiGuidItem(String guid, String packageId) {
        throw new UnsupportedOperationException("not written yet");
    }

    public EmojiGuidItem(String guid, String packageId, boolean isWebEmoji) {
        throw new UnsupportedOperationException("not written yet");
    }
}
