/*
 * Drives EmojiLoader against StickerServer under Robolectric. After each run it checks what
 * observers, local broadcasts, the server's request log, the files on disk and BQMMCore's store
 * show. setUp restarts the SDK, clears the request log, and attaches one observer and one
 * broadcast receiver that record into updates and broadcasts. Each test starts downloads and then
 * blocks in a Wait until the expected record appears. Wait.until runs the main looper while it
 * polls, so work posted to the main thread is carried out during the wait.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.EmojiFilePaths;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.WebEmoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadObserver;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiCallback;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.IFetchEmojisByCodeListCallback;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.EmojiRequestCallback;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif.BQMMAnimatedGifDrawable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class EmojiLoaderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> updates = new ArrayList<String>();
    private final List<Intent> broadcasts = new ArrayList<Intent>();
    private final DownloadObserver observer = new DownloadObserver() {
        @Override
        public void onTaskUpdated(DownloadTask task) {
            // Each update is kept as guid, state and progress cut to an int, such as "pkg-cats
            // DOWNLOADING 3", so tests can match whole strings.
            updates.add(task.getEmojiPackage().getGuid() + " " + task.state + " " + (int) task.getProgress());
        }
    };

    @Before
    public void setUp() {
        Wait.startSdk();
        // After clearing, every received(...) count starts at zero for this test.
        StickerServer.clearReceived();
        EmojiLoader.getInstance().addDownloadObserver(observer);
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("notification_package"));
    }

    @After
    public void tearDown() {
        // Detaches the observer, so the loader keeps no reference to this test's list once the
        // test ends.
        EmojiLoader.getInstance().removeDownloadObserver(observer);
    }

    /**
     * Each package carries only a guid, so the loader must first fetch its details from the
     * server.
     */
    private void download(String... guids) {
        for (String guid : guids) {
            EmojiPackage pkg = new EmojiPackage();
            pkg.setGuid(guid);
            EmojiLoader.getInstance().downloadPackage(pkg);
        }
    }

    private void awaitUpdate(final String update) throws Exception {
        // Matches the exact text, so both the awaited state and the progress have to be reached.
        new Wait() {
            protected boolean done() {
                return updates.contains(update);
            }
        }.until(update);
    }

    @Test
    public void downloadsAPackageKnownOnlyByGuid() throws Exception {
        download("pkg-cats");
        awaitUpdate("pkg-cats DONE 9");
        // The report and the broadcast are awaited on their own, because DONE alone does not show
        // that they have arrived.
        new Wait() {
            protected boolean done() {
                return broadcasts.size() == 1 && StickerServer.received("/api/v1/callback/package/pkg-cats").size() == 1;
            }
        }.until("the report and the broadcast");

        // observers see every finished job (1 tab icon + 4 thumbnails + 4 images), then the end
        assertEquals("pkg-cats DOWNLOADING 0", updates.get(0));
        // The first and ninth DOWNLOADING updates carry 0 and 8, and the tenth is the DONE 9
        // awaited above.
        assertEquals("pkg-cats DOWNLOADING 8", updates.get(8));
        assertEquals(10, updates.size());
        // A successful download leaves the state reading "nomal"; the failure test expects the
        // same value.
        assertEquals("nomal", AppPreferences.getInstance().getPackageDownState("pkg-cats"));

        assertEquals("pkg-cats", BQMMCore.getInstance().getEmojiPackages().get(0).getGuid());
        // Kind 0 with an empty emoji guid names the package-level file; kind 1 below is each
        // emoji's thumbnail path.
        assertTrue(new File(EmojiFilePaths.getFilePath(context, "pkg-cats", "", 0)).isFile());
        List<Emoji> emojis = BQMMCore.getInstance().getPackageEmojis("pkg-cats");
        assertEquals(4, emojis.size());
        for (Emoji emoji : emojis) {
            assertEquals(EmojiFilePaths.getFilePath(context, "pkg-cats", emoji.getGuid(), 1), emoji.getPathofThumb());
            assertTrue(new File(emoji.getPathofThumb()).length() > 0);
            assertTrue(new File(emoji.getPathofImage()).length() > 0);
        }
        // the animated sticker's frames are ready
        assertEquals(2, ((EmojiGroup) AppPreferences.getInstance().getGifValue("pkg-cats", "cat-hello")).getCount());

        // The package report is a request whose action parameter is "download", and the broadcast
        // names the added package.
        assertEquals("download", StickerServer.receivedParams("/api/v1/callback/package/pkg-cats").get(0).get("action"));
        assertEquals("packagechange_action_add", broadcasts.get(0).getStringExtra("packagechange_action"));
        assertEquals("pkg-cats", broadcasts.get(0).getStringExtra("packagechange_content"));
    }

    /**
     * Counts the server requests for each emoji's thumbnail and main image. URL.getPath drops the
     * scheme and host so the path matches the server's log. A fully fetched 4-emoji package counts
     * 8.
     */
    private static int requestsFor(List<Emoji> emojis) throws Exception {
        int count = 0;
        for (Emoji emoji : emojis) {
            count += StickerServer.received(new URL(emoji.getThumbail()).getPath()).size();
            count += StickerServer.received(new URL(emoji.getMainImage()).getPath()).size();
        }
        return count;
    }

    @Test
    public void aThirdDownloadWaitsWhileTwoRun() throws Exception {
        // known only by guid: the first two fetch their details, the third waits
        download("pkg-cats", "pkg-dogs", "pkg-birds");
        // Two detail requests show that two downloads have started; at that moment pkg-birds,
        // queued third, has made none.
        new Wait() {
            protected boolean done() {
                return StickerServer.received("/api/v1/package/pkg-dogs").size()
                        + StickerServer.received("/api/v1/package/pkg-cats").size() == 2;
            }
        }.until("two package details");
        assertEquals(0, StickerServer.received("/api/v1/package/pkg-birds").size());
        // The third package still completes later.
        awaitUpdate("pkg-birds DONE 9");

        // re-registered with their emojis (files lost): again only two at a time
        final List<EmojiPackage> stored = BQMMCore.getInstance().getEmojiPackages();
        assertEquals(3, stored.size());
        // Clearing both logs lets the second round be counted on its own.
        StickerServer.clearReceived();
        updates.clear();
        for (EmojiPackage pkg : stored) {
            // Deleting each package's folder means every file has to be fetched again.
            EmojiFilePaths.deleteCacheFile(context, "mmemoji_cache/" + pkg.getGuid());
            // The emojis come from the store, so registration already has the file URLs.
            pkg.setEmojis(BQMMCore.getInstance().getPackageEmojis(pkg.getGuid()));
            EmojiLoader.getInstance().registerPackage(pkg);
        }
        new Wait() {
            protected boolean done() throws Exception {
                // 16 is two packages' worth of 8 file requests. untilOffMain leaves whatever the
                // running downloads posted to the main thread unprocessed during the wait.
                return requestsFor(stored.get(0).getEmojis()) + requestsFor(stored.get(1).getEmojis()) == 16;
            }
        }.untilOffMain("two packages' files");
        // Gives background threads 300 ms in which the third package could issue requests, before
        // asserting that it issued none.
        Thread.sleep(300);
        assertEquals(0, requestsFor(stored.get(2).getEmojis()));
        for (EmojiPackage pkg : stored) {
            // Awaiting with the main looper running lets all three packages finish; each image
            // file is then checked on disk.
            awaitUpdate(pkg.getGuid() + " DONE 9");
            for (Emoji emoji : BQMMCore.getInstance().getPackageEmojis(pkg.getGuid())) {
                assertTrue(new File(emoji.getPathofImage()).isFile());
            }
        }
    }

    @Test
    public void aServerFailureLeavesTheStateFailedAndTheStoreUnchanged() throws Exception {
        // The server does not know this package, so its download ends FAIL with progress 0.
        download("pkg-unknown");
        awaitUpdate("pkg-unknown FAIL 0");

        // a package whose files the server does not have
        String missing = "http://api.example:8081/img/missing.png";
        Emoji emoji = new Emoji();
        emoji.setGuid("e1");
        emoji.setPackageId("pkg-gone");
        emoji.setThumbail(missing);
        emoji.setMainImage(missing);
        EmojiPackage pkg = new EmojiPackage();
        pkg.setGuid("pkg-gone");
        pkg.setChatIcon(missing);
        pkg.setEmojis(new ArrayList<Emoji>(Arrays.asList(emoji)));
        EmojiLoader.getInstance().downloadPackage(pkg);
        new Wait() {
            protected boolean done() {
                // Four updates: one for pkg-unknown, plus one FAIL for each job of pkg-gone.
                return updates.size() == 4;
            }
        }.until("three failed jobs");

        assertEquals(Arrays.asList("pkg-unknown FAIL 0", "pkg-gone FAIL 0", "pkg-gone FAIL 0", "pkg-gone FAIL 0"), updates);
        // After the failure the state still reads "nomal", neither the package nor its emoji is
        // stored, and no broadcast is sent.
        assertEquals("nomal", AppPreferences.getInstance().getPackageDownState("pkg-gone"));
        assertEquals(0, BQMMCore.getInstance().getEmojiPackages().size());
        assertEquals(0, BQMMCore.getInstance().getPackageEmojis("pkg-gone").size());
        assertEquals(0, broadcasts.size());
    }

    /** Stickers by code, as the chat fetches the ones a message names: with their files. */
    private static List<Emoji> stickers(String... codes) throws Exception {
        final List<Emoji> found = new ArrayList<Emoji>();
        // onError is ignored, so a failed fetch shows only as the 20 s timeout in the wait below.
        BQMM.getInstance().fetchEmojisByCodeList(Arrays.asList(codes), new IFetchEmojisByCodeListCallback() {
            public void onSuccess(List<Emoji> emojis) {
                found.addAll(emojis);
            }

            public void onError(Throwable e) {
            }
        });
        new Wait() {
            protected boolean done() {
                // The wait ends on the first non-empty delivery, so all requested codes are
                // expected in one onSuccess call.
                return !found.isEmpty();
            }
        }.until("stickers");
        return found;
    }

    private static void loadWebEmoji(WebEmoji web) throws Exception {
        final List<WebEmoji> delivered = new ArrayList<WebEmoji>();
        EmojiLoader.getInstance().loadWebEmojis(Arrays.asList(web), new EmojiCallback() {
            public void onDownloaded(List<WebEmoji> emojis) {
                delivered.addAll(emojis);
            }
        });
        new Wait() {
            protected boolean done() {
                // Only one emoji was passed in, so one delivery means the load has finished.
                return delivered.size() == 1;
            }
        }.until("a web sticker");
    }

    @Test
    public void stickersByCodeAndWebStickersArriveWithTheirFiles() throws Exception {
        List<Emoji> found = stickers("bird_wow", "dog_sad");
        assertEquals(2, found.size());
        for (Emoji emoji : found) {
            // Kind 2 is the main image path, under the emoji's own package folder.
            assertEquals(EmojiFilePaths.getFilePath(context, emoji.getPackageId(), emoji.getGuid(), 2), emoji.getPathofImage());
            assertTrue(new File(emoji.getPathofThumb()).length() > 0);
            assertTrue(new File(emoji.getPathofImage()).length() > 0);
        }
        // a still web sticker (any picture on the web) is kept as its thumbnail
        WebEmoji web = new WebEmoji();
        web.setGuid("web-still");
        // A thumbnail URL serves as the main image, and without setIs_animated the web sticker is
        // saved at kind 1 under websticker_main_package.
        web.setMainImage(found.get(0).getThumbail());
        loadWebEmoji(web);
        assertEquals(EmojiFilePaths.getFilePath(context, "websticker_main_package", "web-still", 1), web.getPathofThumb());
        assertTrue(new File(web.getPathofThumb()).length() > 0);
    }

    @Test
    public void anAnimatedStickersGifDecodesIntoFramesThatPlay() throws Exception {
        WebEmoji web = new WebEmoji();
        web.setGuid("web-anim");
        // The cat_sleep sticker's main image is loaded as an animated web sticker, and its frames
        // are stored under websticker_main_package and the guid.
        web.setMainImage(stickers("cat_sleep").get(0).getMainImage());
        web.setIs_animated(true);
        loadWebEmoji(web);

        EmojiGroup group = (EmojiGroup) AppPreferences.getInstance().getGifValue("websticker_main_package", "web-anim");
        assertEquals(2, group.getCount());
        assertEquals(Arrays.asList(500, 500), group.getDurations());
        // shown as the chat shows a web sticker: the frames alternate
        web.setWebEmoji(true);
        final List<String> requests = new ArrayList<String>();
        EmojiRequestCallback listener = new EmojiRequestCallback() {
            public void onEmojiRequestResult(String msgId) {
                requests.add(msgId);
            }
        };
        BQMMAnimatedGifDrawable drawable = new BQMMAnimatedGifDrawable(web, "m1", listener, 120, 120);
        drawable.loadFirstFrame();
        assertEquals(2, drawable.getNumberOfFrames());
        assertEquals(500, drawable.getFrameDuration());
        // This samples pixel (10,10) of the first frame. After nextFrame and loadNextFrame the
        // pixel must differ, which needs the two frames to differ at that point.
        int shown = ((BitmapDrawable) drawable.getDrawable()).getBitmap().getPixel(10, 10);
        drawable.nextFrame();
        drawable.loadNextFrame();
        assertNotEquals(shown, ((BitmapDrawable) drawable.getDrawable()).getBitmap().getPixel(10, 10));

        // a .gif that is no GIF: no frames, and the view is asked to request the emoji again
        WebEmoji broken = new WebEmoji();
        broken.setGuid("web-broken");
        broken.setMainImage("http://api.example:8081/img/broken.gif");
        // The file sits next to the real GIF with .txt appended and holds plain text, so decoding
        // it fails.
        broken.setPathofImage(web.getPathofImage() + ".txt");
        FileOutputStream out = new FileOutputStream(broken.getPathofImage());
        out.write("no GIF".getBytes());
        out.close();
        new BQMMAnimatedGifDrawable(broken, "m2", listener, 120, 120).loadFirstFrame();
        // Runs any work waiting on the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AppPreferences.getInstance().getGifValue("websticker_main_package", "web-broken"));
        // No frame group is stored for the broken file, and only m2 is passed to the listener; m1
        // never is.
        assertEquals(Arrays.asList("m2"), requests);
    }
}
