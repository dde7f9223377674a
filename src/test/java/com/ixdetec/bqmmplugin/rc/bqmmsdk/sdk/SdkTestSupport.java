/*
 * Holds shared helpers for the SDK tests. reset clears the SDK's singletons and static
 * configuration through reflection. resetWithServer also starts the sticker server and empties its
 * request log. waitFor pumps the main looper until a Condition holds, and Reply is a generic
 * ResultCallback that doubles as such a condition. emoji builds a minimal Emoji, and touch creates
 * a small file so paths point at real files.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import stubserver.StickerServer;

/**
 * The SDK keeps its state in singletons; Robolectric gives each test a new application, so each
 * test drops them first.
 */
public class SdkTestSupport {

    /**
     * Each string must match the private static field's name exactly, or ReflectionHelpers throws.
     * A new singleton must be added here too, or its state will leak from one test into the next.
     */
    public static Context reset() {
        ReflectionHelpers.setStaticField(BQMM.class, "instance", null);
        ReflectionHelpers.setStaticField(BQMMCore.class, "instance", null);
        ReflectionHelpers.setStaticField(AppPreferences.class, "sInstance", null);
        ReflectionHelpers.setStaticField(EmojiPackageManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", null);
        // LocalBroadcastManager is a singleton as well; it would otherwise keep receivers tied to
        // an earlier test's application.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // LanguageConfig keeps credentials and the session in statics; clearing them ensures no
        // test starts already configured.
        for (String field : new String[]{"appId", "appSecret", "platformId", "platformKey", "appUid",
                "languageCode", "regionCode", "source", "authSession"}) {
            ReflectionHelpers.setStaticField(LanguageConfig.class, field, null);
        }
        // Restored to IM edit mode, because a test may have changed this global.
        BQMMConstant.BQMM_EDITTYPE = BQMMConstant.BQMM_IM;
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The plug-in's platform credentials as the server stand-in's data knows them.
     */
    public static final String PLATFORM_ID = "YOUR_BQMM_APP_ID";
    /**
     * EventUploadTest pairs PLATFORM_ID with "refused-key" instead of this key, to get its uploads
     * refused.
     */
    public static final String PLATFORM_KEY = "stub-rong-app-key";

    public static Context resetWithServer() {
        StickerServer.ensureStarted();
        // The log is cleared before reset, so received() counts start at zero for every test that
        // calls this.
        StickerServer.clearReceived();
        return reset();
    }

    public interface Condition {
        boolean met();
    }

    /**
     * Runs the main looper (where replies are delivered) until the condition holds.
     */
    public static void waitFor(Condition condition) throws InterruptedException {
        // The deadline is 15 seconds; when it passes, fail throws an AssertionError that ends the
        // loop.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Runs every task queued on the main looper. SDK replies are delivered there, so
            // without this step a condition set by a callback would never become true.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            // The short sleep lets background request threads make progress between checks.
            Thread.sleep(20);
        }
    }

    /**
     * Stores whichever callback arrives, and is met once either one has fired.
     */
    public static class Reply<T> implements ResultCallback<T>, Condition {
        public ApiResult<T> result;
        public Throwable error;

        @Override
        public void onSuccess(ApiResult<T> result) {
            this.result = result;
        }

        @Override
        public void onError(Throwable e) {
            error = e;
        }

        @Override
        public boolean met() {
            return result != null || error != null;
        }
    }

    public static Emoji emoji(String guid, String packageId, String code) {
        Emoji emoji = new Emoji();
        emoji.setGuid(guid);
        emoji.setPackageId(packageId);
        emoji.setEmoCode(code);
        // The text is set to the code as well, so the Emoji has a code and a text that agree.
        emoji.setEmoText(code);
        return emoji;
    }

    /**
     * Creates missing parent directories and writes a single byte, so the file exists and is not
     * empty. An existing file is overwritten.
     */
    public static File touch(File file) throws IOException {
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(1);
        out.close();
        return file;
    }
}
