package com.ixdetec.bqmmplugin.rc.bqmmsdk.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A promotion link stored per (type, key). Type 1 is a recommend link, type 2 a preset link.
 * Times are epoch milliseconds. linkType "page" is a web page, anything else a video. tip is a
 * JSON array string.
 */
public class PromotionLink {
    private String key;
    private int type;
    private String link;
    private String linkType;
    private String icon;
    private String tip;
    private long beginTime;
    private long endTime;

    public PromotionLink() {
    }

    public PromotionLink(int type) {
        this.type = type;
    }

    /**
     * One item of the server's data_list, stored under the queried code.
     */
    public static PromotionLink fromJSON(JSONObject json, String code, int type) throws JSONException {
        PromotionLink link = new PromotionLink(type);
        link.key = code;
        link.link = json.optString("link");
        link.linkType = json.optString("link_type");
        link.icon = json.optString("icon");
        Object tip = json.opt("tip");
        link.tip = tip == null || tip == JSONObject.NULL ? null : tip.toString();
        link.beginTime = json.optLong("begin_time");
        link.endTime = json.optLong("end_time");
        return link;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getLinkType() {
        return linkType;
    }

    public String getIcon() {
        return icon;
    }

    public String getTip() {
        return tip;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
