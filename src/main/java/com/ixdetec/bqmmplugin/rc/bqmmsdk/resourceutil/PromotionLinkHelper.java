/*
 * Resolves a promotion link for a keyword, cache first. Each fetch method looks in the store held
 * by BQMMCore for an unexpired record of its own type (1 for the recommend path, 2 for the preset
 * path). A hit ends the call, whether or not it is shown. On a miss it calls its network API. A
 * usable result is saved with its end capped one day ahead and then reported. A failure, an empty
 * answer or an expired answer instead saves a one-day placeholder, so the next call for that
 * keyword stops at the cache. Loading the class starts a background thread that clears expired
 * stored links.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.PromotionLink;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.http.PromotionApi;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticon.PromotionLinkApi;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;

import java.util.List;

public class PromotionLinkHelper {
    static {
        // Runs once, when the class is first initialized. The two counts are separate calls, so
        // writes made by other threads in between can also change them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BQMMCore bqmm = BQMMCore.getInstance();

                Log.d("EmojiLinks", "Found " + bqmm
                        .getLinkCount() + " records before cleaning.");
                BQMMCore.getInstance().clearExpiredLinks();
                Log.d("EmojiLinks", "Found " + bqmm
                        .getLinkCount() + " records after cleaning.");
            }
        }).start();
    }

    public static void fetchRecommendLink(@NonNull final String keyword,
                                          @NonNull final LinkCallback callback) {
        // A cache hit returns before any request, even when the record has not yet begun and
        // nothing is shown.
        if (showCachedLink(keyword, 1, callback)) {
            return;
        }

        PromotionLinkApi.INSTANCE.fetchPromotionLinks(keyword,
                new ResultCallback<PromotionLink>() {
                    @Override
                    public void onSuccess(ApiResult<PromotionLink> result) {
                        List<PromotionLink> list = result.getList();
                        // Only the first returned link is considered.
                        if (list == null || list.size() == 0 || !handleLink
                                (list.get(0), callback)) {
                            // Covers a null list, an empty list and a link that handleLink
                            // rejects.
                            saveFallbackLink(1, keyword);
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        saveFallbackLink(1, keyword);
                    }
                });
    }

    public static void fetchPresetLink(@NonNull final String keyword,
                                @NonNull final LinkCallback callback) {
        if (showCachedLink(keyword, 2, callback)) {
            return;
        }

        PromotionApi.INSTANCE.fetchPromotion(keyword, new PromotionApi.PromotionCallback() {
            @Override
            public void onPromotion(PromotionLink link) {
                if (!handleLink(link, callback)) {
                    saveFallbackLink(2, keyword);
                }
            }

            @Override
            public void onError(String message) {
                saveFallbackLink(2, keyword);
            }
        });
    }

    /**
     * Show the cached link if needed. Return true when the event finished specifically. Otherwise
     * should go request api for a new link.
     *
     * @param type The link's type.
     * @param keyword The keyword to query.
     * @return Return true if handle event done. Otherwise go fetch data from network.
     */
    private static boolean showCachedLink(@NonNull String keyword, int type, @NonNull LinkCallback
            callback) {
        // Only the first stored record for this type and keyword is examined.
        List<PromotionLink> list = BQMMCore.getInstance().queryLinks(type, keyword);
        if (list == null || list.size() == 0) {
            return false;
        }
        long currentTime = System.currentTimeMillis();
        PromotionLink record = list.get(0);
        if (record == null || currentTime >= record.getEndTime()) {
            return false;
        }

        // Example: with begin 100 and end 200, a time of 150 calls back and returns true. A time
        // of 50 returns true silently. A time of 200 returns false, so the caller fetches.
        if (currentTime > record.getBeginTime() && !TextUtils.isEmpty(record.getLink())) {
            callback.onLink(record, record.getIcon());
        }

        return true;
    }

    private static boolean handleLink(@Nullable PromotionLink link,
                                      @NonNull LinkCallback callback) {
        if (link == null) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long endTime = link.getEndTime();
        // A link whose end time has already passed is not saved. The false result makes the caller
        // save a fallback instead.
        if (currentTime > endTime) {
            return false;
        }

        final long oneDayInMs = 24 * 60 * 60 * 1000;
        // Example: at time 0, an end three days ahead is cut to 86,400,000. This changes the
        // passed link object itself before it is stored.
        if (endTime - currentTime > oneDayInMs) {
            endTime = currentTime + oneDayInMs;
            link.setEndTime(endTime);
        }
        // Saved even when it has not begun or has no link text, so later calls are answered from
        // the cache until the end time.
        BQMMCore.getInstance().saveLink(link);

        if (!TextUtils.isEmpty(link.getLink())
                && currentTime > link.getBeginTime()) {
            callback.onLink(link, link.getIcon());
        }

        return true;
    }

    /**
     * Save a link that match the rules when no promotion returned from the SDK server.
     * The link expires one day from now.
     *
     * @param type 1 or 2
     * @param keyword The code to query
     */
    private static void saveFallbackLink(int type, String keyword){
        PromotionLink fallbackLink = new PromotionLink(type);
        fallbackLink.setKey(keyword);
        // A begin time of 0 means any current time is already past it, so showCachedLink calls
        // back whenever the link text is non-empty.
        fallbackLink.setBeginTime(0L);

        final long oneDayInMs = 24 * 60 * 60 * 1000;
        // One day is 86,400,000 ms, so the placeholder blocks new requests for this keyword and
        // type for that long.
        long endTime = System.currentTimeMillis() + oneDayInMs;
        fallbackLink.setEndTime(endTime);

        BQMMCore.getInstance().saveLink(fallbackLink);
    }

    /**
     * Receives a usable link along with its icon URL, which is passed as a separate argument.
     */
    public interface LinkCallback {
        void onLink(PromotionLink link, String iconUrl);
    }
}
