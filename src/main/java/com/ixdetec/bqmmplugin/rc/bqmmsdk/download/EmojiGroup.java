package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The decoded frames of one GIF: the frame image paths (String) and their durations (Integer,
 * milliseconds), in frame order. Stored as a preference object per (packageId, guid).
 */
public class EmojiGroup implements Serializable {
    private static final long serialVersionUID = 1L;

    private int count;
    private List imagePaths = new ArrayList();
    private List durations = new ArrayList();
    private String guid;
    private String packageId;

    public EmojiGroup() {
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Frame file paths (String), in frame order.
     */
    public List getImagePaths() {
        return imagePaths;
    }

    /**
     * Frame durations in milliseconds (Integer), in frame order.
     */
    public List getDurations() {
        return durations;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }
}
