package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.EmojiFilePaths;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.BQMMBitmapCache;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.GifMovieView;

import java.io.File;

/**
 * Loads an emoji image into the local cache and reports its file path: the emoji's main image
 * file of its package (EmojiFilePaths kind 2), fetched only when it is not there yet.
 */
public class ImageManager {

    /**
     * Results may arrive on any thread.
     */
    public interface ImageCallback {
        void onFailure();

        void onComplete(String path);
    }

    /**
     * Drops the decoded images kept in memory (sticker frames, movies, loaded images); the files
     * are the caller's to delete.
     */
    public static void clearCache() {
        BQMMBitmapCache.getInstance().clearCaches();
        GifMovieView.clearCache();
    }

    /**
     * @param target may be null, then only the callback gets the result
     */
    public static void loadImage(final String url, final ImageView target, final ImageCallback callback,
                                 String guid, String packageId) {
        Context context = BQMM.getInstance().getApplicationContext();
        final File file = new File(EmojiFilePaths.getFilePath(context, packageId, guid, 2));
        BQMM.getInstance().getCommonThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (!file.exists() && !ImageDownloader.download(url, file)) {
                    callback.onFailure();
                    return;
                }
                if (target != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            ImageLoader.with(target).load(file.getAbsolutePath());
                        }
                    });
                }
                callback.onComplete(file.getAbsolutePath());
            }
        });
    }
}
