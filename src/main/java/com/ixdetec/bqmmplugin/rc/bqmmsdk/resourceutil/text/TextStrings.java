package com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.text;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.StringResources;

/**
 * Texts of the keyboard recommend page and the store views, in the language configured when this
 * class is first used.
 */
public class TextStrings {
    private static final StringResources texts = StringResources.forCurrentLanguage();

    public static final String download = texts.download;
    public static final String downloading = texts.downloading;
    public static final String networkUnavailable = texts.checkNetwork;
    public static final String finishing = texts.downloadComplete;
    public static final String downloaded = texts.downloaded;
    public static final String emojiSectionTitle = texts.longPressPreview;
    public static final String packageNotice = texts.copyright;
    public static final String packageTip = texts.serviceTerms;
    public static final String failedGetPackage = texts.getPackInfoFailed;
    public static final String selectionTitle = texts.downloadedStickers;
    public static final String storeTitle = texts.stickerStore;
    public static final String myStickers = texts.myStickers;
    public static final String done = texts.done;
}
