package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.PromotionLink;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEvent;

import java.util.List;

/**
 * The SDK's persistent store: packages, emojis, GIF bookkeeping, promotion links and the pending
 * analytics events. Safe to use from any thread once init has run.
 */
public class BQMMCore {
    private static BQMMCore instance;

    public static synchronized void init(Context context) {
        throw new UnsupportedOperationException("not written yet");
    }

    public static synchronized BQMMCore getInstance() {
        throw new UnsupportedOperationException("not written yet");
    }

    // ---------------------------------------------------------------- emojis

    /**
     * Inserts the emoji, or updates the stored one with the same guid.
     */
    public void saveEmoji(Emoji emoji) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void saveEmojis(List<Emoji> emojis) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deleteEmoji(Emoji emoji) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * Never null.
     */
    public List<Emoji> getPackageEmojis(String packageGuid) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List<Emoji> getEmojisByGuid(String guid) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List<Emoji> findEmojisByCodes(List<String> codes) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * Emojis whose text matches the typed text; the list supports removal.
     */
    public List<Emoji> findEmojisByText(String text) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * All stored emojis.
     */
    public List<Emoji> getEmojiList() {
        throw new UnsupportedOperationException("not written yet");
    }

    // ---------------------------------------------------------------- packages

    /**
     * Inserts the package, or updates the stored one with the same guid.
     */
    public void saveEmojiPackage(EmojiPackage emojiPackage) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void deletePackage(EmojiPackage emojiPackage) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * All stored (downloaded) packages; never null.
     */
    public List<EmojiPackage> getEmojiPackages() {
        throw new UnsupportedOperationException("not written yet");
    }

    // ---------------------------------------------------------------- gifs

    public void addWebGifInfo(WebGifInfo info) {
        throw new UnsupportedOperationException("not written yet");
    }

    public List<WebGifInfo> getAllGifs() {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * Never null.
     */
    public List<WebGifInfo> getGifsToClear() {
        throw new UnsupportedOperationException("not written yet");
    }

    // ---------------------------------------------------------------- promotion links

    public List<PromotionLink> queryLinks(int type, String keyword) {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * Replaces the stored link of the same type and key.
     */
    public void saveLink(PromotionLink link) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void clearExpiredLinks() {
        throw new UnsupportedOperationException("not written yet");
    }

    public long getLinkCount() {
        throw new UnsupportedOperationException("not written yet");
    }

    // ---------------------------------------------------------------- events

    public void addEvent(BQMMEvent event) {
        throw new UnsupportedOperationException("not written yet");
    }

    public long getPendingEventCount() {
        throw new UnsupportedOperationException("not written yet");
    }

    /**
     * The oldest events, at most limit.
     */
    public List<BQMMEvent> getEvents(int limit) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void removeEvents(List<BQMMEvent> events) {
        throw new UnsupportedOperationException("not written yet");
    }
}
