/*
 * Reports GIF sends and per-item view counts as events through EventReporter.countEvent. The two
 * trackers are alike: each tallies IDs passed to consume into a map and, when the ChunkedEventLog
 * rotates, reports one event per ID with its count ("viewGIF" by gifId, "viewEmoji" by emojiCode).
 * The tally map belongs to each tracker and is read only inside rotate.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event;

import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;
import com.ixdetec.bqmmplugin.rc.sop.log.ChunkedEventLog;

import java.util.HashMap;

public class EmojiStatistics {
    /**
     * The param is never null here, so it always passes the null check in EventReporter.countEvent
     * and is stored under the title "sendGIF".
     */
    public static void sendGif(String keyword, String gifId) {
        BQMMEventParam param = new BQMMEventParam();
        param.setKeyword(keyword);
        param.setGifId(gifId);
        EventReporter.countEvent("sendGIF", param);
    }

    public static final ChunkedEventLog gifViewTracker = new ChunkedEventLog("view_gif", 100) {
        HashMap<String, Integer> counts = new HashMap<>();

        @Override
        protected void rotate() {
            // The map is emptied first, so the loop below reports only the entries put into it
            // while super.rotate() runs.
            counts.clear();
            super.rotate();
            for (String id : counts.keySet()) {
                BQMMEventParam param = new BQMMEventParam();
                param.setGifId(id);
                param.setCount(counts.get(id));
                EventReporter.countEvent("viewGIF", param);
            }
        }

        @Override
        protected void consume(String id) {
            // A first sighting starts at 0, so an ID consumed three times ends with a count of 3.
            Integer value = counts.get(id);
            if (value == null) value = 0;
            counts.put(id, value + 1);
        }
    };

    public static final ChunkedEventLog stickerViewTracker = new ChunkedEventLog("view_sticker", 100) {
        HashMap<String, Integer> counts = new HashMap<>();

        @Override
        protected void rotate() {
            // As in the GIF tracker, only entries added during super.rotate() reach the loop
            // below.
            counts.clear();
            super.rotate();
            for (String id : counts.keySet()) {
                BQMMEventParam param = new BQMMEventParam();
                param.setEmojiCode(id);
                param.setCount(counts.get(id));
                EventReporter.countEvent("viewEmoji", param);
            }
        }

        @Override
        protected void consume(String id) {
            // Same tally as the GIF tracker, keyed by emoji code instead of GIF ID.
            Integer value = counts.get(id);
            if (value == null) value = 0;
            counts.put(id, value + 1);
        }
    };
}
