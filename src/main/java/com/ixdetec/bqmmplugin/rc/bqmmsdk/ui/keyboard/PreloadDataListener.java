package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.util.List;

/**
 * Told when the emojis of a preloaded package are loaded.
 */
public interface PreloadDataListener {
    void onInitPreloadData(String packageId, List<Emoji> dataList);
}
