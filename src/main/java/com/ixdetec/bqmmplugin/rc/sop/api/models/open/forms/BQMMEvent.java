/*
 * Plain holder of four strings with matching getters and setters; nothing is checked, so any may
 * be null.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms;

/**
 * One analytics event; the field names are the JSON names it is uploaded under.
 */
public class BQMMEvent {

    /**
     * The module test expects "clickBigEmojiOnKeyboard" here once a sticker in a package tab is
     * tapped.
     */
    private String event_title;

    private String event_type;

    /**
     * Kept as text, not as a number.
     */
    private String timestamp;

    private String event_param;

    public String getEvent_title() {
        return event_title;
    }

    public void setEvent_title(String event_title) {
        this.event_title = event_title;
    }

    public String getEvent_type() {
        return event_type;
    }

    public void setEvent_type(String event_type) {
        this.event_type = event_type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getEvent_param() {
        return event_param;
    }

    public void setEvent_param(String event_param) {
        this.event_param = event_param;
    }
}
