package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

/**
 * Holder of the emoji selection listener types.
 */
public class EmojiSelectListeners {

    public interface OnEmojiSelectListener {
        void onEmojiSelected(Emoji emoji);
    }
}
