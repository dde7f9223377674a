package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import android.widget.ImageView;

/**
 * Loads an emoji image into the local cache and reports its file path.
 */
public class ImageManager {

    /**
     * Results may arrive on any thread.
     */
    public interface ImageCallback {
        void onFailure();

        void onComplete(String path);
    }

    public static void clearCache() {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * @param target may be null, then only the callback gets the result
     */
    public static void loadImage(String url, ImageView target, ImageCallback callback, String guid,
                                 String packageId) {
        throw new UnsupportedOperationException("not written yet");
    }
}
