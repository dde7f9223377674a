package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StickerServer;

/**
 * Test support: the SDK started afresh on the server stand-in as the plug-in starts it, and waiting
 * for background work (with or without running what it posts to the main thread).
 */
public abstract class Wait {

    public static void startSdk() {
        StickerServer.ensureStarted();
        SdkTestSupport.reset();
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        BQMM.getInstance().setThirdPartyInitConfig(RuntimeEnvironment.getApplication(), "YOUR_BQMM_APP_ID",
                "stub-rong-app-key");
    }

    protected abstract boolean done() throws Exception;

    /** Waits up to 20 s for done(), running the main looper's work in between. */
    public void until(String what) throws Exception {
        poll(what, true);
    }

    /** Waits up to 20 s for done() without running the main looper. */
    public void untilOffMain(String what) throws Exception {
        poll(what, false);
    }

    private void poll(String what, boolean runMain) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            if (runMain) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (done()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
