package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import java.util.List;
import java.util.Map;

/**
 * Keyboard page of a preloaded package (tab type "1") that is not downloaded yet. It shows the
 * package's stickers like an installed one; a sticker not on the device is downloaded when
 * tapped.
 */
public class PreloadFragment extends FaceFragment {

    /**
     * Emojis already loaded, by package guid.
     */
    public void setPreloadData(Map<String, List<Emoji>> preloadData) {
        setFaceData(preloadData);
    }
}
