package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * Told when the stickers of an installed package are loaded.
 */
public interface FaceDataListener {
    void onInitFaceData(String packageId, List<Emoji> emojis);
}
