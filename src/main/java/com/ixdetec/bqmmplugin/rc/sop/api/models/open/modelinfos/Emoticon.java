/*
 * Plain holder for one emoticon, filled by EmoticonPackage's parser from the keys guid, emo_text,
 * emo_code, thumbail, main_image, tags, package_id and is_emoji.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos;

import java.util.List;

/**
 * One emoticon as the server describes it.
 */
public class Emoticon {

    /**
     * Left null when the JSON guid is missing or null; emo_text, emo_code and the thumbnail key
     * have no such check and must be present.
     */
    private String guid;

    private String emoText;

    private String emoCode;

    private String thumbnail;

    private String mainImage;

    /**
     * Null when the JSON had no tags; otherwise one Tags per element, in order.
     */
    private List<Tags> tags;

    private String package_id;

    /**
     * A primitive, so it reads false when is_emoji was absent or null.
     */
    private boolean isEmoji;

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getEmoText() {
        return emoText;
    }

    public void setEmoText(String emoText) {
        this.emoText = emoText;
    }

    public String getEmoCode() {
        return emoCode;
    }

    public void setEmoCode(String emoCode) {
        this.emoCode = emoCode;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getMainImage() {
        return mainImage;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public List<Tags> getTags() {
        return tags;
    }

    public void setTags(List<Tags> tags) {
        this.tags = tags;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }

    public boolean isEmoji() {
        return isEmoji;
    }

    /**
     * Setter, named as its callers use it.
     */
    public void isEmoji(boolean isEmoji) {
        this.isEmoji = isEmoji;
    }
}
