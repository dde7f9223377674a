package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;

/**
 * The preset packages appended to "my packages" (one per language): the package the server's
 * "default" category gives, which BQMMKeyboard downloads when its default page is reloaded.
 */
public class DefaultPackages {

    public static EmojiPackage getDefaultPackage() {
        return create("pkg-cats");
    }

    public static EmojiPackage getEnglishDefaultPackage() {
        return create("pkg-cats");
    }

    private static EmojiPackage create(String guid) {
        EmojiPackage emojiPackage = new EmojiPackage();
        emojiPackage.setGuid(guid);
        emojiPackage.setIsDefaultPackage("0");
        emojiPackage.setTab_type("3");
        return emojiPackage;
    }
}
