package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.Wait;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticon2.EmoticonPackageLoader;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StickerServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void showsARemoteImageAndTheErrorImageWhenTheUrlFails() throws Exception {
        Wait.startSdk();
        StickerServer.clearReceived();
        // Other tests in this JVM may have shown the same cover already.
        BQMMBitmapCache.getInstance().clearCaches();
        final List<String> covers = new ArrayList<String>();
        new EmoticonPackageLoader().loadPackage("pkg-birds", new ResultCallback<EmoticonPackage>() {
            public void onSuccess(ApiResult<EmoticonPackage> result) {
                covers.add(result.getData().getCover());
            }

            public void onError(Throwable e) {
            }
        });
        new Wait() {
            protected boolean done() {
                return covers.size() == 1;
            }
        }.until("the package's cover");

        final String missing = covers.get(0) + ".missing";
        final Drawable error = new ColorDrawable(0xffff0000);
        final ImageView shown = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.with(shown).error(error).placeholder("no_such_drawable", 0xffcfcfcf).load((Object) covers.get(0));
        assertEquals(0xffcfcfcf, ((ColorDrawable) shown.getDrawable()).getColor());
        new Wait() {
            protected boolean done() {
                return shown.getDrawable() instanceof BitmapDrawable;
            }
        }.until("the cover");

        final ImageView failing = new ImageView(RuntimeEnvironment.getApplication());
        ImageLoader.with(failing).error(error).load((Object) missing);
        // a reused view shows only what it was asked for last (here the cover, from memory)
        ImageLoader.with(shown).error(error).load((Object) missing);
        ImageLoader.with(shown).error(error).load((Object) covers.get(0));
        new Wait() {
            protected boolean done() throws Exception {
                // each failing load asks three times
                return failing.getDrawable() == error && StickerServer.received(new URL(missing).getPath()).size() == 6;
            }
        }.until("the failures");
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap cover = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        assertEquals(240, cover.getWidth());
        assertEquals(120, cover.getHeight());
    }

    @Test
    public void aLargeImageDecodesSampledAndABitmapStillCachedIsNotReused() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "large.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        Bitmap decoded = BQMMBitmapCache.decodeSampledBitmapFromFile(file.getPath(), 100, 100);
        assertTrue(decoded.getWidth() < 400);

        BQMMBitmapCache cache = BQMMBitmapCache.getInstance();
        cache.addImageToCache("large", new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(), decoded));
        cache.getImageFromMemCache("large");
        BitmapFactory.Options any = new BitmapFactory.Options();
        any.outWidth = 1;
        any.outHeight = 1;
        any.inSampleSize = 1;
        for (Bitmap reused; (reused = cache.getReusableBitmap(any)) != null; ) {
            assertNotSame(decoded, reused);
        }
    }
}
