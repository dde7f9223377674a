package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Loads images (URLs or local paths) into views and drawables, with a memory cache.
 */
public class ImageLoader {

    public interface LoadCallback {
        void onFailed();

        void onLoaded(Drawable drawable);
    }

    /**
     * One load into an ImageView, configured before load(Object) starts it.
     */
    public static class Request {
        private final ImageView target;

        private Request(ImageView target) {
            this.target = target;
        }

        public Request error(Drawable drawable) {
            throw new UnsupportedOperationException("not written yet");
        }

        /**
         * @param resName name of a drawable shown while loading
         * @param color   background color shown while loading
         */
        public Request placeholder(String resName, int color) {
            throw new UnsupportedOperationException("not written yet");
        }

        public void load(Object source) {
            throw new UnsupportedOperationException("not written yet");
        }
    }

    public static Request with(ImageView target) {
        return new Request(target);
    }

    /**
     * The cached drawable of the URL, or null.
     */
    public static Drawable getCachedDrawable(String url) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * @param cacheType where the loaded image is kept, e.g. "STORAGE"
     * @param retries   attempts before onFailed
     */
    public static void loadDrawable(String url, String cacheType, int retries, LoadCallback callback) {
        throw new UnsupportedOperationException("not written yet");
    }
}
