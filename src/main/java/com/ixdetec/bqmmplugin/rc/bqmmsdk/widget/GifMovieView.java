/*
 * Plays an animated GIF decoded into an android.graphics.Movie inside an ImageView, and falls back
 * to normal ImageView drawing when no movie is loaded. The movie comes from a raw resource named
 * in XML attributes at construction, from an asset file through a small shared cache, or is set
 * directly. onMeasure fits the movie inside the measure spec and stores the scale and scaled size,
 * and onLayout uses them to centre it. onDraw picks the frame from elapsed uptime and, while not
 * paused and visible, schedules the next redraw, so drawing keeps itself going until a visibility
 * callback clears the shared visible flag.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;

import java.io.InputStream;

public class GifMovieView extends ImageView {

    private Movie movie;
    private int movieResId = -1;

    /**
     * Frame position in milliseconds passed to Movie.setTime; updateFrameTime keeps it within 0 to
     * duration minus 1, or 0 for a zero-length movie.
     */
    private int currentTime = 0;
    /**
     * Uptime of the first animated draw; zero means the clock has not started, and it is set only
     * once.
     */
    private long startTime;

    /**
     * Shared by every instance and keyed by asset file name; holds at most two decoded movies and
     * evicts the least recently used one.
     */
    private static LruCache<String, Movie> movieCache = new LruCache<String, Movie>(2);
    /**
     * Factor from movie pixels to view pixels, never above 1; set only by onMeasure while a movie
     * is present.
     */
    private float scale;
    private int scaledWidth;
    private int scaledHeight;
    /**
     * Offsets that centre the scaled movie in the view's final size, computed in onLayout.
     */
    private float offsetX;
    private float offsetY;
    /**
     * When true, onDraw still draws the current frame but neither advances the time nor schedules
     * another redraw.
     */
    private volatile boolean paused = false;
    /**
     * Gates scheduleRedraw, so the redraw loop stops while the view, its window or the screen is
     * not visible.
     */
    private boolean visible = true;

    public GifMovieView(Context context) {
        this(context, null);
    }

    public GifMovieView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GifMovieView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setViewAttributes(attrs);
    }

    @SuppressLint("NewApi")
    private void setViewAttributes(AttributeSet attrs) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Draw the movie on a software layer
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }

        // The property names at the end fix the order of styleIds: index 0 is the "gif" resource
        // and index 1 the paused flag. If the lookup fails the callback never runs, so movieResId
        // stays -1 and nothing is decoded.
        ResourceUtils.applyStyleable(attrs, "GifMoviewView", new ResourceUtils.StyleableCallback() {
            @Override
            public void onObtained(TypedArray properties, int[] styleIds) {
                movieResId = properties.getResourceId(styleIds[0], -1);
                paused = properties.getBoolean(styleIds[1], false);
            }
        }, "gif", "paused");

        if (movieResId != -1) {
            try {
                InputStream in = getResources().openRawResource(movieResId);
                movie = Movie.decodeStream(in);
                in.close();
            } catch (Exception e) {
                movie = null;
            }
            // A movie reporting zero height is treated as a failed decode and dropped, so the view
            // falls back to ImageView drawing.
            if (movie != null && movie.height() == 0) {
                movie = null;
            }
        }
    }

    public void setMovieResourceByAssetFile(String fileName) {
        // A cache hit skips decoding, and the same Movie object is then shared by every view
        // showing that file.
        movie = movieCache.get(fileName);
        if (movie == null) {

            AssetManager am = getContext().getResources().getAssets();

            try {
                InputStream in = am.open(fileName);
                movie = Movie.decodeStream(in);
                in.close();
                movieCache.put(fileName, movie);
            } catch (Exception e) {
                movie = null;
            }
            if (movie != null && movie.height() == 0) {
                movie = null;
            }
        }
        // The measured size depends on the movie, so a new measure pass and a redraw are needed.
        requestLayout();
        invalidate();
    }

    public void startLoadingAnimation() {
        setMovieResourceByAssetFile("bqmm_shortcutemoji_loading.gif");
    }

    /**
     * Replaces the movie and requests a layout, so the scale and offsets are recomputed for it.
     */
    public void setMovie(Movie movie) {
        this.movie = movie;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        // The movie is only ever shrunk, never enlarged. Example: a 200x100 movie with width
        // AT_MOST 100 and height EXACTLY 300 gives horizontalScale 2 and verticalScale 1, so scale
        // is 0.5 and the scaled size is 100x50.
        if (movie != null) {
            int movieWidth = movie.width();
            int movieHeight = movie.height();

            /*
             * calculate horizontal scale
             */
            float horizontalScale = 1f;
            if (widthMode != MeasureSpec.UNSPECIFIED) {
                int maximumWidth = MeasureSpec.getSize(widthMeasureSpec);
                if (movieWidth > maximumWidth) {
                    horizontalScale = (float) movieWidth / (float) maximumWidth;
                }
            }

            /*
             * calculate vertical scale
             */
            float verticalScale = 1f;
            if (heightMode != MeasureSpec.UNSPECIFIED) {
                int maximumHeight = MeasureSpec.getSize(heightMeasureSpec);
                if (movieHeight > maximumHeight) {
                    verticalScale = (float) movieHeight / (float) maximumHeight;
                }
            }

            /*
             * calculate overall scale
             */
            scale = 1f / Math.max(horizontalScale, verticalScale);
            scaledWidth = (int) (movieWidth * scale);
            scaledHeight = (int) (movieHeight * scale);
        }else{
            boolean heightSpecify = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED;
            int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
            boolean widthSpecify = MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED;
            int measureWidth = MeasureSpec.getSize(widthMeasureSpec);

            if(heightSpecify && widthSpecify){
                scaledWidth = measureWidth;
                scaledHeight = measureHeight;
            }else if(!heightSpecify && !widthSpecify ){
                scaledHeight = scaledWidth = DensityUtils.dip2px(50);
            }else{
                scaledHeight = scaledWidth = heightSpecify ? measureHeight : measureWidth;
            }
        }



        setMeasuredDimension(scaledWidth, scaledHeight);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: a view 120 px wide showing a 100 px wide movie gives offsetX 10.
        offsetX = (getWidth() - scaledWidth) / 2f;
        offsetY = (getHeight() - scaledHeight) / 2f;
        visible = getVisibility() == VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie != null) {
            if (!paused) {
                updateFrameTime();
                drawFrame(canvas);
                // Drawing a frame queues the next one, which forms the animation loop.
                scheduleRedraw();
            } else {
                drawFrame(canvas);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    @SuppressLint("NewApi")
    private void scheduleRedraw() {
        if (visible) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // postInvalidateOnAnimation delays the redraw to the next animation frame.
                postInvalidateOnAnimation();
            } else {
                invalidate();
            }
        }
    }

    private void updateFrameTime() {
        int duration = movie.duration();
        if (duration == 0) {
            currentTime = 0;
            return;
        }

        // Short movies play slowed down. Durations under 100 ms that are divisible by 16 run at
        // 0.15 speed, other durations under 450 ms run at 0.4 speed, and longer ones run at real
        // speed.
        float multiplier = 1;
        if (duration < 100 && duration % 16 == 0) {
            multiplier *= 0.15f;
        } else if (duration < 450) {
            multiplier *= 0.4f;
        }

        long currentRealTime = SystemClock.uptimeMillis();
        if (startTime == 0) { // first time
            startTime = currentRealTime;
        }

        long elapsedTime = currentRealTime - startTime;
        // Example: with a duration of 320 ms and 1000 ms elapsed, 1000 times 0.4 is 400, and 400
        // modulo 320 gives frame time 80.
        currentTime = (int) ((elapsedTime * multiplier) % duration);
    }

    private void drawFrame(Canvas canvas) {
        movie.setTime(currentTime);

        // The canvas is scaled, so the draw position is divided by scale to land at the offset in
        // view pixels. Example: scale 0.5 and offsetX 10 draw at 20 movie units, which is 10 px.
        canvas.save(Canvas.MATRIX_SAVE_FLAG);
        canvas.scale(scale, scale);
        movie.draw(canvas, offsetX / scale, offsetY / scale);
        canvas.restore();
    }

    @Override
    @SuppressLint("NewApi")
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        visible = screenState == SCREEN_STATE_ON;
        scheduleRedraw();
    }

    @Override
    @SuppressLint("NewApi")
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        visible = visibility == VISIBLE;
        scheduleRedraw();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        visible = visibility == VISIBLE;
        scheduleRedraw();
    }

    /**
     * Drops the cached movies for every view; views that already hold a movie keep drawing it.
     */
    public static void clearCache() {
        movieCache.evictAll();
    }
}
