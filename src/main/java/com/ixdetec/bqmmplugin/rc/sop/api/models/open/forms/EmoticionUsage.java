/*
 * Bean extending BaseEntity that describes one use of an emoji by its id, its text, an action
 * string and a package id, with one getter and setter per field and no checks on any value.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms;

import com.ixdetec.bqmmplugin.rc.sop.api.models.BaseEntity;

public class EmoticionUsage extends BaseEntity {

    private static final long serialVersionUID = -2040052239439551219L;

    private String emojiId;

    private String emojiText;

    private String action;

    /**
     * The getter and setter keep this field's underscored name rather than the camel case used
     * elsewhere.
     */
    private String package_id;

    public String getEmojiId() {
        return emojiId;
    }

    public void setEmojiId(String emojiId) {
        this.emojiId = emojiId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getEmojiText() {
        return emojiText;
    }

    public void setEmojiText(String emojiText) {
        this.emojiText = emojiText;
    }

    public String getPackage_id() {
        return package_id;
    }

    public void setPackage_id(String package_id) {
        this.package_id = package_id;
    }
}
