package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.graphics.drawable.Drawable;

/**
 * Supplied by the app through BQMM.setUnicodeEmojiProvider for showing unicode emoji.
 */
public interface IBQMMUnicodeEmojiProvider {
    /**
     * The image of one unicode emoji (one code point), or null to leave it as text.
     */
    Drawable getUnicodeEmojiDrawable(String emoji);
}
