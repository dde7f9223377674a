/*
 * Shows one web sticker in a TextView as a single placeholder span. It starts with a static
 * loading drawable, then shows either an animated GIF span built from cached frames or, after an
 * async download, the GIF or a failure drawable. Each async step is tagged with getCacheKey(), and
 * the main-thread handler drops any message whose key no longer matches, so results for an earlier
 * binding are ignored. GIF spans are started and stopped on attach, detach, visibility changes and
 * every setText.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.WebEmoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiGroup;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiCallback;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EmojiStatistics;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif.BQMMAnimatedGifDrawable;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif.BQMMAnimatedImageSpan;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AnimatedEmojiView extends TextView implements EmojiRequestCallback {
    public AnimatedEmojiView(Context context) {
        this(context, null);
    }

    public AnimatedEmojiView(Context context,
                             @Nullable AttributeSet attrs) {
        super(context, attrs, 0);
    }

    // whether the view is attached to a window, to decide whether to start animation
    private boolean attached;
    private int width;
    private int height;
    private String guid;
    private String packageId;
    private String mainImage;
    private Boolean animated;
    private List<EmojiDrawableSpan> drawableSpans = new ArrayList<EmojiDrawableSpan>();
    /**
     * Resolved once per instance; if it is null, showStaticDrawable returns early and no loading
     * placeholder appears.
     */
    private Drawable loadingDrawable = ResourceUtils.getDrawable("bqmm_emoji_loading", null);
    private boolean loadingEnabled = true;
    /**
     * Static, so it is shared by every instance and keyed only by cache key: views bound to
     * identical data share one completed flag.
     */
    private static SparseBooleanArray completedKeys = new SparseBooleanArray();

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        startAnimating();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        stopAnimating();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // INVISIBLE and GONE stop the GIF spans and VISIBLE restarts them; changedView may be this
        // view or an ancestor.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            stopAnimating();
        } else if (visibility == View.VISIBLE) {
            startAnimating();
        }
    }

    private void startAnimating() {
        startAnimations(getAnimatedSpans(getText()));
    }

    private void stopAnimating() {
        stopAnimations(getAnimatedSpans(getText()));
    }

    @Nullable
    private BQMMAnimatedImageSpan[] getAnimatedSpans(CharSequence text) {
        if (text instanceof Spanned) {
            final Spanned s = (Spanned) text;
            return s.getSpans(0, s.length(), BQMMAnimatedImageSpan.class);
        }
        return null;
    }

    private void startAnimations(@Nullable BQMMAnimatedImageSpan[] animatedSpans) {
        if (animatedSpans != null) {
            for (BQMMAnimatedImageSpan span : animatedSpans) {
                span.startDraw();
            }
        }
    }

    private void stopAnimations(@Nullable BQMMAnimatedImageSpan[] animatedSpans) {
        if (animatedSpans != null) {
            for (BQMMAnimatedImageSpan span : animatedSpans) {
                span.stopDraw();
            }
        }
    }

    /**
     * The fixed package id selects a separate preference namespace and cache key for thumbnails
     * versus main images of the same guid.
     */
    public void showThumbSticker(String guid, String thumb, int width, int height, boolean animated) {
        setEmojiData(guid, thumb, width, height, animated, "websticker_thumb_package");
    }

    public void showMainSticker(String guid, String main, int width, int height, boolean animated) {
        setEmojiData(guid, main, width, height, animated, "websticker_main_package");
    }

    /**
     * All fields must be set before loadEmoji, because getCacheKey unboxes animated and the key
     * tags every posted message.
     */
    public void setEmojiData(String guid, String mainImg, int width, int height, boolean animated, String packageId) {
        EmojiStatistics.gifViewTracker.record(guid);
        this.width = width;
        this.height = height;
        this.guid = guid;
        this.mainImage = mainImg;
        this.animated = animated;
        this.packageId = packageId;

        loadEmoji();
    }

    private void loadEmoji() {
        // disableLoading only takes effect if it is called before the data is set.
        if (this.loadingEnabled) {
            showLoadingPlaceholder();
        }
        EmojiGroup group = (EmojiGroup) AppPreferences.getInstance().getGifValue(packageId, guid);
        // A stored group with at least one image path means the frames are already local, so the
        // frame count is registered and the GIF is shown without a download.
        if (group != null && group.getImagePaths().size() > 0) {
            WebGifInfo info = new WebGifInfo();
            info.setGifGuid(guid);
            info.setPackageGuid(packageId);
            info.setGifFrameCount(group.getCount());
            BQMMCore.getInstance().addWebGifInfo(info);

            WebEmoji emoji = new WebEmoji();
            emoji.setGuid(guid);
            emoji.setMainImage(mainImage);
            emoji.setIs_animated(animated);
            emoji.setPackageId(packageId);
            showAnimatedEmoji(emoji);
        } else {
            WebEmoji emoji = new WebEmoji();
            emoji.setMainImage(mainImage);
            emoji.setGuid(guid);
            emoji.setIs_animated(animated);
            emoji.setPackageId(packageId);
            List<WebEmoji> emojis = new ArrayList<WebEmoji>();
            emojis.add(emoji);
            // The key of the data this load is for, so a result that comes after a rebind is
            // dropped.
            final int cacheKey = getCacheKey();
            EmojiLoader.getInstance().loadWebEmojis(emojis, new EmojiCallback() {
                @Override
                public void onDownloaded(List<WebEmoji> emojis) {
                    // The callback may arrive off the main thread; the handler moves it to the
                    // main looper, with arg1 carrying the key captured before the request. A null
                    // emoji becomes the failure drawable.
                    Message message = messageHandler.obtainMessage(101, cacheKey, 0);
                    message.obj = emojis.get(0);
                    messageHandler.sendMessage(message);
                }
            });
        }
    }

    private void showAnimatedEmoji(WebEmoji emoji) {
        emoji.setWebEmoji(true);
        emoji.setIsEmoji(false);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        String gifPlaceholder = "bqmmGif";
        ssb.append(gifPlaceholder);
        BQMMAnimatedGifDrawable gifDrawable = new BQMMAnimatedGifDrawable(emoji, String.valueOf(getCacheKey()), this, this.width, this.height);
        BQMMAnimatedImageSpan.ViewInvalidateListener viewInvalidateListener = new BQMMAnimatedImageSpan.ViewInvalidateListener(this);
        BQMMAnimatedImageSpan gifSpan = new BQMMAnimatedImageSpan(gifDrawable, viewInvalidateListener);

        // The builder held nothing before the append, so the span covers all seven placeholder
        // characters, from 0 to 7.
        ssb.setSpan(gifSpan, ssb.length() - gifPlaceholder.length(), ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Clearing the flag lets a later request result for this key trigger one more reload.
        completedKeys.delete(getCacheKey());
        setText(ssb);
    }

    private void showLoadingPlaceholder() {
        showStaticDrawable(loadingDrawable);
        // the placeholder spans are revealed after a short delay
        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(100, getCacheKey(), 0), 50);
    }

    private void showLoadFailed() {
        showStaticDrawable(ResourceUtils.getDrawable("bqmm_emoji_loadfail", null));
        completedKeys.delete(getCacheKey());
        // Unlike the loading case, the failure drawable is revealed at once, with no delay.
        messageHandler.sendMessage(messageHandler.obtainMessage(100, getCacheKey(), 0));
    }

    public void disableLoading() {
        this.loadingEnabled = false;
    }

    private void showStaticDrawable(@Nullable Drawable drawable) {
        // With a null drawable the current text and tracked spans stay unchanged.
        if (drawable == null) return;

        this.drawableSpans.clear();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Bounds are square, using the larger side: a 120x80 sticker gets a 120x120 drawable.
        int w = Math.max(this.width, this.height);
        drawable.setBounds(0, 0, w, w);
        String emojiPlaceholder = "webSticker";
        ssb.append(emojiPlaceholder);
        final EmojiDrawableSpan span = new EmojiDrawableSpan(drawable);
        span.setPending(true);
        ssb.setSpan(span, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        this.drawableSpans.add(span);
        setText(ssb);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The old text's GIF spans are stopped before being replaced. The new ones start only when
        // attached; otherwise onAttachedToWindow starts them later.
        stopAnimating();
        super.setText(text, type);
        if (this.attached) {
            startAnimating();
        }
    }

    /**
     * Sums the string hashes, the size and the Boolean hash (1231 for true, 1237 for false). For
     * example, 100x80 animated adds 180 + 1231, and the same sticker at 80x100 gives the same key.
     */
    int getCacheKey() {
        int result = 0;
        if (this.guid != null) {
            result += this.guid.hashCode();
        }
        if (this.packageId != null) {
            result += this.packageId.hashCode();
        }
        result += this.width;
        result += this.height;
        result += this.animated.hashCode();
        return result;
    }

    @Override
    public void onEmojiRequestResult(String requestKey) {
        try {
            // The key is expected in the decimal form of String.valueOf(getCacheKey()) that
            // showAnimatedEmoji passes to the drawable. Strings that don't parse are ignored.
            int key = Integer.parseInt(requestKey);
            // Reloads at most once per key until showAnimatedEmoji clears the flag again. The
            // reload runs before the flag is set, so a re-entrant call during loadEmoji is not yet
            // blocked.
            if (key == this.getCacheKey() && !completedKeys.get(key)) {
                loadEmoji();
                completedKeys.put(key, true);
            }
        } catch (NumberFormatException e) {

        }
    }

    /**
     * A static class with a weak reference, so pending delayed messages don't keep a detached view
     * alive; it is bound to the main looper, so span and text changes run on the UI thread.
     */
    private static class MainThreadHandler extends Handler {
        WeakReference<AnimatedEmojiView> viewRef;

        MainThreadHandler(AnimatedEmojiView v) {
            super(Looper.getMainLooper());
            viewRef = new WeakReference<AnimatedEmojiView>(v);
        }

        @Override
        public void handleMessage(Message msg) {
            AnimatedEmojiView emojiView = viewRef.get();
            if (emojiView == null) return;
            // Drops results for data the view no longer shows, for example after it is rebound in
            // a recycled list.
            if (emojiView.getCacheKey() != msg.arg1) return;
            switch (msg.what) {
                case 100: {
                    // Clears the pending flag on the spans from the latest showStaticDrawable,
                    // then redraws so the placeholder becomes visible.
                    for (EmojiDrawableSpan span : emojiView.drawableSpans) {
                        span.setPending(false);
                    }
                    emojiView.postInvalidate();
                    break;
                }
                case 101: {
                    if (msg.obj != null) {
                        emojiView.showAnimatedEmoji((WebEmoji)msg.obj);
                    } else {
                        emojiView.showLoadFailed();
                    }
                    break;
                }
            }
        }
    }

    private MainThreadHandler messageHandler = new MainThreadHandler(this);
}
