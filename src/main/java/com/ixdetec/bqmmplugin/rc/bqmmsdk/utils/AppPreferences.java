/*
 * Persists the SDK's settings and caches through PreferenceUtils, each value addressed by a
 * preferences file name plus a key. The stored values cover the SDK version, per-GIF data, package
 * download states, recommended packages, keyword emoji lists, deleted and shown package ids, and
 * the access token with its app id. getInstance must first run after BQMM holds an application
 * context, because that first call copies the context into a static field. Expire-time setters
 * turn a duration into an absolute time. The matching getters default to ten seconds before now
 * when nothing is stored, so a missing value reads as already past.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.PreferenceUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppPreferences {
    private static AppPreferences sInstance;
    /**
     * Assigned only when getInstance creates the instance. The methods up to
     * setRecommendPackageAllDown read it, while the later ones fetch the context from BQMM on
     * every call.
     */
    private static Context appContext;

    /**
     * Synchronized so that concurrent first calls cannot build two instances. The context is
     * captured only here, so methods using appContext never see a context BQMM sets later.
     */
    public synchronized static AppPreferences getInstance() {
        if (sInstance == null) {
            sInstance = new AppPreferences();
            appContext = BQMM.getInstance().getApplicationContext();
            return sInstance;
        }
        return sInstance;
    }

    // bqmmsdkversion
    public int getSdkVersion() {
        return PreferenceUtils.getInt(appContext, "BQMMSDKVersion", "BQMMSDKVersion");
    }

    public void setSdkVersion(int version) {
        PreferenceUtils.put(appContext, "BQMMSDKVersion", "BQMMSDKVersion", version);
    }

    // get key order
    public String getKeyOrder() {
        return PreferenceUtils.getString(appContext, "key_order_file", "key_order");
    }

    // remove gif cache
    public void removeGifCache(String guid) {
        // Drops the whole file named by the prefix plus guid, which holds both the list from
        // saveGifList and the values from saveGifValue.
        PreferenceUtils.clear(appContext, "bqmm_gif" + guid);
    }

    // save gif list
    public void saveGifList(String guid, List<String> images) {
        PreferenceUtils.putList(appContext, "bqmm_gif" + guid, images);
    }

    // save gif value
    public void saveGifValue(String guid, String key, Object value) {
        PreferenceUtils.put(appContext, "bqmm_gif" + guid, key, value);
    }

    // get saved gif value
    public Object getGifValue(String guid, String key) {
        return PreferenceUtils.getObject(appContext, "bqmm_gif" + guid, key);
    }

    // save newEmojiTimestamp
    public void saveNewEmojiTimestamp(String timestamp) {
        PreferenceUtils.put(appContext, "newEmojiPrompt", "newEmojiCountTimestamp", timestamp);
    }

    // get newEmojiTimestamp
    public String getNewEmojiTimestamp() {
        return PreferenceUtils.get(appContext, "newEmojiPrompt", "newEmojiCountTimestamp", "");
    }

    // clear the package down state
    public void clearPackageDownState() {
        PreferenceUtils.clear(appContext, "package_downstate");
    }

    // save & get the package down state
    public String getPackageDownState(String packageGuid) {
        return PreferenceUtils.getString(appContext, "package_downstate", packageGuid);
    }

    public void savePackageDownState(String packageGuid, String state) {
        PreferenceUtils.put(appContext, "package_downstate", packageGuid, state);
    }

    //save recommend package id
    public void saveRecommendPackage(String packageId) {
        // The id is both key and value, so each recommended id gets its own entry, and saving the
        // same id twice still leaves one entry.
        PreferenceUtils.put(appContext, "recommend_package", packageId, packageId);
    }

    public void setRecommendPackageAllDown(boolean isAllDown) {
        PreferenceUtils.put(appContext, "recommend_package", "recommend_package_isalldown", isAllDown);
    }

    public void saveRecommendPackages(List<EmojiPackage> recommendations) {
        PreferenceUtils.put(BQMM.getInstance().getApplicationContext(),
                "recommend_and_preload_category_file",
                "recommend_packages",
                recommendations);
    }

    public List<EmojiPackage> getRecommendPackages() {
        // Unchecked cast of whatever saveRecommendPackages stored under this key; element types
        // are not verified.
        return (List) PreferenceUtils.getObject(BQMM.getInstance().getApplicationContext(),
                "recommend_and_preload_category_file",
                "recommend_packages");
    }

    public void saveRecommendExpireTime(Long exprireTime) {
        if (exprireTime != null) {
            long ttl;
            // Durations under seven days (604,800,000 ms, which fits in an int) are used as given;
            // longer ones are replaced by one day. Example: 3,600,000 stores now plus one hour,
            // while thirty days stores now plus 86,400,000 ms.
            if (exprireTime < 3600 * 24 * 7 * 1000) {
                ttl = exprireTime;
            } else {
                ttl = 3600 * 24 * 1000;
            }
            PreferenceUtils.put(BQMM.getInstance().getApplicationContext(),
                    "recommend_and_preload_category_file",
                    "recommend_and_preload_category_expiretime",
                    System.currentTimeMillis() + ttl);
        }
    }

    public Long getRecommendExpireTime() {
        return PreferenceUtils.get(BQMM.getInstance().getApplicationContext(),
                "recommend_and_preload_category_file",
                "recommend_and_preload_category_expiretime",
                System.currentTimeMillis() - 10 * 1000);
    }

    public void saveEmojiKeywordExpireTime(Long exprireTime) {
        if (exprireTime != null) {
            long ttl;
            // Same clamp as saveRecommendExpireTime: a duration under seven days is kept, anything
            // else becomes one day, and the result is added to the current time.
            if (exprireTime < 3600 * 24 * 7 * 1000) {
                ttl = exprireTime;
            } else {
                ttl = 3600 * 24 * 1000;
            }
            PreferenceUtils.put(BQMM.getInstance().getApplicationContext(),
                    "emoji_keyword_file",
                    "emoji_keyword_expiretime",
                    System.currentTimeMillis() + ttl);
        }
    }

    public Long getEmojiKeywordExpireTime() {
        return PreferenceUtils.get(BQMM.getInstance().getApplicationContext(),
                "emoji_keyword_file",
                "emoji_keyword_expiretime",
                System.currentTimeMillis() - 10 * 1000);
    }

    public String getLastLoadTime() {
        // Kept in the keyword file, so clearKeywordEmojis erases it together with the keyword
        // lists.
        return PreferenceUtils.getString(BQMM.getInstance().getApplicationContext(),
                "emoji_keyword_file",
                "bqmm_last_load_time");
    }

    public void saveLastLoadTime(String lastLoadTime) {
        PreferenceUtils.put(BQMM.getInstance().getApplicationContext(),
                "emoji_keyword_file",
                "bqmm_last_load_time",
                lastLoadTime);
    }

    /**
     * Expects an object keyed by keyword whose values are arrays of arrays, each inner array read
     * by position. A top-level string that is not a JSON object throws to the caller.
     */
    public void saveEmojiKeywordsFromJson(String json, String imageBaseUrl) throws JSONException {
        JSONObject jsonObject = new JSONObject(json);
        Iterator<String> iterator = jsonObject.keys();
        String key;
        while (iterator.hasNext()) {
            key = iterator.next();
            List<Emoji> emojis = new ArrayList<>();
            try {
                JSONArray array = jsonObject.getJSONArray(key);
                for (int i = 0; i < array.length(); i++) {
                    JSONArray items = array.getJSONArray(i);
                    Emoji emoji = new Emoji();
                    // Position alone picks the setter: guid, package id, emoji code, then image
                    // file name. Entries past index 3 are ignored and shorter arrays leave fields
                    // unset. Index 1 must come before index 3 because the URL embeds the package
                    // id, e.g. base + "p1" + "/mainicon/" + "a.png".
                    for (int j = 0; j < items.length(); j++) {
                        switch (j) {
                            case 0:
                                emoji.setGuid(items.getString(j));
                                break;
                            case 1:
                                emoji.setPackageId(items.getString(j));
                                break;
                            case 2:
                                emoji.setEmoCode(items.getString(j));
                                break;
                            case 3:
                                emoji.setMainImage(imageBaseUrl + emoji.getPackageId() + "/mainicon/" + items.getString(j));
                                break;
                        }
                    }
                    // When BQMMCore already knows the guid, its first match is stored instead of
                    // the parsed emoji. Otherwise the parsed one is marked as a non-emoji default
                    // entry whose text is the trimmed keyword.
                    List<Emoji> foundEmoji = BQMMCore.getInstance().getEmojisByGuid(emoji.getGuid());
                    if (foundEmoji != null && foundEmoji.size() > 0) {
                        emojis.add(foundEmoji.get(0));
                    } else {
                        emoji.setEmoText(key.trim());
                        emoji.setIsEmoji(false);
                        emoji.setIsDefaultEmoji("1");
                        emojis.add(emoji);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            saveEmojiKeywords(key, emojis);
        }
    }

    public void saveEmojiKeywords(String key, List<Emoji> emojis) {
        // Lowercased here and in getEmojiKeywords, so lookups ignore case. The key is not trimmed,
        // unlike the emoji text set from it.
        PreferenceUtils.put(BQMM.getInstance().getApplicationContext(),
                "emoji_keyword_file",
                key.toLowerCase(),
                emojis);
    }

    public List<Emoji> getEmojiKeywords(String key) {
        return (List) PreferenceUtils.getObject(BQMM.getInstance().getApplicationContext(),
                "emoji_keyword_file",
                key.toLowerCase());
    }

    public void clearKeywordEmojis() {
        PreferenceUtils.clear(BQMM.getInstance().getApplicationContext(), "emoji_keyword_file");

    }

    public void addDeletedPackage(String packageId) {
        List<String> deletedPackage;
        // The stored list is read twice, and the second read is the one appended to. There is no
        // duplicate check, so deleting an id twice stores it twice.
        if (getDeletedPackageIds() != null) {
            deletedPackage = getDeletedPackageIds();
        } else {
            deletedPackage = new ArrayList<>();
        }
        deletedPackage.add(packageId);
        PreferenceUtils.put(BQMM.getInstance().getApplicationContext(),
                "deleted_emoji_package",
                "deleted_emoji_package_ids",
                deletedPackage);
    }

    public List<String> getDeletedPackageIds() {
        return (List) PreferenceUtils.getObject(BQMM.getInstance().getApplicationContext(),
                "deleted_emoji_package",
                "deleted_emoji_package_ids");
    }

    public List<String> getShowingPackageIds() {
        return (List) PreferenceUtils.getObject(BQMM.getInstance().getApplicationContext(),
                "showing_emoji_package",
                "showing_emoji_package_ids");
    }

    public void saveShowingPackageIds(List<String> showingPackageIds) {
        PreferenceUtils.put(BQMM.getInstance().getApplicationContext(),
                "showing_emoji_package",
                "showing_emoji_package_ids",
                showingPackageIds);
    }

    public void saveAppId(String appId) {
        PreferenceUtils.put(BQMM.getInstance().getApplicationContext(),
                "accessToken",
                "appId",
                appId);
    }

    public String getAppId() {
        return PreferenceUtils.get(BQMM.getInstance().getApplicationContext(),
                "accessToken",
                "appId",
                "");
    }

    public void saveToken(String token) {
        PreferenceUtils.put(BQMM.getInstance().getApplicationContext(),
                "accessToken",
                "token",
                token);
    }

    public String getToken() {
        return PreferenceUtils.getString(BQMM.getInstance().getApplicationContext(),
                "accessToken",
                "token");
    }

    public void saveTokenExpireTime(long exprireTime) {
        PreferenceUtils.put(BQMM.getInstance().getApplicationContext(),
                "accessToken",
                "expiretime",
                exprireTime);
    }

    public Long getTokenExpireTime() {
        return PreferenceUtils.get(BQMM.getInstance().getApplicationContext(),
                "accessToken",
                "expiretime",
                System.currentTimeMillis() - 10 * 1000);

    }

    public Boolean clearTokenIfAppIdChanged(String appId) {
        Boolean isAppIdChanged = false;
        // True only when a non-empty app id is already stored and the new one differs; a first
        // save or an unchanged id gives false. In the true case appId must be non-null, since
        // equals is called on it.
        if (!TextUtils.isEmpty(getAppId()) && !appId.equals(getAppId())) {
            // Zero is under the seven-day bound, so the recommendation expire time becomes the
            // current time, i.e. already reached. The stored token is left as it is.
            saveRecommendExpireTime(Long.valueOf(0));
            isAppIdChanged = true;
        }
        return isAppIdChanged;
    }
}
