/*
 * Draws an emoji inside text as a span and animates it through a BQMMAnimatedGifDrawable.
 * startDraw creates a main-looper Handler and a FrameAdvanceTask, then runs FirstFrameTask on the
 * BQMM common thread pool to load the first frame and post the advance task. On the main thread,
 * FrameAdvanceTask advances the frame, calls the UpdateListener and queues FrameUpdateTask on the
 * pool. That task loads the next frame and posts the advance task again after the time left. The
 * loop ends when stopDraw sets stopped or the span is garbage collected.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.style.DynamicDrawableSpan;
import android.view.View;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.UpdateListener;

import java.lang.ref.WeakReference;

public class BQMMAnimatedImageSpan extends DynamicDrawableSpan {
    private UpdateListener updateListener;
    private Drawable drawable;
    private FrameAdvanceTask frameTask;

    /**
     * The drawable must be a BQMMAnimatedGifDrawable, because every access casts it to that type.
     */
    public BQMMAnimatedImageSpan(Drawable drawable, UpdateListener updateListener) {
        this.drawable = drawable;
        setUpdateListener(updateListener);
    }

    public Drawable getDrawable() {
        return ((BQMMAnimatedGifDrawable) drawable).getDrawable();
    }

    /**
     * Centres the line box on the image. Ascent is half the image height plus a quarter of the
     * font height, and descent is half the height minus that quarter. For example, height 60 and
     * font height 20 give an ascent of 35 and a descent of 25.
     */
    public int getSize(Paint paint, CharSequence charSequence, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        Drawable drawable = getDrawable();
        Rect bounds = drawable.getBounds();
        if (fontMetricsInt != null) {
            Paint.FontMetricsInt paintMetrics = paint.getFontMetricsInt();
            int fontHeight = paintMetrics.bottom - paintMetrics.top;
            int bubbleHeight = bounds.bottom - bounds.top;
            int descent = (bubbleHeight / 2) - (fontHeight / 4);
            int ascent = (bubbleHeight / 2) + (fontHeight / 4);
            fontMetricsInt.ascent = -ascent;
            fontMetricsInt.top = -ascent;
            fontMetricsInt.bottom = descent;
            fontMetricsInt.descent = descent;
        }
        // getDrawable places the bounds at x 0, so the right edge equals the width.
        return bounds.right;
    }

    public void draw(Canvas canvas, CharSequence charSequence, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        // Centres the image vertically in the line; for example, top 0, bottom 80 and image height
        // 60 give an offset of 10.
        canvas.translate(x, top + ((bottom - top) - drawable.getBounds().bottom) / 2);
        drawable.draw(canvas);
        canvas.restore();
    }

    /**
     * A new chain starts only when none exists or the previous one stopped. A fresh task is
     * created so a stopped one is never revived. First-frame loading runs on the pool, while
     * advancing and invalidating run on the main looper.
     */
    public synchronized void startDraw() {
        if (this.frameTask != null) {
            if (!frameTask.stopped) {
                return;
            }
        }
        Handler handler = new Handler(Looper.getMainLooper());
        this.frameTask = new FrameAdvanceTask(this, handler);
        BQMM.getInstance().getCommonThreadPool().execute(new FirstFrameTask(this, handler, frameTask));
    }

    public void stopDraw() {
        if (frameTask != null) {
            // This only sets a flag; each task checks it at its start, so queued tasks end at
            // their next run.
            frameTask.stopped = true;
        }
    }

    private static final class FrameAdvanceTask implements Runnable {
        private final WeakReference<BQMMAnimatedImageSpan> spanRef;
        private final Handler handler;
        /**
         * All three tasks read this flag; once it is true, the frame loop stops at the next check.
         */
        Boolean stopped;

        public FrameAdvanceTask(BQMMAnimatedImageSpan span, Handler handler) {
            spanRef = new WeakReference<BQMMAnimatedImageSpan>(span);
            this.handler = handler;
            stopped = false;
        }

        public void run() {
            if (stopped)
                return;
            BQMMAnimatedImageSpan bqmmAnimatedImageSpan = spanRef.get();
            if (bqmmAnimatedImageSpan != null) {
                ((BQMMAnimatedGifDrawable) bqmmAnimatedImageSpan.drawable).nextFrame();
                // A listener must have been set, because update is called without a null check.
                bqmmAnimatedImageSpan.getUpdateListener().update();
                BQMM.getInstance().getCommonThreadPool().execute(new FrameUpdateTask(bqmmAnimatedImageSpan,
                        handler, this));
            }
        }
    }

    private static class FrameUpdateTask implements Runnable {
        private final WeakReference<BQMMAnimatedImageSpan> spanRef;
        private final Handler handler;
        private final Runnable nextTask;

        public FrameUpdateTask(BQMMAnimatedImageSpan span, Handler handler, Runnable nextTask) {
            this.spanRef = new WeakReference<BQMMAnimatedImageSpan>(span);
            this.handler = handler;
            this.nextTask = nextTask;
        }

        public void run() {
            BQMMAnimatedImageSpan bqmmAnimatedImageSpan = spanRef.get();
            if (bqmmAnimatedImageSpan != null) {
                if (bqmmAnimatedImageSpan.frameTask != null) {
                    if (bqmmAnimatedImageSpan.frameTask.stopped) {
                        return;
                    }
                }
                BQMMAnimatedGifDrawable bqmmAnimatedGifDrawable = (BQMMAnimatedGifDrawable) bqmmAnimatedImageSpan
                        .drawable;
                bqmmAnimatedGifDrawable.loadNextFrame();
                long currentTimeMillis = System.currentTimeMillis();
                // If the frame's time has not passed since nextFrame, waits the remainder; e.g.
                // 100 ms with 30 elapsed waits 70.
                long delay = bqmmAnimatedGifDrawable.getFrameDuration() - (currentTimeMillis - bqmmAnimatedGifDrawable
                        .lastFrameTime);
                // A non-positive delay, meaning loading took longer than the frame's duration,
                // posts the advance task at once.
                if (delay > 0) {
                    this.handler.postDelayed(this.nextTask, delay);
                } else {
                    this.handler.post(this.nextTask);
                }
            }
        }
    }

    private static class FirstFrameTask implements Runnable {
        private final WeakReference<BQMMAnimatedImageSpan> spanRef;
        private final Handler handler;
        private final FrameAdvanceTask advanceTask;

        public FirstFrameTask(BQMMAnimatedImageSpan span, Handler handler, FrameAdvanceTask advanceTask) {
            this.spanRef = new WeakReference<BQMMAnimatedImageSpan>(span);
            this.handler = handler;
            this.advanceTask = advanceTask;
        }

        public void run() {
            BQMMAnimatedImageSpan bqmmAnimatedImageSpan = spanRef.get();
            if (bqmmAnimatedImageSpan != null) {
                if (bqmmAnimatedImageSpan.frameTask != null) {
                    if (bqmmAnimatedImageSpan.frameTask.stopped) {
                        return;
                    }
                }
                BQMMAnimatedGifDrawable bqmmAnimatedGifDrawable = (BQMMAnimatedGifDrawable) bqmmAnimatedImageSpan
                        .drawable;
                bqmmAnimatedGifDrawable.loadFirstFrame();
                // For a missing or single-frame group, getFrameDuration is 0, so the advance task
                // is posted without delay.
                this.handler.postDelayed(this.advanceTask, bqmmAnimatedGifDrawable.getFrameDuration());
            }
        }
    }

    /**
     * Holds the view only through a weak reference. postInvalidate can be called from any thread,
     * so update works whichever thread calls it.
     */
    public static final class ViewInvalidateListener implements UpdateListener {
        private WeakReference<View> viewRef = null;

        public ViewInvalidateListener(View view) {
            this.viewRef = new WeakReference<View>(view);
        }

        public void update() {
            View view = viewRef.get();
            if (view != null) {
                view.postInvalidate();
            }
        }
    }

    public UpdateListener getUpdateListener() {
        return updateListener;
    }

    public void setUpdateListener(UpdateListener updateListener) {
        this.updateListener = updateListener;
    }
}
