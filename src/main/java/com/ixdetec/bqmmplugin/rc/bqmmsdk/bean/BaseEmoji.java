/*
 * Common emoji contract: ids, main image, image and thumb paths, and kind flags, implemented by
 * WebEmoji.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.bean;

public interface BaseEmoji {
    String getGuid();

    String getPackageId();

    String getMainImage();

    boolean isWebEmoji();

    boolean isEmoji();

    String getPathofImage();
    
    String getPathofThumb();
}
