package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.text.Spannable;
import android.text.TextPaint;

/**
 * Replaces unicode emoji in text with image spans.
 */
public class EmojiSpanHelper {

    /**
     * Handles the count chars from start. Ranges already covered by a span of one of the
     * conflict classes are left alone.
     */
    public static void applyUnicodeEmojiSpans(Spannable text, int start, int count, float sizeRatio,
                                              TextPaint paint, Class[] conflictSpanClasses) {
        throw new UnsupportedOperationException("not written yet");
    }
}
