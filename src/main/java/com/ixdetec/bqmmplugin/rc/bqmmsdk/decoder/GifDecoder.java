package com.ixdetec.bqmmplugin.rc.bqmmsdk.decoder;

import android.content.Context;
import android.graphics.Bitmap;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiGroup;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Decodes a GIF (87a or 89a) into frame files and stores their EmojiGroup through
 * AppPreferences.saveGifValue(packageId, guid, group). Frame i is the whole logical screen as shown
 * at that frame (earlier frames composed under it, per their disposal), written as
 * files/bqmm_gif/&lt;packageId&gt;/&lt;guid&gt;&lt;i&gt;.png, the names BQMM.clearBQMMGifCache deletes;
 * its duration is the frame's delay in milliseconds. A GIF cut short or damaged keeps the frames
 * read whole before the fault; input that is no GIF stores nothing. The stream is closed.
 */
public class GifDecoder {
    private static final int MAX_CODES = 4096;

    private byte[] data;
    private int pos;

    /**
     * @param isWebEmoji web and package GIFs are laid out alike, so this changes nothing here
     */
    public void decode(InputStream in, String guid, String packageId, boolean isWebEmoji) {
        EmojiGroup group = new EmojiGroup();
        group.setGuid(guid);
        group.setPackageId(packageId);
        try {
            data = readAll(in);
            pos = 0;
            readFrames(group);
        } catch (IOException e) {
            KJLoger.debug("gif " + guid + " read up to frame " + group.getCount() + ": " + e);
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
        if (group.getCount() > 0) {
            AppPreferences.getInstance().saveGifValue(packageId, guid, group);
        }
    }

    private void readFrames(EmojiGroup group) throws IOException {
        if (data.length < 6 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            throw new IOException("no GIF header");
        }
        pos = 6;
        int width = readShort();
        int height = readShort();
        int packed = read();
        read(); // background colour index: disposal 2 clears to transparent, as viewers do
        read(); // pixel aspect ratio
        int[] globalTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;
        if (width == 0 || height == 0) {
            throw new IOException("empty screen");
        }

        File dir = FileUtils.getCacheFile(context(), BQMMConstant.GIF_SAVE_PATH + File.separator
                + group.getPackageId());
        int[] screen = new int[width * height];
        int[] saved = null;
        int disposal = 0;
        int delay = 0;
        int transparent = -1;
        while (true) {
            int block = read();
            if (block == 0x3B) { // trailer
                return;
            } else if (block == 0x21) { // extension
                int label = read();
                if (label == 0xF9) { // graphic control: applies to the next image only
                    read(); // block size, 4
                    int flags = read();
                    disposal = (flags >> 2) & 7;
                    delay = readShort() * 10;
                    int index = read();
                    transparent = (flags & 1) != 0 ? index : -1;
                }
                skipSubBlocks();
            } else if (block == 0x2C) { // image
                int x = readShort();
                int y = readShort();
                int w = readShort();
                int h = readShort();
                int flags = read();
                int[] table = (flags & 0x80) != 0 ? readColorTable(2 << (flags & 7)) : globalTable;
                if (table == null) {
                    throw new IOException("no colour table");
                }
                byte[] pixels = decodeImageData(w * h);
                if (disposal == 3) {
                    saved = screen.clone();
                }
                draw(screen, width, height, pixels, table, transparent, x, y, w, h, (flags & 0x40) != 0);

                int index = group.getCount();
                File file = new File(dir, group.getGuid() + index + ".png");
                writeFrame(screen, width, height, file);
                group.getImagePaths().add(file.getAbsolutePath());
                group.getDurations().add(delay);
                group.setCount(index + 1);

                if (disposal == 2) {
                    clear(screen, width, height, x, y, w, h);
                } else if (disposal == 3 && saved != null) {
                    screen = saved;
                }
                disposal = 0;
                delay = 0;
                transparent = -1;
            } else {
                throw new IOException("unknown block " + block);
            }
        }
    }

    /**
     * Puts the frame's pixels on the screen; transparent ones leave what is below, pixels outside
     * the screen are dropped. Interlaced rows come in four passes: every 8th row from 0, every 8th
     * from 4, every 4th from 2, every 2nd from 1.
     */
    private static void draw(int[] screen, int width, int height, byte[] pixels, int[] table,
                             int transparent, int x, int y, int w, int h, boolean interlaced) {
        int[] passStart = {0, 4, 2, 1};
        int[] passStep = {8, 8, 4, 2};
        int pass = 0;
        int row = 0;
        for (int line = 0; line < h; line++) {
            int target = line;
            if (interlaced) {
                while (row >= h) {
                    pass++;
                    row = passStart[pass];
                }
                target = row;
                row += passStep[pass];
            }
            drawRow(screen, width, height, pixels, table, transparent, x, y + target, w, line);
        }
    }

    private static void drawRow(int[] screen, int width, int height, byte[] pixels, int[] table,
                                int transparent, int x, int screenY, int w, int sourceRow) {
        if (screenY >= height) {
            return;
        }
        for (int i = 0; i < w; i++) {
            int screenX = x + i;
            int index = pixels[sourceRow * w + i] & 0xFF;
            if (screenX < width && index != transparent && index < table.length) {
                screen[screenY * width + screenX] = table[index];
            }
        }
    }

    private static void clear(int[] screen, int width, int height, int x, int y, int w, int h) {
        for (int row = y; row < y + h && row < height; row++) {
            for (int column = x; column < x + w && column < width; column++) {
                screen[row * width + column] = 0;
            }
        }
    }

    /**
     * The LZW-coded indices of one image: a minimum code size, then codes packed LSB first in
     * sub-blocks. Codes start one bit wider than the minimum and grow to 12 bits as the table
     * fills; the clear code resets the table, the next one ends the data. Pixels the data does not
     * reach stay 0.
     */
    private byte[] decodeImageData(int count) throws IOException {
        int minCodeSize = read();
        byte[] codes = readSubBlocks();
        byte[] pixels = new byte[count];
        if (minCodeSize < 1 || minCodeSize > 11) {
            throw new IOException("bad code size " + minCodeSize);
        }
        int clearCode = 1 << minCodeSize;
        int endCode = clearCode + 1;
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        for (int code = 0; code < clearCode; code++) {
            suffix[code] = (byte) code;
        }
        int codeSize = minCodeSize + 1;
        int next = clearCode + 2;
        int previous = -1;
        int first = 0;
        int bits = 0;
        int buffer = 0;
        int in = 0;
        int out = 0;
        while (out < count) {
            while (bits < codeSize && in < codes.length) {
                buffer |= (codes[in++] & 0xFF) << bits;
                bits += 8;
            }
            if (bits < codeSize) {
                break;
            }
            int code = buffer & ((1 << codeSize) - 1);
            buffer >>>= codeSize;
            bits -= codeSize;
            if (code == clearCode) {
                codeSize = minCodeSize + 1;
                next = clearCode + 2;
                previous = -1;
                continue;
            }
            if (code == endCode || code > next || (previous == -1 && code >= clearCode)) {
                break;
            }
            if (previous == -1) {
                first = code;
                pixels[out++] = (byte) code;
                previous = code;
                continue;
            }
            int top = 0;
            int current = code;
            if (code == next) { // the code being defined: previous string plus its own first value
                stack[top++] = (byte) first;
                current = previous;
            }
            while (current > endCode) {
                stack[top++] = suffix[current];
                current = prefix[current];
            }
            first = suffix[current] & 0xFF;
            stack[top++] = (byte) first;
            if (next < MAX_CODES) {
                prefix[next] = (short) previous;
                suffix[next] = (byte) first;
                next++;
                if (next == (1 << codeSize) && codeSize < 12) {
                    codeSize++;
                }
            }
            previous = code;
            while (top > 0 && out < count) {
                pixels[out++] = stack[--top];
            }
        }
        return pixels;
    }

    private static void writeFrame(int[] screen, int width, int height, File file) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(screen, width, height, Bitmap.Config.ARGB_8888);
        OutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
    }

    private int[] readColorTable(int size) throws IOException {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            table[i] = 0xFF000000 | (read() << 16) | (read() << 8) | read();
        }
        return table;
    }

    private byte[] readSubBlocks() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size;
        while ((size = read()) > 0) {
            if (pos + size > data.length) {
                throw new EOFException();
            }
            out.write(data, pos, size);
            pos += size;
        }
        return out.toByteArray();
    }

    private void skipSubBlocks() throws IOException {
        int size;
        while ((size = read()) > 0) {
            pos += size;
        }
    }

    private int readShort() throws IOException {
        return read() | (read() << 8);
    }

    private int read() throws IOException {
        if (pos >= data.length) {
            throw new EOFException();
        }
        return data[pos++] & 0xFF;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtils.copyStream(in, out);
        return out.toByteArray();
    }

    private static Context context() {
        return BQMM.getInstance().getApplicationContext();
    }
}
