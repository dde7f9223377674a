package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.ImageDownloader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceUtils;
import com.ixdetec.bqmmplugin.rc.sop.log.IconPathResolver;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images (URLs or local paths) into views and drawables, with a memory cache
 * (BQMMBitmapCache, keyed by the URL or path). Images from a URL are fetched into
 * cacheDir/bqmm_image_cache, named by the URL's hash. Loads run on BQMM's thread pool; views and
 * callbacks are served on the main thread.
 */
public class ImageLoader {
    private static final String STORAGE = "STORAGE";
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The source each view last asked for, so a recycled view shows only its latest image. Used on
     * the main thread only.
     */
    private static final Map<ImageView, Object> requests = new WeakHashMap<ImageView, Object>();

    public interface LoadCallback {
        void onFailed();

        void onLoaded(Drawable drawable);
    }

    /**
     * One load into an ImageView, configured before load(Object) starts it.
     */
    public static class Request {
        private final ImageView target;
        private Drawable error;
        private Drawable placeholder;

        private Request(ImageView target) {
            this.target = target;
        }

        /**
         * Shown when the source is empty or cannot be loaded.
         */
        public Request error(Drawable drawable) {
            error = drawable;
            return this;
        }

        /**
         * @param resName name of a drawable shown while loading
         * @param color   colour shown while loading when there is no such drawable
         */
        public Request placeholder(String resName, int color) {
            placeholder = ResourceUtils.getDrawable(resName, new ColorDrawable(color));
            return this;
        }

        /**
         * @param source a URL or a local file path (String); call on the main thread
         */
        public void load(Object source) {
            final String key = source == null ? null : source.toString();
            requests.put(target, key);
            if (key == null || key.length() == 0) {
                target.setImageDrawable(error);
                return;
            }
            Drawable cached = getCachedDrawable(key);
            if (cached != null) {
                target.setImageDrawable(cached);
                return;
            }
            if (placeholder != null) {
                target.setImageDrawable(placeholder);
            }
            final Context context = target.getContext().getApplicationContext();
            BQMM.getInstance().getCommonThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    final Drawable drawable = fetch(context, key, STORAGE,
                            BQMMConstant.IMAGE_DOWNLOAD_FAIL_TIMES + 1);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!key.equals(requests.get(target))) {
                                return;
                            }
                            target.setImageDrawable(drawable != null ? drawable : error);
                        }
                    });
                }
            });
        }
    }

    public static Request with(ImageView target) {
        return new Request(target);
    }

    /**
     * The cached drawable of the URL, or null.
     */
    public static Drawable getCachedDrawable(String url) {
        return BQMMBitmapCache.getInstance().getImageFromMemCache(url);
    }

    /**
     * Loads the URL's image into the memory cache; the callback runs on the main thread.
     *
     * @param cacheType "STORAGE" keeps the fetched file for later loads; otherwise it is deleted
     *                  once decoded
     * @param retries   attempts at fetching before onFailed
     */
    public static void loadDrawable(final String url, final String cacheType, final int retries,
                                    final LoadCallback callback) {
        final Context context = BQMM.getInstance().getApplicationContext();
        BQMM.getInstance().getCommonThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                final Drawable drawable = fetch(context, url, cacheType, retries);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (drawable == null) {
                            callback.onFailed();
                        } else {
                            callback.onLoaded(drawable);
                        }
                    }
                });
            }
        });
    }

    /**
     * The decoded image of a URL or a local path, added to the memory cache; null on failure.
     */
    private static Drawable fetch(Context context, String source, String cacheType, int attempts) {
        boolean remote = source.startsWith("http://") || source.startsWith("https://");
        File file = remote ? new File(new File(context.getCacheDir(), "bqmm_image_cache"),
                IconPathResolver.hash(source)) : new File(source);
        if (remote && !file.exists() && !ImageDownloader.download(source, file, attempts)) {
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (remote && (bitmap == null || !STORAGE.equals(cacheType))) {
            file.delete();
        }
        if (bitmap == null) {
            return null;
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        BQMMBitmapCache.getInstance().addImageToCache(source, drawable);
        return drawable;
    }
}
