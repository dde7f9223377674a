package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;

/**
 * The preset packages appended to "my packages" (one per language).
 */
public class DefaultPackages {

    public static EmojiPackage getDefaultPackage() {
        return create("default_emoji_package");
    }

    public static EmojiPackage getEnglishDefaultPackage() {
        return create("default_english_emoji_package");
    }

    private static EmojiPackage create(String guid) {
        EmojiPackage emojiPackage = new EmojiPackage();
        emojiPackage.setGuid(guid);
        emojiPackage.setIsDefaultPackage("0");
        emojiPackage.setTab_type("3");
        return emojiPackage;
    }
}
