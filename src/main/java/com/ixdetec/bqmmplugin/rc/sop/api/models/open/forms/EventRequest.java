/*
 * Request body holding an sdk_mode string and a list of BQMMEvent entries, both null until their
 * setters are called.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms;

import java.util.List;

public class EventRequest {

    private String sdk_mode;

    private List<BQMMEvent> events;

    public List<BQMMEvent> getEvents() {
        return events;
    }
    public void setEvents(List<BQMMEvent> events) {
        this.events = events;
    }
    public String getSdk_mode() {
        return sdk_mode;
    }
    public void setSdk_mode(String sdk_mode) {
        this.sdk_mode = sdk_mode;
    }

}
