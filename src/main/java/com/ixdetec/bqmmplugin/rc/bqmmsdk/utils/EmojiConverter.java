/*
 * Copies the server's package, emoticon and category models into the SDK's EmojiPackage, Emoji and
 * PackageCategoryBean beans field by field. convertPackages fills each package bean, builds its
 * emoji list through toEmojiList and gives emojis without a package id the package's guid.
 * toCategoryBean converts a category's packages through the one-argument overload, so they are
 * always marked general. Every call builds new lists. A null list input gives an empty list, and a
 * null category gives null.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.PackageCategory;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the server models into the SDK beans.
 */
public class EmojiConverter {

    /**
     * Packages shown as general tabs once installed (tab type "2"), not downloaded, not the
     * default package.
     */
    public static List<EmojiPackage> convertPackages(Context context, List<EmoticonPackage> packages) {
        // Delegates with isGeneral true, so every package gets tab type "2".
        return convertPackages(context, packages, true);
    }

    /**
     * @param isGeneral true for packages shown as general tabs (tab type "2"), false for preloaded
     *                  ones (tab type "1")
     */
    public static List<EmojiPackage> convertPackages(Context context, List<EmoticonPackage> packages,
                                                     boolean isGeneral) {
        List<EmojiPackage> result = new ArrayList<>();
        // A null list gives an empty list. Null entries are skipped, so the result can be shorter
        // than the input while keeping its order.
        if (packages == null) {
            return result;
        }
        for (EmoticonPackage p : packages) {
            if (p == null) {
                continue;
            }
            EmojiPackage ep = new EmojiPackage();
            ep.setGuid(p.getGuid());
            ep.setName(p.getName());
            ep.setCover(p.getCover());
            ep.setChatIcon(p.getChatIcon());
            ep.setRecommend_pic(p.getRecommend_pic());
            ep.setIs_emoji(p.isEmoji());
            ep.setDescription(p.getDescription());
            ep.setAuthorName(p.getAuthorName());
            ep.setAuthorAvatar(p.getAuthorAvatar());
            // These fields get the same fixed values for every package, whatever the server sent;
            // only the tab type depends on isGeneral.
            ep.setIsDefaultPackage("1");
            ep.setTab_type(isGeneral ? "2" : "1");
            ep.setDownstate("0");
            List<Emoji> emojis = toEmojiList(p.getEmoticons());
            for (Emoji emoji : emojis) {
                // An emoji keeps the package id the server gave it; only a null one takes the
                // enclosing package's guid. For example, package "p1" with an emoticon lacking
                // package_id yields an emoji whose package id is "p1".
                if (emoji.getPackageId() == null) {
                    emoji.setPackageId(p.getGuid());
                }
            }
            ep.setEmojis(emojis);
            result.add(ep);
        }
        return result;
    }

    /**
     * Never null; a null input gives an empty list.
     */
    public static List<Emoji> toEmojiList(List<Emoticon> emoticons) {
        List<Emoji> result = new ArrayList<>();
        if (emoticons == null) {
            return result;
        }
        // One Emoji is built per emoticon, in input order, copying guid, package id, code, text,
        // main image, thumbnail and the emoji flag.
        for (Emoticon e : emoticons) {
            Emoji emoji = new Emoji();
            emoji.setGuid(e.getGuid());
            emoji.setPackageId(e.getPackage_id());
            emoji.setEmoCode(e.getEmoCode());
            emoji.setEmoText(e.getEmoText());
            emoji.setMainImage(e.getMainImage());
            emoji.setThumbail(e.getThumbnail());
            emoji.setIsEmoji(e.isEmoji());
            result.add(emoji);
        }
        return result;
    }

    /**
     * The bean form of a category, its packages converted as general ones. Null for null.
     */
    public static PackageCategoryBean toCategoryBean(Context context, PackageCategory category) {
        // A null category returns null, unlike the list methods, which return an empty list for
        // null input.
        if (category == null) {
            return null;
        }
        PackageCategoryBean bean = new PackageCategoryBean();
        bean.setGuid(category.getGuid());
        bean.setCategoryName(category.getCategoryName());
        bean.setCodeField(category.getCodeField());
        bean.setActive(category.getIsActive());
        // The context is passed on unchanged, and the packages are converted as general ones with
        // tab type "2".
        bean.setEmojiPackages(convertPackages(context, category.getEmoticonPackages()));
        return bean;
    }
}
