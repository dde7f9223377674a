/*
 * Checks that events are uploaded to the server. Events reported through EventReporter, or
 * produced by EmojiTextView bindings and reportGifSending, are kept as pending rows in BQMMCore.
 * Each later call to setThirdPartyInitConfig sends them in one POST to /api/v1/callback/events.
 * The rows are deleted only after the server accepts the upload; a refused upload, caused here by
 * a key the server rejects, leaves every row in place. The second test also checks that repeated
 * view bindings turn into count events that carry the sticker code or GIF id.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.EmojiTextView;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEvent;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {

    @Test
    public void startUpSendsThePendingEventsAndDropsThemOnceAccepted() throws Exception {
        Context context = SdkTestSupport.resetWithServer();
        // The core store must exist before events are reported, because reportEvent stores them
        // there.
        BQMMCore.init(context);
        BQMM.getInstance().setThirdPartyInitConfig(context, SdkTestSupport.PLATFORM_ID, SdkTestSupport.PLATFORM_KEY);
        EventReporter.reportEvent(EventReporter.EventName.openKeyboard.name());
        EventReporter.reportEvent(EventReporter.EventName.closeKeyboard.name());

        // Calling the init a second time is what triggers the upload of the events already
        // pending.
        BQMM.getInstance().setThirdPartyInitConfig(context, SdkTestSupport.PLATFORM_ID, SdkTestSupport.PLATFORM_KEY);
        SdkTestSupport.waitFor(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                // Exactly one upload must have happened, and the store must be empty; together
                // these show the rows were removed after the server accepted them.
                return StickerServer.received("/api/v1/callback/events").size() == 1
                        && BQMMCore.getInstance().getPendingEventCount() == 0;
            }
        });
        String sent = StickerServer.received("/api/v1/callback/events").get(0);
        // Both reported event names appear in the single uploaded body.
        assertEquals(true, sent.contains("\"openKeyboard\"") && sent.contains("\"closeKeyboard\""));
    }

    @Test
    public void bubbleViewsAndGifSendsAreKeptThroughARefusedUploadAndSentWithTheirIdsAndCounts() throws Exception {
        Context context = SdkTestSupport.resetWithServer();
        BQMMCore.init(context);
        // Starts with the key the server rejects, so the uploads triggered during setup do not
        // remove anything.
        BQMM.getInstance().setThirdPartyInitConfig(context, SdkTestSupport.PLATFORM_ID, "refused-key");
        // The text views of a sticker and a GIF bubble, bound again and again as a list scrolls.
        EmojiTextView sticker = new EmojiTextView(context);
        EmojiTextView gif = new EmojiTextView(context);
        // Two full chunks of views are rotated into count events by the next view; views left
        // by earlier tests make that sooner.
        for (int i = 0; i < 201; i++) {
            // Each round binds both views once: one to a sticker message containing cat_love, the
            // other to the web GIF gif-dance.
            sticker.setFaceMessage(new JSONArray("[[\"cat_love\",\"2\"]]"));
            gif.setWebSticker("gif-dance", "http://api.example:8081/img/gif/gif-dance.gif", 120, 160, 1);
        }
        // Adds one GIF send event for gif-wave, with a null first argument.
        BQMM.getInstance().reportGifSending(null, "gif-wave");
        SdkTestSupport.waitFor(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                String titles = "";
                // Collects the titles of the stored events; the wait ends once a sticker view, a
                // GIF view and a GIF send have all been recorded.
                for (BQMMEvent event : BQMMCore.getInstance().getEvents(100)) {
                    titles += event.getEvent_title() + " ";
                }
                return titles.contains("viewEmoji") && titles.contains("viewGIF") && titles.contains("sendGIF");
            }
        });
        // Snapshot of the count before the refused upload, for comparison after it.
        long pending = BQMMCore.getInstance().getPendingEventCount();

        // The server refuses the app's key and so the upload: everything stays.
        BQMM.getInstance().setThirdPartyInitConfig(context, SdkTestSupport.PLATFORM_ID, "refused-key");
        SdkTestSupport.waitFor(new SdkTestSupport.Condition() {
            // After the refused request first shows up, the check keeps polling ten more times, so
            // the refusal reply has been handled before the count is compared.
            private int rounds;

            @Override
            public boolean met() {
                return !StickerServer.received("/api/v1/callback/events").isEmpty() && ++rounds > 10;
            }
        });
        assertEquals(pending, BQMMCore.getInstance().getPendingEventCount());

        // With the accepted key, the same pending rows go up in a second request, and the store
        // then empties.
        BQMM.getInstance().setThirdPartyInitConfig(context, SdkTestSupport.PLATFORM_ID, SdkTestSupport.PLATFORM_KEY);
        SdkTestSupport.waitFor(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                return StickerServer.received("/api/v1/callback/events").size() == 2
                        && BQMMCore.getInstance().getPendingEventCount() == 0;
            }
        });
        // Backslashes are stripped so that quotes escaped inside nested JSON match the plain
        // patterns below.
        String sent = StickerServer.received("/api/v1/callback/events").get(1).replace("\\", "");
        assertTrue(sent.contains("\"gifId\":\"gif-wave\""));
        // The count must begin with a digit from 1 to 9, so at least one view of cat_love was
        // counted.
        assertTrue(sent.matches(".*\"emojiCode\":\"cat_love\",\"count\":[1-9].*"));
        assertTrue(sent.matches(".*\"gifId\":\"gif-dance\",\"count\":[1-9].*"));
    }
}
