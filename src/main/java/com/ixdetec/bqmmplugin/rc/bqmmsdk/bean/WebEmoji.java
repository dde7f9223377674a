/*
 * Serializable BaseEmoji implementation holding width, height, an animation flag, two kind flags,
 * a guid, a package id, the main image reference and local image and thumb paths. All values come
 * in through setters. Every getter returns its field unchanged except getPackageId, which fills in
 * a default package id.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class WebEmoji implements BaseEmoji, Serializable {
    private int width;
    private int height;
    private boolean is_animated;
    /**
     * Both kind flags default to false until setWebEmoji or setIsEmoji is called.
     */
    private boolean isWebEmoji;
    private boolean isEmoji;
    private String guid;
    private String packageId;
    private String mainImage;

    private String pathofThumb;
    private String pathofImage;

    public void setPathofThumb(String pathofThumb){
        this.pathofThumb = pathofThumb;
    }

    public void setPathofImage(String pathofImage){
        this.pathofImage = pathofImage;
    }

    @Override
    public boolean isEmoji() {
        return isEmoji;
    }

    @Override
    public String getMainImage() {
        return mainImage;
    }

    @Override
    public String getPathofThumb(){
        return pathofThumb;
    }

    @Override
    public String getPathofImage(){
        return pathofImage;
    }

    @Override
    public boolean isWebEmoji() {
        return isWebEmoji;
    }

    @Override
    public String getGuid() {
        return guid;
    }

    /**
     * When packageId is null or empty, TextUtils.isEmpty makes this store and return
     * "websticker_main_package", so the field itself changes on the first read. For example,
     * setPackageId("") followed by this call yields the default again.
     */
    @Override
    public String getPackageId() {
        if (TextUtils.isEmpty(packageId)) {
            packageId = "websticker_main_package";
        }
        return packageId;
    }

    public void setWebEmoji(boolean webEmoji) {
        isWebEmoji = webEmoji;
    }

    public void setIsEmoji(boolean isEmoji) {
        this.isEmoji = isEmoji;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public void setMainImage(String mainImage) {
        this.mainImage = mainImage;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Unlike BQMMGif, the animation flag here is a boolean rather than an int.
     */
    public boolean getIs_animated() {
        return is_animated;
    }

    public void setIs_animated(boolean is_animated) {
        this.is_animated = is_animated;
    }
}
