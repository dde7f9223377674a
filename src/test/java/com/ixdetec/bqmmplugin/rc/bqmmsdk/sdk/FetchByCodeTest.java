/*
 * Checks how stickers are looked up by their codes. The first test stores one sticker that has an
 * image file and one that has none, then asks for three codes. It checks that only the codes not
 * already on disk go to the server, and that every returned Emoji points at an existing image. The
 * second test checks that parseMsg turns stored bracketed codes into Emoji objects and leaves
 * unknown ones as text. The fetch helper passes a Fetched callback to fetchEmojisByCodeList and
 * blocks in waitFor until that callback is filled.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import static com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class FetchByCodeTest {

    @Test
    public void knownCodesComeBackAsEmojisAndOnlyMissingOnesAreAsked() throws Exception {
        // resetWithServer clears the server's request log, so the received() counts below include
        // only this test's requests.
        Context context = SdkTestSupport.resetWithServer();
        BQMM.getInstance().setThirdPartyInitConfig(context, SdkTestSupport.PLATFORM_ID, SdkTestSupport.PLATFORM_KEY);
        Emoji local = SdkTestSupport.emoji("local-1", "pkg-local", "local_code");
        // The file must exist on disk: local_code then counts as available and is left out of the
        // request. The assertion in the loop also needs every returned path to exist.
        local.setPathofImage(SdkTestSupport.touch(new File(context.getFilesDir(), "IMAGE_local-1.gif")).getPath());
        BQMMCore.getInstance().saveEmoji(local);
        // A preloaded sticker is stored with no file: it is fetched like one not stored.
        BQMMCore.getInstance().saveEmoji(SdkTestSupport.emoji("dog-woof", "pkg-dogs", "dog_woof"));

        // The request body at the assertion below keeps this input order, minus the one code
        // already on disk: ["dog_woof","no_such_code"].
        Fetched fetched = fetch(Arrays.asList("dog_woof", "no_such_code", "local_code"));
        assertNull(fetched.error);
        List<String> got = new ArrayList<>();
        for (Emoji emoji : fetched.emojis) {
            got.add(emoji.getEmoCode() + "/" + emoji.getGuid() + "/" + emoji.getPackageId());
            assertTrue(emoji.getEmoCode(), new File(emoji.getPathofImage()).exists());
        }
        // Sorting makes the check independent of the order in which the callback lists the emojis.
        Collections.sort(got);
        // no_such_code yields no entry, so unknown codes are dropped rather than reported as an
        // error.
        assertEquals("[dog_woof/dog-woof/pkg-dogs, local_code/local-1/pkg-local]", got.toString());
        // Exactly one request was made, and its JSON body lists only the missing codes.
        assertEquals(Collections.singletonList("{\"codes\":[\"dog_woof\",\"no_such_code\"]}"),
                StickerServer.received("/api/v1/emoji/codes"));

        // An empty code list still completes with an empty result, and the request count below
        // stays at 1, so no call reached the server.
        assertEquals(0, fetch(new ArrayList<String>()).emojis.size());
        assertEquals(1, StickerServer.received("/api/v1/emoji/codes").size());
    }

    @Test
    public void parsedTextHasStoredCodesAsTheirStickersAndUnknownCodesAsText() {
        Context context = SdkTestSupport.reset();
        // No server is started here, because parsing is checked only against the locally stored
        // sticker.
        BQMM.getInstance().initConfig(context, "stub-app-id", "stub-app-secret");
        BQMMCore.getInstance().saveEmoji(SdkTestSupport.emoji("local-1", "pkg-local", "local_code"));

        // Worked case: "[local_code]" is stored, so it becomes its Emoji; "[nope]" is not, so it
        // stays text and joins the text after it into one part.
        List<Object> parts = BQMM.getInstance().parseMsg("hi [local_code] and [nope]!");
        assertEquals(3, parts.size());
        assertEquals("hi ", parts.get(0));
        assertEquals("local-1", ((Emoji) parts.get(1)).getGuid());
        assertEquals(" and [nope]!", parts.get(2));
    }

    /**
     * Blocks the test thread until the SDK reports either success or an error.
     */
    private static Fetched fetch(List<String> codes) throws InterruptedException {
        Fetched fetched = new Fetched();
        BQMM.getInstance().fetchEmojisByCodeList(codes, fetched);
        waitFor(fetched);
        return fetched;
    }

    /**
     * Serves as both the SDK callback and the waitFor condition. It is met as soon as either field
     * is set, so an empty success list also ends the wait.
     */
    private static class Fetched implements IFetchEmojisByCodeListCallback, SdkTestSupport.Condition {
        List<Emoji> emojis;
        Throwable error;

        @Override
        public void onSuccess(List<Emoji> emojis) {
            this.emojis = emojis;
        }

        @Override
        public void onError(Throwable throwable) {
            error = throwable;
        }

        @Override
        public boolean met() {
            return emojis != null || error != null;
        }
    }
}
