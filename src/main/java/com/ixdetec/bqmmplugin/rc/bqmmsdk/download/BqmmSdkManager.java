package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;

import java.util.Map;

/**
 * SDK-wide emoji state kept in memory: BQMM's quick emojis (code to emoji) of the stored small
 * emoji packages, filled from BQMMCore.
 */
public class BqmmSdkManager {
    private static BqmmSdkManager instance;
    private boolean initialized;

    public static synchronized BqmmSdkManager getInstance() {
        if (instance == null) {
            instance = new BqmmSdkManager();
        }
        return instance;
    }

    /**
     * Safe to call more than once: only the first call fills the quick emojis.
     */
    public synchronized void initialize() {
        if (initialized) {
            return;
        }
        initialized = true;
        refreshEmojis();
    }

    /**
     * Fills the quick emojis again from the store, so emojis of deleted packages are dropped. As
     * in the keyboard, the first emoji stored for a code wins.
     */
    public synchronized void refreshEmojis() {
        BQMMCore core = BQMMCore.getInstance();
        Map<String, Emoji> quickEmojis = BQMM.getInstance().getmQuickEmojis();
        synchronized (quickEmojis) {
            quickEmojis.clear();
            for (EmojiPackage emojiPackage : core.getEmojiPackages()) {
                if (!emojiPackage.is_emoji()) {
                    continue;
                }
                for (Emoji emoji : core.getPackageEmojis(emojiPackage.getGuid())) {
                    if (!quickEmojis.containsKey(emoji.getEmoCode())) {
                        quickEmojis.put(emoji.getEmoCode(), emoji);
                    }
                }
            }
        }
    }
}
