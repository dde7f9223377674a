/*
 * Plain holder of a new-package count and the timestamp text sent with it.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos;

/**
 * Count of new emoji packages, with the server timestamp of that count.
 */
public class NewEmojiTip {

    /**
     * An int, so it reads 0 until set.
     */
    private int newEmojiCount;

    private String newEmojiCountTimestamp;

    public int getNewEmojiCount() {
        return newEmojiCount;
    }

    public void setNewEmojiCount(int newEmojiCount) {
        this.newEmojiCount = newEmojiCount;
    }

    public String getNewEmojiCountTimestamp() {
        return newEmojiCountTimestamp;
    }

    public void setNewEmojiCountTimestamp(String newEmojiCountTimestamp) {
        this.newEmojiCountTimestamp = newEmojiCountTimestamp;
    }
}
