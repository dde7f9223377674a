/*
 * Holds a drawable as an ImageSpan but skips drawing it while pending is set; pending starts
 * false.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * An image span that keeps its size but draws nothing while it is pending.
 */
public class EmojiDrawableSpan extends ImageSpan {
    private boolean pending;

    public EmojiDrawableSpan(Drawable drawable) {
        super(drawable);
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        // Only draw is overridden, so the span still measures from the drawable and the text keeps
        // its gap while nothing is drawn.
        if (!pending) {
            super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        }
    }
}
