package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.decoder.GifDecoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * Decodes a downloaded GIF into frames for the emoji (guid, packageId). A main image that is no
 * GIF (a still sticker is stored under the same IMAGE_ name) is left as it is and the job still
 * succeeds: it is shown from its file.
 */
public class EmojiGuidItem implements JobItem {
    private final String guid;
    private final String packageId;
    private final boolean isWebEmoji;

    public EmojiGuidItem(String guid, String packageId) {
        this(guid, packageId, false);
    }

    public EmojiGuidItem(String guid, String packageId, boolean isWebEmoji) {
        this.guid = guid;
        this.packageId = packageId;
        this.isWebEmoji = isWebEmoji;
    }

    @Override
    public boolean onDownloaded(File file) {
        try {
            new GifDecoder().decode(new FileInputStream(file), guid, packageId, isWebEmoji);
        } catch (FileNotFoundException e) {
            return false;
        }
        return true;
    }
}
