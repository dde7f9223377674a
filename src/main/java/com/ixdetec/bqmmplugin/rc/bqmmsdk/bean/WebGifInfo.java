/*
 * Serializable record tying a GIF guid to its package guid, frame count and last visit time, with
 * an int id marked by the project's @Id annotation. Fields change only through their setters and
 * carry Java's defaults until set: 0 for the ints and null for the strings and the boxed time.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.bean;

import com.ixdetec.bqmmplugin.rc.baseframe.db.annotation.Id;

import java.io.Serializable;

public class WebGifInfo implements Serializable {
    @Id
    private int id;

    /**
     * Boxed Long, so it stays null until setLastVisitTime is called.
     */
    private Long lastVisitTime;

    /** 最近一次访问时间 */
    public Long getLastVisitTime() {
        return lastVisitTime;
    }

    /** 最近一次访问时间 */
    public void setLastVisitTime(Long lastVisitTime) {
        this.lastVisitTime = lastVisitTime;
    }

    private String gifGuid;

    public String getGifGuid() {
        return gifGuid;
    }

    public void setGifGuid(String gifGuid) {
        this.gifGuid = gifGuid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    private String packageGuid;

    public String getPackageGuid() {
        return packageGuid;
    }

    public void setPackageGuid(String packageGuid) {
        this.packageGuid = packageGuid;
    }

    private int gifFrameCount;

    public int getGifFrameCount() {
        return gifFrameCount;
    }

    public void setGifFrameCount(int gifFrameCount) {
        this.gifFrameCount = gifFrameCount;
    }
}
