/*
 * Exercises BQMMCore's persistent store of packages, emojis, web GIF records, promotion links and
 * queued events. The first test writes each kind of row, then drops the singleton and rebuilds it
 * with BQMMCore.init over the same database; the data must survive, and deletes are checked
 * afterwards. The second test checks that saves replace rows with the same key, and that lookups,
 * expiry cleanup and GIF selection pick the right rows. The helpers build minimal beans and turn
 * lists into strings for compact asserts.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import static com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport.emoji;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixdetec.bqmmplugin.rc.baseframe.db.utils.DbUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.PromotionLink;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BQMMCoreTest {
    private Context context;
    private BQMMCore core;

    @Before
    public void setUp() {
        context = SdkTestSupport.reset();
        BQMM.getInstance().initConfig(context, "app-1", "secret-1");
        core = BQMMCore.getInstance();
    }

    @Test
    public void storeKeepsWhatItIsGivenAcrossANewCore() {
        core.saveEmojiPackage(pack("p1"));
        core.saveEmojiPackage(pack("p2"));
        core.saveEmojis(Arrays.asList(emoji("e1", "p1", "c1"), emoji("e2", "p1", "c2"), emoji("e3", "p2", "c3")));
        core.addWebGifInfo(gif("g1", 3));
        PromotionLink link = new PromotionLink(1);
        link.setKey("c1");
        link.setEndTime(System.currentTimeMillis() + 3600000);
        core.saveLink(link);
        for (int i = 0; i < 3; i++) {
            // The middle event has a null parameter and is still stored and returned.
            core.addEvent(event("t" + i, i == 1 ? null : "{}"));
        }

        // Clearing the static instance and calling init builds a new core, which must read
        // everything back from the database.
        ReflectionHelpers.setStaticField(BQMMCore.class, "instance", null);
        BQMMCore.init(context);
        core = BQMMCore.getInstance();
        assertEquals("[p1, p2]", packageGuids(core.getEmojiPackages()));
        assertEquals("[c1, c2]", codes(core.getPackageEmojis("p1")));
        WebGifInfo storedGif = core.getAllGifs().get(0);
        assertEquals("g1 3", storedGif.getGifGuid() + " " + storedGif.getGifFrameCount());
        assertEquals(link.getEndTime(), core.queryLinks(1, "c1").get(0).getEndTime());
        // getEvents(2) returns the first two events in insertion order, while the pending count
        // still includes all three.
        assertEquals("[t0, t1]", titles(core.getEvents(2)));
        assertEquals(3, core.getPendingEventCount());

        // Deleting p1 also removes its emojis, which leaves only c3 in the full list.
        core.deletePackage(pack("p1"));
        assertEquals("[p2]", packageGuids(core.getEmojiPackages()));
        assertEquals("[c3]", codes(core.getEmojiList()));
        // Removing the returned events leaves t2 as the only one.
        core.removeEvents(core.getEvents(2));
        assertEquals("[t2]", titles(core.getEvents(5)));
    }

    @Test
    public void savesReplaceByKeyAndLookupsMatch() {
        Emoji first = emoji("e1", "p1", "c1");
        core.saveEmoji(first);
        first.setEmoText("Happy");
        // Saving e1 again with new text replaces its row instead of adding a second one.
        core.saveEmojis(Arrays.asList(first, emoji("e2", "p1", "c2")));
        assertEquals("[c1, c2]", codes(core.getEmojiList()));
        // A search for "happy" finds the emoji saved as "Happy", and the unknown code is left out
        // of the code lookup.
        assertEquals("[c1]", codes(core.findEmojisByText("happy")));
        assertEquals("[c2]", codes(core.findEmojisByCodes(Arrays.asList("c2", "unknown"))));
        assertEquals("c1", core.getEmojisByGuid("e1").get(0).getEmoCode());

        PromotionLink expired = new PromotionLink(2);
        expired.setKey("k");
        expired.setEndTime(1);
        core.saveLink(expired);
        PromotionLink current = new PromotionLink(2);
        current.setKey("k");
        current.setEndTime(System.currentTimeMillis() + 3600000);
        // The current link has the same type and key as the expired one and replaces it. Re-keying
        // the expired link to "old" then adds a second row, so the count is 2.
        core.saveLink(current);
        expired.setKey("old");
        core.saveLink(expired);
        assertEquals(2, core.getLinkCount());
        // Only "old", ending at 1 ms, is past, so the current link remains. Links were saved with
        // type 2, so a type 1 query for "k" finds none.
        core.clearExpiredLinks();
        assertEquals(1, core.getLinkCount());
        assertEquals(0, core.queryLinks(1, "k").size());

        core.addWebGifInfo(gif("g1", 2));
        core.addWebGifInfo(gif("g2", 2));
        // Saving g1 again replaces its record, and getAllGifs later shows its frame count as 4.
        core.addWebGifInfo(gif("g1", 4));
        SQLiteDatabase db = context.openOrCreateDatabase("bqmm_sdk.db", 0, null);
        // Sets g2's last visit time to 1 directly in bqmm_sdk.db, which makes it the stalest
        // record.
        db.execSQL("UPDATE " + DbUtils.getTableName(WebGifInfo.class) + " SET lastVisitTime = 1 WHERE gifGuid = 'g2'");
        List<WebGifInfo> toClear = core.getGifsToClear();
        // The " and more" suffix fails the check unless g2 alone is chosen; a second call then
        // chooses nothing.
        assertEquals("g2", toClear.get(0).getGifGuid() + (toClear.size() == 1 ? "" : " and more"));
        assertTrue(core.getGifsToClear().isEmpty());
        assertEquals(4, core.getAllGifs().get(0).getGifFrameCount());
    }

    private static EmojiPackage pack(String guid) {
        EmojiPackage emojiPackage = new EmojiPackage();
        emojiPackage.setGuid(guid);
        return emojiPackage;
    }

    private static WebGifInfo gif(String guid, int frames) {
        WebGifInfo info = new WebGifInfo();
        info.setGifGuid(guid);
        info.setPackageGuid("websticker_main_package");
        info.setGifFrameCount(frames);
        return info;
    }

    private static BQMMEvent event(String title, String param) {
        BQMMEvent event = new BQMMEvent();
        event.setEvent_title(title);
        event.setEvent_type("count");
        event.setTimestamp("1000");
        event.setEvent_param(param);
        return event;
    }

    private static String packageGuids(List<EmojiPackage> packages) {
        List<String> guids = new ArrayList<>();
        for (EmojiPackage p : packages) {
            guids.add(p.getGuid());
        }
        return guids.toString();
    }

    private static String codes(List<Emoji> emojis) {
        List<String> codes = new ArrayList<>();
        for (Emoji e : emojis) {
            codes.add(e.getEmoCode());
        }
        return codes.toString();
    }

    private static String titles(List<BQMMEvent> events) {
        List<String> titles = new ArrayList<>();
        for (BQMMEvent e : events) {
            titles.add(e.getEvent_title());
        }
        return titles.toString();
    }
}
