/*
 * Checks ZipDownloadTask through DownloadManager against StickerServer. In the first test a
 * package zip is fetched, extracted into the package's folder, stored and reported. In the second
 * a cut-off zip is retried and then given up. start builds a task for a package known only by guid
 * and hands it to the DownloadManager singleton, which Wait.startSdk resets first.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.EmojiFilePaths;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.Wait;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class ZipDownloadTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private ZipDownloadTask start(String guid) {
        EmojiPackage pkg = new EmojiPackage();
        pkg.setGuid(guid);
        ZipDownloadTask task = new ZipDownloadTask();
        task.setEmojiPackage(pkg);
        DownloadManager.getInstance().startZipDownload(task);
        return task;
    }

    @Test
    public void aZipIsFetchedAndExtractedIntoThePackageFolder() throws Exception {
        Wait.startSdk();
        StickerServer.clearReceived();
        final ZipDownloadTask task = start("pkg-dogs");
        new Wait() {
            protected boolean done() {
                // The test waits for both DONE and the server report, since seeing one does not
                // show the other has happened.
                return task.state == DownloadTask.DownloadState.DONE
                        && StickerServer.received("/api/v1/callback/package/pkg-dogs").size() == 1;
            }
        }.until("the zip package");

        // The extracted zip must supply non-empty files at all three kinds: 0 for the package, 1
        // for dog-bye and 2 for dog-woof.
        assertTrue(new File(EmojiFilePaths.getFilePath(context, "pkg-dogs", "", 0)).length() > 0);
        assertTrue(new File(EmojiFilePaths.getFilePath(context, "pkg-dogs", "dog-bye", 1)).length() > 0);
        assertTrue(new File(EmojiFilePaths.getFilePath(context, "pkg-dogs", "dog-woof", 2)).length() > 0);
        assertEquals("pkg-dogs", BQMMCore.getInstance().getEmojiPackages().get(0).getGuid());
    }

    @Test
    public void aBrokenZipEndsAsUnzipFailedAfterItsRetries() throws Exception {
        Wait.startSdk();
        StickerServer.clearReceived();
        // The server cuts this package's zip in half.
        start("pkg-torn");
        new Wait() {
            protected boolean done() {
                // Four requests for the zip are the first attempt plus three retries.
                return StickerServer.received("/pkg-torn.zip").size() == 4;
            }
        }.until("four attempts");
        // The pause and the looper run give a fifth attempt, a late store or a report time to show
        // before the counts are checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, StickerServer.received("/pkg-torn.zip").size());
        assertEquals(0, BQMMCore.getInstance().getEmojiPackages().size());
        assertEquals(0, StickerServer.received("/api/v1/callback/package/pkg-torn").size());
    }
}
