package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.ixdetec.bqmmplugin.rc.baseframe.db.EntityDb;
import com.ixdetec.bqmmplugin.rc.baseframe.db.utils.DbUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.PromotionLink;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.migration.TableMigrator;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's persistent store: packages, emojis, GIF bookkeeping, promotion links and the pending
 * analytics events, in one SQLite database. Safe to use from any thread once init has run: every
 * operation holds the store's lock.
 */
public class BQMMCore {
    private static final String DB_NAME = "bqmm_sdk.db";
    /**
     * A GIF not shown for this long has its cached files cleared at the next start.
     */
    private static final long GIF_KEEP_TIME = 7L * 24 * 3600 * 1000;

    private static BQMMCore instance;

    private final EntityDb db;

    private BQMMCore(Context context) {
        db = new EntityDb(context, DB_NAME, BQMMConstant.DB_VERSION,
                new Class<?>[]{Emoji.class, EmojiPackage.class, WebGifInfo.class, PromotionLink.class, BQMMEvent.class},
                new EntityDb.UpgradeListener() {
                    @Override
                    public void onUpgrade(SQLiteDatabase database, Class<?> type, String[] columns) {
                        TableMigrator.addColumns(database, type, columns);
                    }
                });
    }

    /**
     * Opens the store once; later calls keep the open one.
     */
    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new BQMMCore(context.getApplicationContext());
        }
    }

    public static synchronized BQMMCore getInstance() {
        if (instance == null) {
            throw new IllegalStateException("BQMMCore.init has not run");
        }
        return instance;
    }

    // ---------------------------------------------------------------- emojis

    /**
     * Inserts the emoji, or updates the stored one with the same guid.
     */
    public synchronized void saveEmoji(Emoji emoji) {
        if (emoji.getGuid() == null || db.update(emoji, "guid = ?", emoji.getGuid()) == 0) {
            db.insert(emoji);
        }
    }

    public synchronized void saveEmojis(final List<Emoji> emojis) {
        db.inTransaction(new Runnable() {
            @Override
            public void run() {
                for (Emoji emoji : emojis) {
                    saveEmoji(emoji);
                }
            }
        });
    }

    public synchronized void deleteEmoji(Emoji emoji) {
        db.delete(Emoji.class, "guid IS ?", emoji.getGuid());
    }

    /**
     * In the order they were saved. Never null.
     */
    public synchronized List<Emoji> getPackageEmojis(String packageGuid) {
        if (packageGuid == null) {
            return new ArrayList<>();
        }
        return db.query(Emoji.class, "packageId = ?", null, -1, packageGuid);
    }

    public synchronized List<Emoji> getEmojisByGuid(String guid) {
        if (guid == null) {
            return new ArrayList<>();
        }
        return db.query(Emoji.class, "guid = ?", null, -1, guid);
    }

    /**
     * The stored emojis whose code is in the list.
     */
    public synchronized List<Emoji> findEmojisByCodes(List<String> codes) {
        List<String> args = new ArrayList<>();
        StringBuilder marks = new StringBuilder();
        if (codes != null) {
            for (String code : codes) {
                if (code != null) {
                    marks.append(args.isEmpty() ? "?" : ", ?");
                    args.add(code);
                }
            }
        }
        if (args.isEmpty()) {
            return new ArrayList<>();
        }
        return db.query(Emoji.class, "emoCode IN (" + marks + ")", null, -1, args.toArray());
    }

    /**
     * Emojis whose text is the typed text, ignoring ASCII case; the list supports removal.
     */
    public synchronized List<Emoji> findEmojisByText(String text) {
        if (text == null) {
            return new ArrayList<>();
        }
        return db.query(Emoji.class, "emoText = ? COLLATE NOCASE", null, -1, text.trim());
    }

    /**
     * All stored emojis.
     */
    public synchronized List<Emoji> getEmojiList() {
        return db.query(Emoji.class, null, null, -1);
    }

    // ---------------------------------------------------------------- packages

    /**
     * Inserts the package, or updates the stored one with the same guid. Its emojis are saved
     * apart (saveEmoji).
     */
    public synchronized void saveEmojiPackage(EmojiPackage emojiPackage) {
        if (emojiPackage.getGuid() == null
                || db.update(emojiPackage, "guid = ?", emojiPackage.getGuid()) == 0) {
            db.insert(emojiPackage);
        }
    }

    /**
     * Deletes the package and every emoji stored for it.
     */
    public synchronized void deletePackage(final EmojiPackage emojiPackage) {
        db.inTransaction(new Runnable() {
            @Override
            public void run() {
                db.delete(Emoji.class, "packageId IS ?", emojiPackage.getGuid());
                db.delete(EmojiPackage.class, "guid IS ?", emojiPackage.getGuid());
            }
        });
    }

    /**
     * All stored (downloaded) packages in the order they were first saved; never null.
     */
    public synchronized List<EmojiPackage> getEmojiPackages() {
        return db.query(EmojiPackage.class, null, null, -1);
    }

    // ---------------------------------------------------------------- gifs

    /**
     * Records that the GIF was shown now: the record of the same GIF and package gets the new
     * visit time (and frame count), or a new record is added.
     */
    public synchronized void addWebGifInfo(WebGifInfo info) {
        info.setLastVisitTime(System.currentTimeMillis());
        if (db.update(info, "gifGuid IS ? AND packageGuid IS ?", info.getGifGuid(), info.getPackageGuid()) == 0) {
            db.insert(info);
        }
    }

    public synchronized List<WebGifInfo> getAllGifs() {
        return db.query(WebGifInfo.class, null, null, -1);
    }

    /**
     * The GIFs not shown for GIF_KEEP_TIME, whose files are to be cleared. Their records are
     * dropped, so each is handed out once. Never null.
     */
    public synchronized List<WebGifInfo> getGifsToClear() {
        long before = System.currentTimeMillis() - GIF_KEEP_TIME;
        List<WebGifInfo> gifs = db.query(WebGifInfo.class,
                "lastVisitTime IS NULL OR lastVisitTime < ?", null, -1, before);
        db.delete(WebGifInfo.class, "lastVisitTime IS NULL OR lastVisitTime < ?", before);
        return gifs;
    }

    // ---------------------------------------------------------------- promotion links

    public synchronized List<PromotionLink> queryLinks(int type, String keyword) {
        if (keyword == null) {
            return new ArrayList<>();
        }
        return db.query(PromotionLink.class, "type = ? AND key = ?", null, -1, type, keyword);
    }

    /**
     * Replaces the stored link of the same type and key.
     */
    public synchronized void saveLink(PromotionLink link) {
        if (db.update(link, "type = ? AND key IS ?", link.getType(), link.getKey()) == 0) {
            db.insert(link);
        }
    }

    /**
     * Deletes the links whose end time has passed.
     */
    public synchronized void clearExpiredLinks() {
        db.delete(PromotionLink.class, "endTime < ?", System.currentTimeMillis());
    }

    public synchronized long getLinkCount() {
        return db.count(PromotionLink.class, null);
    }

    // ---------------------------------------------------------------- events

    public synchronized void addEvent(BQMMEvent event) {
        db.insert(event);
    }

    public synchronized long getPendingEventCount() {
        return db.count(BQMMEvent.class, null);
    }

    /**
     * The oldest events, at most limit.
     */
    public synchronized List<BQMMEvent> getEvents(int limit) {
        return db.query(BQMMEvent.class, null, null, limit);
    }

    /**
     * Removes one stored event equal to each given one (same title, type, time and parameters).
     */
    public synchronized void removeEvents(final List<BQMMEvent> events) {
        db.inTransaction(new Runnable() {
            @Override
            public void run() {
                for (BQMMEvent event : events) {
                    db.delete(BQMMEvent.class, "rowid IN (SELECT rowid FROM " + DbUtils.getTableName(BQMMEvent.class)
                                    + " WHERE event_title IS ? AND event_type IS ? AND timestamp IS ? AND event_param IS ? LIMIT 1)",
                            event.getEvent_title(), event.getEvent_type(), event.getTimestamp(), event.getEvent_param());
                }
            }
        });
    }
}
