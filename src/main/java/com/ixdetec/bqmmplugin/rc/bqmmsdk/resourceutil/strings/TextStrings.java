package com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.strings;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.StringResources;

/**
 * Texts of the recommend tab and the failed-load view, in the language configured when this
 * class is first used or last loaded (BQMM.setLanguage loads it).
 */
public class TextStrings {
    public static String downloadText;
    public static String downloadingText;
    public static String networkErrorText;
    public static String downloadCompleteText;
    public static String downloadedText;
    public static String NETWORK_ERROR_HINT;
    public static String RELOAD_TEXT;

    static {
        load();
    }

    public static void load() {
        StringResources texts = StringResources.forCurrentLanguage();
        downloadText = texts.download;
        downloadingText = texts.downloading;
        networkErrorText = texts.checkNetwork;
        downloadCompleteText = texts.downloadComplete;
        downloadedText = texts.downloaded;
        NETWORK_ERROR_HINT = texts.checkNetwork;
        RELOAD_TEXT = texts.reload;
    }
}
