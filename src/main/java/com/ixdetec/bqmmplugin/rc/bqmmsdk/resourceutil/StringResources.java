/*
 * Holds the SDK's display texts as public fields that a language subclass fills.
 * forCurrentLanguage reads LanguageConfig on every call and returns a new set, so callers see the
 * language that is configured at that moment.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.LanguageConfig;

/**
 * The texts shown by the SDK screens. ChineseResources and EnglishResources fill every field.
 */
public abstract class StringResources {
    public String pageLoadFailed;
    public String reload;
    public String clickToRefresh;
    public String getPackInfoFailed;
    public String keyboardInitFailed;
    public String noData;
    public String loading;
    public String checkNetwork;
    public String download;
    public String downloading;
    public String zeroPercent;
    public String downloadComplete;
    public String downloaded;
    public String downloadedStickers;
    public String favoredStickers;
    public String downloadedPackList;
    public String remove;
    public String longPressPreview;
    public String copyright;
    public String serviceTerms;
    public String stickerStore;
    public String myStickers;
    public String stickerCloud;
    public String sort;
    public String done;
    public String dragToSort;
    public String deleting;
    public String notDownloaded;
    public String notEnoughStorage;

    /**
     * The English set when the configured language is English, the Chinese set otherwise.
     */
    public static StringResources forCurrentLanguage() {
        // The constant comes first, so a null setting does not throw. Any value other than exactly
        // "English", including "english" or null, gets the Chinese set.
        if ("English".equals(LanguageConfig.getCurrentLanguage())) {
            return new EnglishResources();
        }
        return new ChineseResources();
    }
}
