/*
 * Supplies the current frame of an animated or static emoji for drawing inside text.
 * loadFirstFrame sets the bounds and finds the frame list, decoding the GIF file with GifDecoder
 * when no stored frames are found. loadNextFrame then decodes frame index+1 into currentDrawable
 * through BQMMBitmapCache, nextFrame advances the index and stamps the time, and getFrameDuration
 * gives the wait for that frame. getDrawable hands out currentDrawable sized by emoji kind. When
 * no frame data exists, a handler message asks the listener to re-request the emoji for msgId.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.BaseEmoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.decoder.GifDecoder;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiGroup;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.BQMMBitmapCache;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.FileUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.EmojiRequestCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

public class BQMMAnimatedGifDrawable extends AnimationDrawable {
    /**
     * A single empty drawable is shared by all instances and returned until a real frame has been
     * decoded.
     */
    private static Drawable placeholderDrawable = new BitmapDrawable();
    /**
     * This is the index of the frame on screen; loadNextFrame loads frameIndex+1 ahead, and
     * nextFrame later moves the index onto it.
     */
    private int frameIndex = 0;
    /**
     * nextFrame sets this, and BQMMAnimatedImageSpan subtracts it from the current time to find
     * how much of the frame's duration is left.
     */
    public long lastFrameTime;
    /**
     * A null value means there is no usable frame data, which makes loadNextFrame post the
     * re-request message instead of drawing.
     */
    public EmojiGroup gifFrames;
    private BaseEmoji emoji;
    private Drawable currentDrawable;

    private EmojiRequestCallback listener;
    private String msgId;
    private int emojiSize;
    private int stickerWidth;
    private int stickerHeight;
    private int stickerSize;

    /**
     * The handler holds the drawable only through a weak reference, so a queued message does not
     * keep the drawable alive.
     */
    private Handler handler = new FrameHandler(this);

    private static class FrameHandler extends Handler {
        WeakReference<BQMMAnimatedGifDrawable> drawableRef;

        FrameHandler(BQMMAnimatedGifDrawable gifDrawable) {
            drawableRef = new WeakReference<BQMMAnimatedGifDrawable>(gifDrawable);
        }

        public void handleMessage(Message msg) {
            BQMMAnimatedGifDrawable drawable = drawableRef.get();
            if (drawable != null) {
                switch (msg.what) {
                    // Message 1001 is posted by postLoadNextFrameMessage; the listener is called
                    // only when both the listener and msgId are set.
                    case 1001:
                        if (drawable.listener != null) {
                            if (drawable.msgId != null) {
                                drawable.listener.onEmojiRequestResult(drawable.msgId);
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * This constructor is used for web emoji sizes; emojiSize and stickerSize stay 0, so any other
     * kind built this way gets zero-size bounds.
     */
    public BQMMAnimatedGifDrawable(BaseEmoji baseEmoji, String msgId, EmojiRequestCallback listener, int stickerWidth, int stickerHeight) {
        emoji = baseEmoji;
        this.msgId = msgId;
        this.stickerWidth = stickerWidth;
        this.stickerHeight = stickerHeight;
        this.listener = listener;
        currentDrawable = placeholderDrawable;
    }

    /**
     * Text emoji use textEmojiSize; other stickers a square of stickerSize.
     */
    public BQMMAnimatedGifDrawable(BaseEmoji emoji, String msgId, int textEmojiSize, int stickerSize, EmojiRequestCallback listener) {
        // stickerWidth and stickerHeight stay 0 here, so a web emoji built with this constructor
        // gets zero-size bounds.
        this.emoji = emoji;
        this.msgId = msgId;
        this.emojiSize = textEmojiSize;
        this.stickerSize = stickerSize;
        this.listener = listener;
        this.currentDrawable = placeholderDrawable;
    }

    /**
     * Sets bounds by emoji kind, then chooses frame data. For a .gif main image it reads the
     * stored group from AppPreferences; for any other image it builds a one-frame group.
     */
    private void updateBounds() {
        if (this.emoji.isWebEmoji()) {
            this.currentDrawable.setBounds(0, 0, this.stickerWidth, this.stickerHeight);
        } else if (this.emoji.isEmoji()) {
            setBounds(0, 0, this.emojiSize, this.emojiSize);
        } else {
            setBounds(0, 0, this.stickerSize, this.stickerSize);
        }
        if (this.emoji.getMainImage() == null) {
            return;
        }
        if (this.emoji.getMainImage().toLowerCase().endsWith(".gif")) {
            this.gifFrames = (EmojiGroup) AppPreferences.getInstance().getGifValue(this.emoji.getPackageId(), this
                    .emoji.getGuid());
            // A stored group is kept only when its count is positive and it lists at least count
            // image paths; for example, count 8 with 6 paths is discarded and left null.
            if (this.gifFrames == null || (this.gifFrames.getCount() > 0 && this.gifFrames.getImagePaths() != null &&
                    this.gifFrames.getImagePaths().size() >= this.gifFrames.getCount()))
                return;
            this.gifFrames = null;
            return;
        }
        // For a static image, a count of 1 makes loadNextFrame compute index (0+1)%1 = 0 and load
        // the thumbnail under that key.
        this.gifFrames = new EmojiGroup();
        this.gifFrames.setCount(1);
        this.gifFrames.setGuid(this.emoji.getGuid());
        this.gifFrames.setPackageId(this.emoji.getPackageId());
    }

    /**
     * Decoding goes through the cache's sampled decoder, with reqWidth and reqHeight as the target
     * size.
     */
    public Bitmap bitmapFromFile(String pathName, int reqWidth, int reqHeight) {
        return BQMMBitmapCache.decodeSampledBitmapFromFile(pathName, reqWidth, reqHeight);
    }

    // 切换到下一帧
    public void nextFrame() {
        if (gifFrames == null) {
            return;
        }
        if (gifFrames.getCount() <= 0) {
            frameIndex = 0;
        } else {
            // The index wraps around; for example, with 4 frames index 3 becomes 0.
            frameIndex = (frameIndex + 1) % gifFrames.getCount();
        }
        lastFrameTime = System.currentTimeMillis();
    }

    // 获取下一帧的显示时长，最少 100 毫秒
    public int getFrameDuration() {
        // Returns 0 when there is no group or only one frame, so static images get no wait.
        // Otherwise it reads the duration of frame (frameIndex+1) mod count, the frame that
        // loadNextFrame loaded, and raises it to at least 100 ms; for example, 20 becomes 100.
        if (gifFrames == null || gifFrames.getCount() <= 1 || frameIndex > gifFrames.getDurations().size() ||
                frameIndex < 0) {
            return 0;
        }
        int i;
        if (gifFrames.getCount() <= 0) {
            i = 0;
        } else {
            i = (frameIndex + 1) % gifFrames.getCount();
        }
        int duration = (Integer) gifFrames.getDurations().get(i);
        if (duration < 100) {
            duration = 100;
        }
        return duration;
    }

    public int getNumberOfFrames() {
        return gifFrames == null ? 0 : gifFrames.getCount();
    }

    public void loadNextFrame() {
        // With no frame data, currentDrawable is left as it is and the listener is asked to
        // re-request the emoji instead.
        if (gifFrames == null) {
            postLoadNextFrameMessage();
            return;
        }
        int index;
        if (gifFrames.getCount() <= 0) {
            index = 0;
        } else {
            index = (frameIndex + 1) % gifFrames.getCount();
        }
        // The key combines guid, packageId and frame index, so every drawable for the same emoji
        // shares decoded frames in the cache.
        String cacheKey = gifFrames.getGuid() + "/" + gifFrames.getPackageId() + "/" + index;
        BitmapDrawable drawable = BQMMBitmapCache.getInstance().getDrawable(cacheKey);
        if (drawable == null) {
            Bitmap bitmap = null;
            // Text emoji are decoded at 80x80 and stickers at 240x240. GIFs use the per-frame
            // path, and static images use the thumbnail path. For stickers with no thumbnail path,
            // the file is THUMB_<guid>.png under mmemoji_cache/<packageId>.
            if (emoji.isEmoji()) {
                if (emoji.getMainImage() != null && emoji.getMainImage().toLowerCase().endsWith(".gif")) {
                    bitmap = bitmapFromFile((String) gifFrames.getImagePaths().get(index), 80, 80);
                } else if (this.emoji.getMainImage() != null && this.emoji.getMainImage().endsWith(".png")) {
                    bitmap = bitmapFromFile(this.emoji.getPathofThumb(), 80, 80);
                }
            } else if (this.emoji.getMainImage() != null && this.emoji.getMainImage().toLowerCase().endsWith(".gif")) {
                bitmap = bitmapFromFile((String) this.gifFrames.getImagePaths().get(index), 240, 240);
            } else if (this.emoji.getMainImage() != null) {
                if (this.emoji.getPathofThumb() != null) {
                    bitmap = bitmapFromFile(this.emoji.getPathofThumb(), 240, 240);
                } else {
                    File thumbFile = new File(FileUtils.getCacheFile(BQMM.getInstance()
                            .getApplicationContext(), "mmemoji_cache" +
                            File.separator + this.emoji.getPackageId()), "THUMB_" + this.emoji.getGuid
                            () + ".png");
                    bitmap = bitmapFromFile(thumbFile.getAbsolutePath(), 240, 240);
                }
            }
            // When decoding yields null, currentDrawable keeps the previous frame, or the
            // placeholder if none was loaded.
            if (bitmap != null) {
                BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
                BQMMBitmapCache.getInstance().addImageToCache(cacheKey, bitmapDrawable);
                this.currentDrawable = bitmapDrawable;
            }
        } else {
            this.currentDrawable = drawable;
        }
    }

    // 通知监听器重新请求该消息的表情
    private void postLoadNextFrameMessage() {
        handler.sendEmptyMessage(1001);
    }

    public void loadFirstFrame() {
        // updateBounds runs first because it also loads gifFrames; only if that leaves null is the
        // GIF decoded from disk.
        updateBounds();
        if (gifFrames == null) {
            cacheGifFrames();
        }
        loadNextFrame();
    }

    private void cacheGifFrames() {
        // Runs only for a .gif main image with an image path and no frames yet.
        if (gifFrames != null || emoji.getMainImage() == null || emoji.getPathofImage() == null || !emoji
                .getMainImage().toLowerCase().endsWith(".gif")) {
            return;
        }
        File imageFile = new File(emoji.getPathofImage());
        if (imageFile.exists()) {
            try {
                FileInputStream fileInputStream = new FileInputStream(imageFile);
                // The decoder is given guid, packageId and the web flag. The group is then read
                // back from AppPreferences, which is also done when the file is missing or cannot
                // be opened.
                new GifDecoder().decode(fileInputStream, emoji.getGuid(), emoji.getPackageId(), emoji.isWebEmoji());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        gifFrames = (EmojiGroup) AppPreferences.getInstance().getGifValue(emoji.getPackageId(), emoji.getGuid());
        // This applies the same completeness rule as updateBounds: a positive count and at least
        // count image paths.
        if (gifFrames != null && (gifFrames.getCount() <= 0 || gifFrames.getImagePaths() == null || gifFrames
                .getImagePaths().size() < gifFrames.getCount())) {
            gifFrames = null;
        }
    }

    /**
     * Bounds are set on every call because currentDrawable changes each frame, and the placeholder
     * is shared between instances.
     */
    public Drawable getDrawable() {
        if (emoji.isWebEmoji()) {
            currentDrawable.setBounds(0, 0, stickerWidth, stickerHeight);
        } else if (emoji.isEmoji()) {
            currentDrawable.setBounds(0, 0, emojiSize, emojiSize);
        } else {
            currentDrawable.setBounds(0, 0, stickerSize, stickerSize);
        }
        return currentDrawable;
    }
}
