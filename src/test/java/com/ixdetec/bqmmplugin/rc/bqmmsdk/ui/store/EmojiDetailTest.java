package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.text.TextStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.PackageDetailView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.VideoPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class EmojiDetailTest {

    @Test
    public void stickerByCodeShowsItsPackageOrTheErrorStrip() throws Exception {
        StickerServer.ensureStarted();
        Context context = SdkTestSupport.reset();
        BQMM.getInstance().initConfig(context, "stub-app-id", "stub-app-secret");

        // Opened the way a message opens it.
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        BQMM.getInstance().startOpenEmojiDetail(chat, "dog_woof");
        Intent opened = shadowOf(chat).getNextStartedActivity();
        PackageDetailView view = open(opened);
        for (int i = 0; i < 400 && view.downloadButton.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals("Dogs", view.titleView.getText().toString());
        assertEquals("Dogs that woof, wag and thank you.", view.descriptionView.getText().toString());
        assertEquals(TextStrings.download, view.downloadButton.getText().toString());
        assertEquals(View.GONE, view.errorLayout.getVisibility());

        view = open(new Intent(context, EmojiDetail.class).putExtra("Emoji_Detail_Code", "no_such_code"));
        for (int i = 0; i < 400 && view.errorLayout.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals(View.VISIBLE, view.errorLayout.getVisibility());
        assertEquals(View.GONE, view.footerLayout.getVisibility());
    }

    @Test
    public void aVideoIsCentredAgainWhenItsControlsHide() throws Exception {
        Context context = SdkTestSupport.reset();
        BQMM.getInstance().initConfig(context, "stub-app-id", "stub-app-secret");
        EmojiDetail activity = Robolectric.buildActivity(EmojiDetail.class, new Intent(context, EmojiDetail.class)
                .putExtra("video_url", "http://api.example:8081/promo/wave.mp4")).setup().get();
        VideoPlayerView player = (VideoPlayerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        player.hideControls();
        idle();
        View video = player.getChildAt(0);
        assertEquals((player.getHeight() - video.getHeight()) / 2, video.getTop());
    }

    private static PackageDetailView open(Intent intent) {
        EmojiDetail activity = Robolectric.buildActivity(EmojiDetail.class, intent).setup().get();
        return (PackageDetailView) ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
