package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class EventUploadTest {

    @Test
    public void startUpSendsThePendingEventsAndDropsThemOnceAccepted() throws Exception {
        Context context = SdkTestSupport.resetWithServer();
        BQMMCore.init(context);
        BQMM.getInstance().setThirdPartyInitConfig(context, SdkTestSupport.PLATFORM_ID, SdkTestSupport.PLATFORM_KEY);
        EventReporter.reportEvent(EventReporter.EventName.openKeyboard.name());
        EventReporter.reportEvent(EventReporter.EventName.closeKeyboard.name());

        BQMM.getInstance().setThirdPartyInitConfig(context, SdkTestSupport.PLATFORM_ID, SdkTestSupport.PLATFORM_KEY);
        SdkTestSupport.waitFor(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                return StickerServer.received("/api/v1/callback/events").size() == 1
                        && BQMMCore.getInstance().getPendingEventCount() == 0;
            }
        });
        String sent = StickerServer.received("/api/v1/callback/events").get(0);
        assertEquals(true, sent.contains("\"openKeyboard\"") && sent.contains("\"closeKeyboard\""));
    }

    @Test
    public void gifSendsAndCountedGifViewsCarryTheGifIdAndCount() throws Exception {
        Context context = SdkTestSupport.resetWithServer();
        BQMMCore.init(context);
        BQMM.getInstance().setThirdPartyInitConfig(context, SdkTestSupport.PLATFORM_ID, SdkTestSupport.PLATFORM_KEY);
        BQMM.getInstance().reportGifSending(null, "gif-wave");
        // Two full chunks of views are rotated into count events on the next view.
        for (int i = 0; i < 201; i++) {
            EmojiStatistics.gifViewTracker.record("gif-dance");
        }
        SdkTestSupport.waitFor(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                return BQMMCore.getInstance().getPendingEventCount() == 2;
            }
        });
        BQMM.getInstance().setThirdPartyInitConfig(context, SdkTestSupport.PLATFORM_ID, SdkTestSupport.PLATFORM_KEY);
        SdkTestSupport.waitFor(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                return StickerServer.received("/api/v1/callback/events").size() == 1;
            }
        });
        String sent = StickerServer.received("/api/v1/callback/events").get(0).replace("\\", "");
        assertEquals(true, sent.contains("\"gifId\":\"gif-wave\""));
        assertEquals(true, sent.contains("\"gifId\":\"gif-dance\",\"count\":200"));
    }
}
