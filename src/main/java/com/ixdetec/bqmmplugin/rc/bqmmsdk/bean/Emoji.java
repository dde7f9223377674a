/*
 * Holds one emoji or sticker as a plain serializable record. It keeps its identity and package,
 * the code and text it is sent and shown with, the remote image and thumbnail addresses, and the
 * local paths of downloaded copies. EmojiGridAdapter uses a local path when that file exists and
 * otherwise falls back to the remote thumbnail. The overridden getters satisfy BaseEmoji, and
 * isWebEmoji is always false here.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.bean;

import java.io.Serializable;

/**
 * A stored emoji or sticker of a package. It is written as "[emoCode]" in messages; isEmoji marks
 * a small inline emoji as opposed to a sticker.
 */
public class Emoji implements BaseEmoji, Serializable {
    /**
     * Keeping this value fixed lets older serialized copies still load. On a mismatch, reading
     * fails, and PreferenceUtils.getObject logs the error and returns null.
     */
    private static final long serialVersionUID = 1L;

    private String guid;
    private String packageId;
    private String emoCode;
    private String emoText;
    private String mainImage;
    private String thumbail;
    /**
     * The grid treats the sticker as downloaded only when this names an existing file. Otherwise
     * its item id is negative, and a click on it starts a download.
     */
    private String pathofImage;
    private String pathofThumb;
    private boolean isEmoji;
    /**
     * "1" for an emoji known only from the keyword list.
     */
    private String isDefaultEmoji;

    public Emoji() {
    }

    @Override
    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getEmoCode() {
        return emoCode;
    }

    public void setEmoCode(String emoCode) {
        this.emoCode = emoCode;
    }

    public String getEmoText() {
        return emoText;
    }

    public void setEmoText(String emoText) {
        this.emoText = emoText;
    }

    @Override
    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public String getThumbail() {
        return thumbail;
    }

    public void setThumbail(String thumbail) {
        this.thumbail = thumbail;
    }

    @Override
    public String getPathofImage() {
        return pathofImage;
    }

    public void setPathofImage(String pathofImage) {
        this.pathofImage = pathofImage;
    }

    @Override
    public String getPathofThumb() {
        return pathofThumb;
    }

    public void setPathofThumb(String pathofThumb) {
        this.pathofThumb = pathofThumb;
    }

    @Override
    public boolean isEmoji() {
        return isEmoji;
    }

    public void setIsEmoji(boolean isEmoji) {
        this.isEmoji = isEmoji;
    }

    public void setIsDefaultEmoji(String isDefaultEmoji) {
        this.isDefaultEmoji = isDefaultEmoji;
    }

    /**
     * A stored emoji is never a web emoji.
     */
    @Override
    public boolean isWebEmoji() {
        return false;
    }
}
