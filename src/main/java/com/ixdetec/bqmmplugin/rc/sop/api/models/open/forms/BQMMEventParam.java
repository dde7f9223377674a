/*
 * Plain holder of event details; only the two int fields have a starting value, and count is an
 * Integer so it can stay unset rather than read 0.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms;

/**
 * Optional details of an analytics event. index and promotion read -1 until set.
 */
public class BQMMEventParam {

    /**
     * If the object goes through JsonEncoder, index and promotion are always written, -1 included,
     * since a boxed int is never null, while unset String and Integer fields are left out.
     */
    private int index = -1;

    private String duration;

    private String emojiCode;

    private String emojiId;

    private String isNew;

    private String packageId;

    private int promotion = -1;

    private String categoryId;

    private String unicodeString;

    private String keyword;

    private String gifId;

    /**
     * Null until set, so JsonEncoder would leave it out; a count set to 0 is written.
     */
    private Integer count;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getEmojiCode() {
        return emojiCode;
    }

    public void setEmojiCode(String emojiCode) {
        this.emojiCode = emojiCode;
    }

    public String getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }

    public String getIsNew() {
        return isNew;
    }

    public void setIsNew(String isNew) {
        this.isNew = isNew;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public int getPromotion() {
        return promotion;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getUnicodeString() {
        return unicodeString;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getGifId() {
        return gifId;
    }

    public void setGifId(String gifId) {
        this.gifId = gifId;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
