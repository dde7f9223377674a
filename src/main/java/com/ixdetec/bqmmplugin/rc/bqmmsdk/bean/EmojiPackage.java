/*
 * Carries one emoji package between the keyboard, the download code and the store pages. It holds
 * the identity, cover and icon images, string-coded flags, download progress and, in memory only,
 * the package's emojis. Because the flags are strings, they are compared by value, and a null flag
 * matches none of the codes. The description and author texts are transient, so they are lost when
 * the object goes through Java serialization.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * An emoji package. String flags: isDefaultPackage "0" = the default package, "1" = not;
 * tab_type "0" recommend, "1" preload, "2" general, "3" default; downstate "0" not downloaded,
 * "1" downloaded, "2" downloading. downloadpro is a 0..1 fraction, or -1.
 */
public class EmojiPackage implements Serializable {
    /**
     * Fixed, like Emoji's value, so serialized packages keep loading after compatible field
     * changes.
     */
    private static final long serialVersionUID = 1L;

    private String guid;
    private String name;
    private String cover;
    private String chatIcon;
    /**
     * Only a setter exists here. EmojiFilePaths.getFilePath with kind 0 gives a path of this kind:
     * files/mmemoji_cache/<package guid>/title_keyboard_icon.png.
     */
    private String pathofchatIcon;
    private String recommend_pic;
    private String isDefaultPackage;
    /**
     * KeyboardPagerAdapter builds an EmojiFragment for "0", a PreloadFragment for "1", and a
     * FaceFragment for any other value, null included.
     */
    private String tab_type;
    private String downstate;
    /**
     * As a primitive float, this starts at 0 in a new package, not at the -1 marker.
     */
    private float downloadpro;
    private boolean ishaddown;
    private boolean is_emoji;
    /**
     * Held in memory only; the store keeps the emojis as their own records.
     */
    private List<Emoji> emojis;
    /**
     * As the server gives them; held in memory only, for the store pages.
     */
    private transient String description;
    /**
     * If TableInfo describes this class, it leaves out these transient fields and the List-typed
     * emojis field. The List type has no column type, so none of these become table columns.
     */
    private transient String authorName;
    private transient String authorAvatar;

    public EmojiPackage() {
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getChatIcon() {
        return chatIcon;
    }

    public void setChatIcon(String chatIcon) {
        this.chatIcon = chatIcon;
    }

    public void setPathofchatIcon(String pathofchatIcon) {
        this.pathofchatIcon = pathofchatIcon;
    }

    public String getRecommend_pic() {
        return recommend_pic;
    }

    public void setRecommend_pic(String recommend_pic) {
        this.recommend_pic = recommend_pic;
    }

    public String getIsDefaultPackage() {
        return isDefaultPackage;
    }

    public void setIsDefaultPackage(String isDefaultPackage) {
        this.isDefaultPackage = isDefaultPackage;
    }

    public String getTab_type() {
        return tab_type;
    }

    public void setTab_type(String tab_type) {
        this.tab_type = tab_type;
    }

    public String getDownstate() {
        return downstate;
    }

    public void setDownstate(String downstate) {
        this.downstate = downstate;
    }

    public float getDownloadpro() {
        return downloadpro;
    }

    public void setDownloadpro(float downloadpro) {
        this.downloadpro = downloadpro;
    }

    public void setIshaddown(boolean ishaddown) {
        this.ishaddown = ishaddown;
    }

    public boolean is_emoji() {
        return is_emoji;
    }

    public void setIs_emoji(boolean is_emoji) {
        this.is_emoji = is_emoji;
    }

    public List<Emoji> getEmojis() {
        return emojis;
    }

    public void setEmojis(List<Emoji> emojis) {
        this.emojis = emojis;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public void setAuthorAvatar(String authorAvatar) {
        this.authorAvatar = authorAvatar;
    }
}
