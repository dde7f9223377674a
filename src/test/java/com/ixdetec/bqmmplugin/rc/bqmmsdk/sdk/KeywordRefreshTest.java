/*
 * Checks that BQMM.load fetches the keyword map from the server and stores it in AppPreferences,
 * keyed by keyword, with each keyword mapped to an ordered list of stickers. A second load right
 * after the first must not call the server again, because the stored map has not expired yet. The
 * test waits on the main looper until both keywords can be read from the preferences.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import static com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class KeywordRefreshTest {

    @Test
    public void loadStoresTheKeywordMapOnceUntilItExpires() throws Exception {
        Context context = SdkTestSupport.resetWithServer();
        BQMM bqmm = BQMM.getInstance();
        bqmm.setThirdPartyInitConfig(context, SdkTestSupport.PLATFORM_ID, SdkTestSupport.PLATFORM_KEY);
        final AppPreferences prefs = AppPreferences.getInstance();

        bqmm.load();
        waitFor(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                // Both keywords must be readable before any assertion runs, because the map is
                // stored asynchronously after the reply arrives.
                return prefs.getEmojiKeywords("你好") != null && prefs.getEmojiKeywords("hello") != null;
            }
        });
        // The lookup uses "Hello" while the condition used "hello", so lookups are expected to
        // ignore case. The list order is cat_hello first, then bird_tweet.
        List<Emoji> hello = prefs.getEmojiKeywords("Hello");
        assertEquals("cat_hello bird_tweet", hello.get(0).getEmoCode() + " " + hello.get(1).getEmoCode());
        // The main image URL combines the server's host, the package id and the sticker guid under
        // /img.
        assertEquals("http://api.example:8081/img/pkg-cats/mainicon/cat-hello.gif", hello.get(0).getMainImage());
        assertEquals("bird_tweet", prefs.getEmojiKeywords("你好").get(0).getEmoCode());

        // Called again immediately, while the map stored by the first call is still fresh.
        bqmm.load();
        // A request would first store the new load time.
        assertEquals("0", prefs.getLastLoadTime());
        // Only the first load reached the keyword endpoint. Its path ends in 0, the same value the
        // stored load time still holds.
        assertEquals(1, StickerServer.received("/api/v1/keyword/load/0").size());
    }
}
