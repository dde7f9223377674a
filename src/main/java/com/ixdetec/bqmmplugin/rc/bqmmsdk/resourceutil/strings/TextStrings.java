package com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.strings;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.StringResources;

/**
 * Texts of the recommend tab and the failed-load view, in the language configured when this
 * class is first used.
 */
public class TextStrings {
    private static final StringResources texts = StringResources.forCurrentLanguage();

    public static final String downloadText = texts.download;
    public static final String downloadingText = texts.downloading;
    public static final String networkErrorText = texts.checkNetwork;
    public static final String downloadCompleteText = texts.downloadComplete;
    public static final String downloadedText = texts.downloaded;
    public static final String NETWORK_ERROR_HINT = texts.checkNetwork;
    public static final String RELOAD_TEXT = texts.reload;
}
