package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.app.Activity;
import android.os.Bundle;

/**
 * Detail screen opened from a message. Its extras select what it shows: a sticker by code
 * ("Emoji_Detail_Code"), a GIF ("gif_url", "gif_id"), a landing page ("url") or a video
 * ("video_url", "video_title", "video_width", "video_height"); a promotion also carries
 * "emoji_code".
 */
public class EmojiDetail extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        throw new UnsupportedOperationException("not written yet");
    }
}
