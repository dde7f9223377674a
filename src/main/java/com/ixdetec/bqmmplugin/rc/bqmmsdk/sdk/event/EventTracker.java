/*
 * Turns page timings and counters into BQMMEvent records and stores them through BQMMCore. Each
 * record carries a title, a type ("pageView" or "count"), the current time in milliseconds as a
 * string, and optional parameters serialized to JSON. Page views need startPageView before
 * endPageView for the same name; the start time is kept in a map until the end call turns it into
 * a duration.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEvent;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {
	// Start time of each open page view; -1 once the view has been reported
	private Map<String, Long> eventStartTimes;
	/**
	 * Set on each upload call and used only there.
	 */
	private BQMMCore manager;
	
	public EventTracker() {
		eventStartTimes = new HashMap<String, Long>();
	}
	
	/**
	 * A null param leaves event_param unset; countSimpleEvent relies on this.
	 */
	private BQMMEvent buildEvent(String eventTitle, String eventType, String timestamp, BQMMEventParam eventParam) {
		BQMMEvent event = new BQMMEvent();
		event.setEvent_title(eventTitle);
		event.setEvent_type(eventType);
		event.setTimestamp(timestamp);
		if (eventParam != null) {
			event.setEvent_param(toJson(eventParam));
		}
		return event;
	}
	
	private boolean isEmpty(String value) {
		return value == null || value.equals("");
	}
	
	/**
	 * Writes only the fields that are set: -1 marks an unset index or promotion, null or empty
	 * strings are skipped, and a null count is skipped. A param holding just a gifId and a count
	 * of 3 yields an object with only those two keys.
	 */
	private String toJson(BQMMEventParam eventParam) {
		JSONObject json = new JSONObject();
		try {
			if (eventParam.getIndex() != -1) json.put("index", eventParam.getIndex());
			if (!isEmpty(eventParam.getDuration())) json.put("duration", eventParam.getDuration());
			if (!isEmpty(eventParam.getEmojiCode())) json.put("emojiCode", eventParam.getEmojiCode());
			if (!isEmpty(eventParam.getEmojiId())) json.put("emojiId", eventParam.getEmojiId());
			if (!isEmpty(eventParam.getIsNew())) json.put("isNew", eventParam.getIsNew());
			if (!isEmpty(eventParam.getPackageId())) json.put("packageId", eventParam.getPackageId());
			if (eventParam.getPromotion() != -1) json.put("promotion", eventParam.getPromotion());
			if (!isEmpty(eventParam.getCategoryId())) json.put("categoryId", eventParam.getCategoryId());
			if (!isEmpty(eventParam.getUnicodeString())) json.put("unicodeString", eventParam.getUnicodeString());
			if (!isEmpty(eventParam.getKeyword())) json.put("keyword", eventParam.getKeyword());
			if (!isEmpty(eventParam.getGifId())) json.put("gifId", eventParam.getGifId());
			if (eventParam.getCount() != null) json.put("count", eventParam.getCount());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	public void endPageView(String eventName) {
		// A name that was never started, or was already ended, records nothing, so a second end
		// without a new start is ignored.
		if (eventStartTimes.get(eventName) == null || eventStartTimes.get(eventName) == -1) {
			return;
		}
		long endTimestamp = System.currentTimeMillis();
		// A start at 1,000 and an end at 4,500 give a duration of "3500", stamped with the end
		// time.
		long duration = endTimestamp - eventStartTimes.get(eventName);
		BQMMEventParam eventParam = new BQMMEventParam();
		eventParam.setDuration(String.valueOf(duration));
        BQMMEvent event = buildEvent(eventName, "pageView", endTimestamp + "", eventParam);
        // Marks the view as ended so that a repeated endPageView cannot report it twice.
        eventStartTimes.put(eventName, -1L);
        upload(event);
	}

	public void startPageView(String eventName) {
		long startTimestamp = System.currentTimeMillis();
		// A second start before an end overwrites the first, so the duration is measured from the
		// latest start.
		eventStartTimes.put(eventName, startTimestamp);
	}

	public void countEvent(String eventName, BQMMEventParam eventParam) {
        upload(buildEvent(eventName, "count", System.currentTimeMillis() + "", eventParam));
	}

	public void countSimpleEvent(String eventName) {
        upload(buildEvent(eventName, "count", System.currentTimeMillis() + "", null));
	}

    /**
     * Only hands the event to BQMMCore.addEvent; sending happens later, when
     * EventReporter.uploadEvents reads pending events back from BQMMCore.
     */
    private void upload(BQMMEvent event) {
        manager = BQMMCore.getInstance();
        manager.addEvent(event);
    }
}
