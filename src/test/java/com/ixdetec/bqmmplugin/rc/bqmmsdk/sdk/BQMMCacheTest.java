/*
 * Checks two cache-clearing calls of BQMM against real files under the app's files directory.
 * clearCache works on the stored emojis' files, and clearBQMMGifCache on the files of recorded web
 * GIFs. Each test creates empty files with touch, records matching rows through BQMMCore, clears
 * the cache, and compares which files still exist; exist turns those answers into one string.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import static com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport.emoji;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.WebGifInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BQMMCacheTest {
    private Context context;
    private File stickers;
    private File frames;

    @Before
    public void setUp() {
        context = SdkTestSupport.reset();
        BQMM.getInstance().initConfig(context, "app-1", "secret-1");
        // Sticker files lie under mmemoji_cache/<package>, and GIF frames under
        // bqmm_gif/<package>.
        stickers = new File(context.getFilesDir(), "mmemoji_cache");
        frames = new File(context.getFilesDir(), "bqmm_gif");
    }

    @Test
    public void clearCacheDeletesTheStoredEmojisFilesAndKeepsTheRest() throws Exception {
        File dir = new File(stickers, "p1");
        Emoji withImage = emoji("a", "p1", "c1");
        withImage.setPathofImage(touch(new File(dir, "IMAGE_a.gif")).getPath());
        withImage.setPathofThumb(touch(new File(dir, "THUMB_a.png")).getPath());
        Emoji thumbOnly = emoji("b", "p1", "c2");
        // b's image path names a file that is never created, so only b's thumbnail is on disk.
        thumbOnly.setPathofImage(new File(dir, "IMAGE_b.gif").getPath());
        thumbOnly.setPathofThumb(touch(new File(dir, "THUMB_b.png")).getPath());
        File icon = touch(new File(dir, "title_keyboard_icon.png"));
        // A preloaded package's sticker is stored with no file.
        BQMMCore.getInstance().saveEmojis(Arrays.asList(withImage, thumbOnly, emoji("c", "pkg-cats", "cat_ok")));

        BQMM.getInstance().clearCache();
        // a loses both of its files, while b's thumbnail and the package icon stay. The store
        // still lists all three emojis afterwards.
        assertEquals("[false, false, true, true]", exist(Arrays.asList(new File(dir, "IMAGE_a.gif"),
                new File(dir, "THUMB_a.png"), new File(dir, "THUMB_b.png"), icon)));
        assertEquals(3, BQMMCore.getInstance().getEmojiList().size());
    }

    @Test
    public void clearingAllGifsDeletesTheirImagesAndFramesOnly() throws Exception {
        WebGifInfo gif = new WebGifInfo();
        gif.setGifGuid("g1");
        gif.setPackageGuid("websticker_main_package");
        // g1 is recorded with 2 frames, whose files are the guid plus the index: g10 and g11.
        gif.setGifFrameCount(2);
        BQMMCore.getInstance().addWebGifInfo(gif);
        List<File> gone = Arrays.asList(touch(new File(stickers, "websticker_main_package/IMAGE_g1.gif")),
                touch(new File(frames, "websticker_main_package/g10.png")),
                touch(new File(frames, "websticker_main_package/g11.png")));
        // These stay: the image of an unrecorded GIF, g1's thumbnail, and frame index 2, which is
        // beyond g1's frame count.
        List<File> kept = Arrays.asList(touch(new File(stickers, "websticker_main_package/IMAGE_g2.gif")),
                touch(new File(stickers, "websticker_main_package/THUMB_g1.png")),
                touch(new File(frames, "websticker_main_package/g12.png")));

        BQMM.getInstance().clearBQMMGifCache(true);
        // The files are deleted in the background, so the test polls for the last one, up to 100 ×
        // 50 ms = 5 s.
        waitUntilGone(gone.get(2));
        assertEquals("[false, false, false]", exist(gone));
        assertEquals("[true, true, true]", exist(kept));
    }

    private static void waitUntilGone(File file) throws InterruptedException {
        for (int i = 0; i < 100 && file.exists(); i++) {
            Thread.sleep(50);
        }
        assertTrue(file + " still there", !file.exists());
    }

    private static String exist(List<File> files) {
        StringBuilder result = new StringBuilder("[");
        for (File file : files) {
            // A separator is added once anything follows the opening bracket, which gives "[true,
            // false]".
            result.append(result.length() > 1 ? ", " : "").append(file.exists());
        }
        return result.append("]").toString();
    }
}
