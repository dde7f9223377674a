/*
 * Holds one GIF sticker's details, filled either through setters or from a JSON object whose keys
 * differ from the field names. The JSON constructor reads each key with org.json's opt methods, so
 * a missing key leaves an empty string or 0 instead of throwing. The type is Serializable.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class BQMMGif implements Serializable {
    private int sticker_width;
    private String gif_thumb;
    private String sticker_url;
    private int sticker_height;
    private String text;
    private int is_animated;
    private String thumb;
    private String sticker_id;

    public BQMMGif() {
    }

    /**
     * Maps "main" to sticker_url, "md5" to sticker_id, "width" and "height" to the sticker size,
     * and "is_animated" through setIs_gif. A null jsonObject throws NullPointerException on the
     * first read.
     */
    public BQMMGif(JSONObject jsonObject) {
        setText(jsonObject.optString("text"));
        setGif_thumb(jsonObject.optString("gif_thumb"));
        setSticker_url(jsonObject.optString("main"));
        setSticker_width(jsonObject.optInt("width"));
        setSticker_height(jsonObject.optInt("height"));
        setIs_gif(jsonObject.optInt("is_animated"));
        setSticker_id(jsonObject.optString("md5"));
        setThumb(jsonObject.optString("thumb"));
    }

    public String getThumb(){
        return thumb;
    }

    public void setThumb(String thumb){
        this.thumb = thumb;
    }

    public String getSticker_id() {
        return sticker_id;
    }

    public void setSticker_id(String sticker_id) {
        this.sticker_id = sticker_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getGif_thumb() {
        return gif_thumb;
    }

    public void setGif_thumb(String gif_thumb) {
        this.gif_thumb = gif_thumb;
    }

    public String getSticker_url() {
        return sticker_url;
    }

    public void setSticker_url(String sticker_url) {
        this.sticker_url = sticker_url;
    }

    public int getSticker_width() {
        return sticker_width;
    }

    public void setSticker_width(int sticker_width) {
        this.sticker_width = sticker_width;
    }

    public int getSticker_height() {
        return sticker_height;
    }

    public void setSticker_height(int sticker_height) {
        this.sticker_height = sticker_height;
    }

    /**
     * Reads and writes the is_animated field, which the JSON constructor fills with the raw
     * integer from "is_animated", or 0 when that key is absent.
     */
    public int getIs_gif() {
        return is_animated;
    }

    public void setIs_gif(int is_gif) {
        this.is_animated = is_gif;
    }
}
