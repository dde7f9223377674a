package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ImageSpan;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.IBQMMUnicodeEmojiProvider;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.EmojiDrawableSpan;

/**
 * Replaces unicode emoji in text with image spans.
 */
public class EmojiSpanHelper {

    /**
     * Handles the count chars from start. Ranges already covered by a span of one of the
     * conflict classes are left alone.
     * The images come from the app's unicode emoji provider, sized to the text size times
     * sizeRatio; without a provider the text stays as it is. Image spans already in place
     * (stickers, emojis done before) are kept too.
     */
    public static void applyUnicodeEmojiSpans(Spannable text, int start, int count, float sizeRatio,
                                              TextPaint paint, Class[] conflictSpanClasses) {
        IBQMMUnicodeEmojiProvider provider = BQMM.getInstance().getUnicodeEmojiProvider();
        if (provider == null) {
            return;
        }
        int size = Math.round(paint.getTextSize() * sizeRatio);
        int end = Math.min(text.length(), start + count);
        int i = start;
        while (i < end) {
            int codePoint = Character.codePointAt(text, i);
            int next = i + Character.charCount(codePoint);
            // ASCII is never an emoji image.
            if (codePoint > 0x7f && !isCovered(text, i, next, conflictSpanClasses)) {
                Drawable drawable = provider.getUnicodeEmojiDrawable(new String(Character.toChars(codePoint)));
                if (drawable != null) {
                    drawable.setBounds(0, 0, size, size);
                    text.setSpan(new EmojiDrawableSpan(drawable), i, next, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            i = next;
        }
    }

    private static boolean isCovered(Spannable text, int start, int end, Class[] conflictSpanClasses) {
        if (text.getSpans(start, end, ImageSpan.class).length > 0) {
            return true;
        }
        if (conflictSpanClasses != null) {
            for (Class spanClass : conflictSpanClasses) {
                if (text.getSpans(start, end, spanClass).length > 0) {
                    return true;
                }
            }
        }
        return false;
    }
}
