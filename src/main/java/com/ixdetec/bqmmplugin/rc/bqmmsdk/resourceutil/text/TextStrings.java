/*
 * Copies selected texts from the current StringResources into static fields that the views read
 * directly. The static block fills them on first use. Calling load again after a language change
 * replaces the fields, but any view that already read a field keeps the string it got.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.text;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.StringResources;

/**
 * Texts of the keyboard recommend page and the store views, in the language configured when this
 * class is first used or last loaded (BQMM.setLanguage loads it).
 */
public class TextStrings {
    public static String download;
    public static String downloading;
    public static String networkUnavailable;
    public static String finishing;
    public static String downloaded;
    public static String emojiSectionTitle;
    public static String packageNotice;
    public static String packageTip;
    public static String failedGetPackage;
    public static String selectionTitle;
    public static String storeTitle;
    public static String myStickers;
    public static String done;
    public static String remove;

    static {
        load();
    }

    public static void load() {
        // A new resource set is built on every load, so the fields follow the language configured
        // at the time of the call.
        StringResources texts = StringResources.forCurrentLanguage();
        download = texts.download;
        downloading = texts.downloading;
        networkUnavailable = texts.checkNetwork;
        finishing = texts.downloadComplete;
        downloaded = texts.downloaded;
        emojiSectionTitle = texts.longPressPreview;
        packageNotice = texts.copyright;
        packageTip = texts.serviceTerms;
        failedGetPackage = texts.getPackInfoFailed;
        selectionTitle = texts.downloadedStickers;
        storeTitle = texts.stickerStore;
        myStickers = texts.myStickers;
        done = texts.done;
        remove = texts.remove;
    }
}
