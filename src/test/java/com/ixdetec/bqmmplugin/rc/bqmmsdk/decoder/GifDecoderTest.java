/*
 * Builds a 3×3 GIF89a file byte by byte in the shared gif buffer, decodes it with GifDecoder, and
 * checks the stored frame group's durations and the pixels of each frame after the frames are
 * composed. control writes a graphic control extension and image writes an image descriptor with
 * LZW data. A control block affects only the image that follows it, so the second 1×1 image and
 * the last image carry no delay.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.decoder;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiGroup;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.Wait;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GifDecoderTest {
    private final ByteArrayOutputStream gif = new ByteArrayOutputStream();

    private void bytes(int... values) {
        for (int value : values) {
            gif.write(value);
        }
    }

    /**
     * The disposal method goes in bits 2–4, and the transparency flag is set only when an index is
     * given, so -1 is written as index 0. The delay is in hundredths of a second, so 10 becomes
     * the 100 ms the test expects.
     */
    private void control(int disposal, int delay, int transparent) {
        bytes(0x21, 0xF9, 4, disposal << 2 | (transparent >= 0 ? 1 : 0), delay, 0, Math.max(transparent, 0), 0);
    }

    /** An image of 2-bit indices; a clear code before every two pixels keeps the codes 3 bits wide. */
    private void image(int x, int y, int w, int h, int flags, int... pixels) {
        // Position and size are one little-endian byte each, so only values below 256 fit. Flag
        // 0x80 adds a local colour table, 0x40 interlaces the rows, and low bits 1 give the table
        // 4 entries.
        bytes(0x2C, x, 0, y, 0, w, 0, h, 0, flags);
        if ((flags & 0x80) != 0) {
            bytes(0, 0, 0, 255, 255, 255, 0, 255, 0, 0, 0, 255); // black, white, green, blue
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int buffer = 0;
        int bits = 0;
        // Codes are packed least significant bit first. For 9 pixels that is 5 clear codes, 9
        // pixel codes and the end code 5, so 15 codes of 3 bits make 45 bits; the inner loop
        // flushes 5 whole bytes of them.
        for (int i = 0; i <= pixels.length; i++) {
            int[] codes = i == pixels.length ? new int[]{5} : i % 2 == 0 ? new int[]{4, pixels[i]} : new int[]{pixels[i]};
            for (int code : codes) {
                buffer |= code << bits;
                for (bits += 3; bits >= 8; bits -= 8, buffer >>= 8) {
                    data.write(buffer & 0xFF);
                }
            }
        }
        // The 5 bits left in the 9-pixel case go out as a final partial byte, which makes 6 data
        // bytes.
        data.write(buffer);
        // Minimum code size 2 is followed by the length of a single sub-block, which only works
        // while the data stays under 256 bytes; bytes(0) then ends the block list.
        bytes(2, data.size());
        gif.write(data.toByteArray(), 0, data.size());
        bytes(0);
    }

    @Test
    public void framesComposeWithTransparencyDisposalLocalColoursAndInterlace() throws Exception {
        Wait.startSdk();
        bytes('G', 'I', 'F', '8', '9', 'a', 3, 0, 3, 0, 0x81, 0, 0);
        bytes(255, 0, 0, 0, 255, 0, 0, 0, 255, 0, 0, 0); // red, green, blue, black
        control(1, 10, -1);
        image(0, 0, 3, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        control(3, 20, 3); // index 3 shows what is below; restored to the frame before afterwards
        image(1, 1, 2, 2, 0, 1, 3, 3, 2);
        control(2, 0, -1); // cleared to transparent afterwards
        image(0, 0, 1, 1, 0, 1);
        image(2, 0, 1, 1, 0, 2);
        // The rows sent 0, 2, 1 carry white, black and green, so the decoder must put them back in
        // place to give WWW GGG KKK.
        image(0, 0, 3, 3, 0xC1, 1, 1, 1, 0, 0, 0, 2, 2, 2); // own colours, rows sent as 0, 2, 1
        bytes(0x3B);
        new GifDecoder().decode(new ByteArrayInputStream(gif.toByteArray()), "g", "pkg", false);

        EmojiGroup group = (EmojiGroup) AppPreferences.getInstance().getGifValue("pkg", "g");
        assertEquals(Arrays.asList(100, 200, 0, 0, 0), group.getDurations());
        String[] expected = {"RRR RRR RRR", "RRR RGR RRB", "GRR RRR RRR", ".RB RRR RRR", "WWW GGG KKK"};
        for (int i = 0; i < expected.length; i++) {
            Bitmap frame = BitmapFactory.decodeFile((String) group.getImagePaths().get(i));
            StringBuilder seen = new StringBuilder();
            for (int p = 0; p < 9; p++) {
                int color = frame.getPixel(p % 3, p / 3);
                // Transparent pixels read as 0 and map to "."; a colour outside the list gives
                // index -1, and charAt then throws.
                seen.append(p > 0 && p % 3 == 0 ? " " : "").append(".RGBWK".charAt(Arrays.asList(
                        0, 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF, 0xFF000000).indexOf(color)));
            }
            assertEquals("frame " + i, expected[i], seen.toString());
        }
    }
}
