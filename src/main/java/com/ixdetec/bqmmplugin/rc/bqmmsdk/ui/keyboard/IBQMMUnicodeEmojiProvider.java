package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

/**
 * Supplied by the app through BQMM.setUnicodeEmojiProvider for showing unicode emoji.
 */
public interface IBQMMUnicodeEmojiProvider {
}
