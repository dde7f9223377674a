/*
 * Robolectric tests check that EmojiMessage and GifMessage keep their content, extra JSON, user
 * info and mention info through two round trips: encode fed back to the byte constructor, and
 * writeToParcel read back through CREATOR. A second test checks that malformed JSON still keeps
 * the content read before the bad field.
 */
package com.ixdetec.bqmmplugin.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MessageCodecTest {
    /**
     * Compared verbatim after decoding, so the extra string must pass through unchanged.
     */
    private static final String EXTRA = "{\"txt_msgType\":\"facetype\",\"msg_data\":[[\"kiss\",\"2\"]]}";

    @Test
    public void stickerAndGifMessagesSurviveJsonAndParcel() {
        EmojiMessage emoji = EmojiMessage.obtain("[kiss]");
        emoji.setBqmmExtra(EXTRA);
        emoji.setUserInfo(new UserInfo("u1", "Ann", "http://example/a.png"));
        emoji.setMentionedInfo(new MentionedInfo(false, Arrays.asList("u2", "u3"), "hi"));
        GifMessage gif = GifMessage.obtain("[wave]");
        gif.setBqmmExtra("{\"txt_msgType\":\"webtype\"}");

        EmojiMessage emojiBack = new EmojiMessage(emoji.encode());
        GifMessage gifBack = new GifMessage(gif.encode());
        assertEmoji(emojiBack);
        assertEquals("[wave]", gifBack.getBqmmContent());
        assertEquals("{\"txt_msgType\":\"webtype\"}", gifBack.getBqmmExtra());
        // The gif never had user or mention info set, so decoding must leave both null.
        assertNull(gifBack.getUserInfo());
        assertNull(gifBack.getMentionedInfo());

        // Both messages share one parcel in write order, so each CREATOR must consume exactly what
        // its writeToParcel wrote, or the gif read starts at the wrong offset.
        Parcel parcel = Parcel.obtain();
        emoji.writeToParcel(parcel, 0);
        gif.writeToParcel(parcel, 0);
        // Rewinds to the start so reading begins at the emoji's data.
        parcel.setDataPosition(0);
        assertEmoji(EmojiMessage.CREATOR.createFromParcel(parcel));
        GifMessage gifParcelled = GifMessage.CREATOR.createFromParcel(parcel);
        assertEquals("[wave]", gifParcelled.getBqmmContent());
        assertNull(gifParcelled.getUserInfo());
        parcel.recycle();
    }

    @Test
    public void brokenJsonKeepsWhatWasRead() {
        // The user value is a number instead of an object, so user info stays null while the
        // content is kept.
        EmojiMessage message = new EmojiMessage("{\"bqmmContent\":\"[a]\",\"user\":5}".getBytes());
        assertEquals("[a]", message.getBqmmContent());
        assertNull(message.getUserInfo());
    }

    private static void assertEmoji(EmojiMessage message) {
        assertEquals("[kiss]", message.getBqmmContent());
        assertEquals(EXTRA, message.getBqmmExtra());
        assertEquals("u1", message.getUserInfo().getUserId());
        assertEquals("Ann", message.getUserInfo().getName());
        assertEquals(Arrays.asList("u2", "u3"), message.getMentionedInfo().getMentionedUserIdList());
        assertEquals("hi", message.getMentionedInfo().getMentionedContent());
    }
}
