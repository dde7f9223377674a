/*
 * Static entry point for analytics: the record methods pass events to one shared EventTracker,
 * which stores them through BQMMCore, and uploadEvents later sends stored events in batches.
 * Uploads run on a Handler bound to the background thread's looper. Each run of uploadEvents
 * schedules the next run as message 100 on that Handler, so the upload cycle keeps itself going
 * once started. The gap between uploads is kept in SharedPreferences and is stretched or shrunk so
 * that a batch carries about 100 events.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.BackgroundThread;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.callback.EventApi;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEvent;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

import java.util.List;

public class EventReporter {
    public enum EventName {
        //main keyboard
        clickTabAt, clickSendButton, openKeyboard, closeKeyboard, clickShopTab, clickDefaultTab, clickRecommendTab,
        clickPreloadTab, clickDownloadedPackage, initializeKeyboardSuccess, initializeKeyboardFail, visitTimeOnKeyboard, downloadPreloadPackage,
        clickBigEmojiOnKeyboard, clickSmallEmojiOnKeyboard, longPressBigEmojiOnKeyboard, longPressSmallEmojiOnKeyboard,
        clickPopupEmoji, showEmojiPopup, downloadRecommendPackage,

        //shop page
        clickBackButtonOnShopPage, clickSettingButtonOnShopPage, downloadPackageOnShopPage, clickPackageItemOnShopPage,
        clickShopBanner, loadShopPageSuccess, loadShopPageFail, visitTimeOnShopPage,

        //package detail page
        downloadPackageOnPackageDetailPage, longPressEmojiOnPackageDetailPage, clickBackOnPackageDetailPage,
        loadPackageDetailPageSuccess, loadPackageDetailPageFail, visitTimeOnPackageDetailPage,

        //my emojis page
        removePackageOnMyEmojisPage, clickBackOnMyEmojisPage, clickSortOnMyEmojisPage, clickPackageItemOnEmojisPage,

        //preview page
        clickBackOnEmojiPreviewPage, downloadPackageOnEmojiPreviewPage, clickPackageItemOnEmojiPreviewPage,
        loadEmojiPreviewPageSuccess, loadPackageEmojiPreviewPageFail, visitTimeOnEmojiPreviewPage,

        //unicode emoji
        clickUnicodeEmojionKeyboard, longPressUnicodeEmojionKeyboard,

        //GIF
        clickGIFButton,

        //landing page
        openLandingPageSuccess, openLandingPageFail,
    }

    /**
     * One tracker for all callers, so beginTiming and endTiming calls with the same name share its
     * start time.
     */
    private static final EventTracker eventTracker = new EventTracker();

    /**
     * Records a duration only if beginTiming ran for this name since the last endTiming; otherwise
     * nothing is recorded.
     */
    public static void endTiming(String eventName) {
        eventTracker.endPageView(eventName);
    }

    public static void beginTiming(String eventName) {
        eventTracker.startPageView(eventName);
    }

    public static void reportEvent(String eventName) {
        eventTracker.countSimpleEvent(eventName);
    }

    public static void countEvent(String eventName, BQMMEventParam eventParam) {
        // A null param is dropped with only a debug log. Events without parameters go through
        // reportEvent.
        if (eventParam == null) {
            KJLoger.debug("event param is null");
            return;
        }
        eventTracker.countEvent(eventName, eventParam);
    }

    //--------------------------------upload events-------------------------------------

    private static final Handler uploadHandler = new Handler(BackgroundThread.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Only message code 100, as posted by uploadEvents, triggers an upload; any other code
            // is ignored.
            switch (msg.what) {
                case 100:
                    uploadEvents();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Either the interval since the last successful upload has not yet passed, in which case only
     * the next check is scheduled, or it has, in which case the interval is adapted and saved, the
     * next run is scheduled, and up to 100 stored events are sent.
     */
    public static void uploadEvents() {
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(BQMM.getInstance().getApplicationContext());
        final String preference_key_last_update_time = "event_update_last_time",
                preference_key_interval = "event_update_interval";
        final long now = System.currentTimeMillis();
        // With no stored time the value is 0, so a first run is due at once.
        long last_update_time = sp.getLong(preference_key_last_update_time, 0);
        // -1 means no interval has been stored yet and is replaced by the 24-hour default below.
        int interval = sp.getInt(preference_key_interval, -1);

        // All in milliseconds: default 86,400,000 (24 h), minimum 60,000 (1 min), maximum
        // 172,800,000 (48 h); limit is the batch size in events.
        int default_update_interval = 24 * 60 * 60 * 1000,
                min_update_interval = 1 * 60 * 1000,
                max_update_interval = 2 * default_update_interval,
                limit = 100;

        interval = (interval == -1) ? default_update_interval : interval;

        // When not yet due, the run is rescheduled for the time left: last 1,000,000, interval
        // 600,000 and now 1,300,000 give a delay of 300,000 ms.
        if (now > last_update_time + interval) {
            final BQMMCore core = BQMMCore.getInstance();
            long count = core.getPendingEventCount();

            // Adapt the interval so that an upload carries about 'limit' events
            float event_ratio = (count <= 0) ? 2 : (((float) limit) / count);
            event_ratio = event_ratio > 2 ? 2 : event_ratio;

            // Ratios from 0.5 to 1.5, e.g. 80 pending giving 1.25, leave the interval unchanged
            // and skip the clamps.
            if (event_ratio < 0.5 || event_ratio > 1.5) {
                // The compound assignment multiplies as float and truncates back to int.
                interval *= event_ratio;

                // The adapted value becomes the base for the next run, so repeated stretching
                // stops at 48 h and repeated shrinking stops at 1 minute (e.g. 1,000,000 pending
                // would otherwise give a few seconds).
                interval = interval > max_update_interval ? max_update_interval : interval;
                interval = interval < min_update_interval ? min_update_interval : interval;
            }
            // The interval is saved even when nothing is sent.
            sp.edit().putInt(preference_key_interval, interval).commit();

            // Scheduled before the request, so the next run happens whatever the upload's outcome.
            uploadHandler.sendEmptyMessageDelayed(100, interval);

            // With nothing pending, the stored last-upload time stays unchanged.
            if (count <= 0) return;

            final List<BQMMEvent> events = core.getEvents(limit);
            EventApi.reportEvents(events, new ResultCallback<String>() {
                @Override
                public void onSuccess(ApiResult<String> result) {
                    // An id of 0 counts as success. Only the events in this batch are removed, and
                    // the saved time is the one read at the start of this run, not the time the
                    // reply arrived.
                    if (result.getId() == 0) {
                        KJLoger.debug("BQMMSDK onEventUpload success");

                        core.removeEvents(events);
                        sp.edit().putLong(preference_key_last_update_time, now).commit();
                    } else {
                        retryLater();
                        KJLoger.debug("BQMMSDK onEventUpload fail");
                    }
                }

                @Override
                public void onError(Throwable t) {
                    retryLater();
                    KJLoger.debug("BQMMSDK onEventUpload fail");
                }

                private void retryLater() {
                    // The events stay stored, so the next scheduled run sends them again.
                }
            });
        } else uploadHandler.sendEmptyMessageDelayed(100, last_update_time + interval - now);
    }
}
