/*
 * Checks two upgrades of stored data. The first test stores packages whose files sit under the
 * cache directory. initConfig then moves them under files/mmemoji_cache, rewrites the stored thumb
 * and image paths, and records SDK version 2; a later migrate call leaves a second package where
 * it was. The second test creates an older database with a WebGifInfo table that lacks columns. It
 * checks that BQMMCore.init adds those columns while keeping the old rows. setUp resets the SDK
 * singletons before each test.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.migration;

import static com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport.emoji;
import static com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixdetec.bqmmplugin.rc.baseframe.db.utils.DbUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MigrationTest {
    private Context context;

    @Before
    public void setUp() {
        context = SdkTestSupport.reset();
    }

    @Test
    public void oldCacheFolderMovesOnceAndTheVersionIsRecorded() throws Exception {
        // The core must be initialised before storeOldPackage can save rows through it.
        BQMMCore.init(context);
        storeOldPackage("p1");

        // initConfig runs the migration, which moves p1 from the cache directory into the files
        // directory.
        BQMM.getInstance().initConfig(context, "app-1", "secret-1");
        File newDir = new File(context.getFilesDir(), "mmemoji_cache/p1");
        assertTrue(new File(newDir, "IMAGE_e_p1.gif").exists() && new File(newDir, "title_keyboard_icon.png").exists());
        // The stored emoji's paths now point into the new folder.
        Emoji moved = BQMMCore.getInstance().getPackageEmojis("p1").get(0);
        assertEquals(new File(newDir, "THUMB_e_p1.png").getAbsolutePath(), moved.getPathofThumb());
        assertEquals(new File(newDir, "IMAGE_e_p1.gif").getAbsolutePath(), moved.getPathofImage());
        // Version 2 is recorded, and the later migrate call relies on it.
        assertEquals(2, AppPreferences.getInstance().getSdkVersion());

        storeOldPackage("p2");
        // Because the version is already recorded, migrating again leaves p2 in the cache folder,
        // so the new folder for p2 does not exist.
        EmojiCacheMigrator.migrate(context);
        assertFalse(new File(context.getFilesDir(), "mmemoji_cache/p2").exists());
    }

    @Test
    public void anOlderTableGainsTheNewColumnsAndKeepsItsRows() {
        String table = DbUtils.getTableName(WebGifInfo.class);
        // Opens the same database file name the SDK uses, so BQMMCore.init finds this older table.
        SQLiteDatabase old = context.openOrCreateDatabase("bqmm_sdk.db", 0, null);
        // A column whose name holds a new column's name doesn't hide it.
        old.execSQL("CREATE TABLE " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT, gifGuid TEXT, packageGuid TEXT, maxgifFrameCount INTEGER)");
        old.execSQL("INSERT INTO " + table + " (gifGuid, packageGuid) VALUES ('g1', 'p')");
        // Version 3 marks the database as older than the schema the SDK expects.
        old.setVersion(3);
        old.close();

        // Init must upgrade the table before the insert below, because the insert writes the gif
        // frame count column.
        BQMMCore.init(context);
        WebGifInfo gif = new WebGifInfo();
        gif.setGifGuid("g2");
        gif.setPackageGuid("p");
        gif.setGifFrameCount(5);
        BQMMCore.getInstance().addWebGifInfo(gif);
        List<WebGifInfo> gifs = BQMMCore.getInstance().getAllGifs();
        // The old row keeps its guid and reads a frame count of 0, since the new column is empty
        // for it. The new row keeps 5.
        assertEquals("g1 0", gifs.get(0).getGifGuid() + " " + gifs.get(0).getGifFrameCount());
        assertEquals("g2 5", gifs.get(1).getGifGuid() + " " + gifs.get(1).getGifFrameCount());
    }

    /**
     * Creates a thumb, an image and a title_keyboard_icon.png under cache/mmemoji_cache/<guid>. It
     * then saves a package flagged as default ("1") and one emoji whose paths point at those
     * files.
     */
    private void storeOldPackage(String guid) throws Exception {
        File oldDir = new File(context.getCacheDir(), "mmemoji_cache/" + guid);
        Emoji emoji = emoji("e_" + guid, guid, "c_" + guid);
        emoji.setPathofThumb(touch(new File(oldDir, "THUMB_e_" + guid + ".png")).getPath());
        emoji.setPathofImage(touch(new File(oldDir, "IMAGE_e_" + guid + ".gif")).getPath());
        touch(new File(oldDir, "title_keyboard_icon.png"));
        EmojiPackage emojiPackage = new EmojiPackage();
        emojiPackage.setGuid(guid);
        emojiPackage.setIsDefaultPackage("1");
        BQMMCore.getInstance().saveEmojiPackage(emojiPackage);
        BQMMCore.getInstance().saveEmoji(emoji);
    }
}
