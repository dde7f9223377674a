/*
 * Buffers event lines on disk in numbered chunk files and later hands them to a subclass through
 * consume. record only queues a message, and the handler then appends the line to the current
 * chunk, starts a new chunk after linesPerChunk lines and calls rotate once chunks pile up. rotate
 * feeds each unflushed chunk to consume line by line and then deletes it. The constructor queues a
 * setup task that creates the directory and replays chunks left on disk, and the shown uses of the
 * counters and files all run in queue order on one background thread.
 */
package com.ixdetec.bqmmplugin.rc.sop.log;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.EmojiFilePaths;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class ChunkedEventLog {

    /**
     * Started once in the static block and shared by every instance, so the tasks of all logs run
     * one at a time on its looper.
     */
    static final HandlerThread callbackThread = new HandlerThread("bqmm-gif-callback-logging", Process.THREAD_PRIORITY_BACKGROUND);
    static {
        callbackThread.start();
    }
    /**
     * Resolved when the class loads, so BQMM must already have an application context by then;
     * each subclass gets its own subfolder named by dirName.
     */
    private static final File logDir = new File(BQMM.getInstance()
            .getApplicationContext().getCacheDir(), "log_chunks");
    private File dir;
    private int linesPerChunk;
    private boolean dirReady = false;

    /**
     * Highest chunk number already handed to consume; -1 means none yet.
     */
    private long flushedUpTo = -1;
    private long currentChunk = 0;
    /**
     * Counts lines written to currentChunk; a failed write does not count.
     */
    private int linesInChunk = 0;

    protected ChunkedEventLog(final String dirName, int linesPerChunk) {
        this.dir = new File(logDir, dirName);
        // Queued before any record message for this log can exist, so setup finishes before the
        // first line is written.
        handler.post(new Runnable(){
            @Override
            public void run() {
                    if (!dir.exists()) {
                        dirReady = dir.mkdirs();
                    } else if (!dir.isDirectory()) {
                        dirReady = EmojiFilePaths.deleteFile(dir);
                        dirReady = dirReady && dir.mkdirs();
                    }
                if (dirReady) {
                        return;
                }
                // With currentChunk still 0, flushChunks takes every file in the directory, so
                // leftovers from an earlier run are consumed and deleted here.
                rotate();
                String[] files = dir.list();
                List<Long> chunkIds = new ArrayList<>();
                for (String f : files) {
                    String[] parts = f.split("\\.");
                    if (parts.length != 2) {
                        continue;
                    }
                    if (parts[1].equals("bqev")) {
                        try {
                            chunkIds.add(Long.parseLong(parts[0]));
                        } catch (Exception e) {}
                    }
                }
                // Picks the largest chunk number still on disk, e.g. files 3.bqev and 7.bqev give
                // flushedUpTo 7, and new lines start in chunk 8.
                for (long id : chunkIds) {
                    if (id > flushedUpTo) {
                        flushedUpTo = id;
                    }
                }
                currentChunk = flushedUpTo + 1;
             }
        });
        this.linesPerChunk = linesPerChunk;
    }

    private File chunkFile(long chunk) {
        return chunkFile(dir, chunk);
    }

    private static File chunkFile(File dir, long chunk) {
        return new File(dir, chunk + "." + "bqev");
    }

    private static final int LOG = 100;
    private final Handler handler = new Handler(callbackThread.getLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOG:
                    String out = (String) msg.obj;
                    // With linesPerChunk 3 and a fresh log (flushedUpTo -1), the 7th line moves to
                    // chunk 2, and 2 - (-1) = 3 > 2, so rotate consumes chunks 0 and 1, sets
                    // flushedUpTo to 1, and the line goes into chunk 2; the next rotation comes at
                    // chunk 4.
                    if (linesInChunk == linesPerChunk) {
                        currentChunk++;
                        linesInChunk = 0;
                        if (currentChunk - flushedUpTo > 2) {
                            rotate();
                        }
                    }

                    BufferedWriter bw = null;
                    try {
                        bw = new BufferedWriter(new FileWriter(chunkFile(currentChunk), true));
                        // Line breaks are stripped so each record occupies exactly one line,
                        // matching the readLine loop in flushChunks.
                        out = out.replaceAll("[\r\n]+", "");
                        bw.write(out);
                        bw.newLine();

                        linesInChunk++;
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (bw != null) {
                            try {
                                bw.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    break;
            }
            // Drops the string reference before the message is recycled.
            msg.obj = null;
        }
    };

    /**
     * Callable from any thread; it only queues the message, and the file write happens later on
     * callbackThread.
     */
    public void record(String message) {
        handler.sendMessage(handler.obtainMessage(LOG, message));
    }

    protected void rotate() {
        flushChunks(dir, flushedUpTo, currentChunk, this);
        // Marks every chunk before the current one as handed off, while the current chunk stays
        // open for writing.
        flushedUpTo = currentChunk - 1;
    }

    private static void flushChunks(File dir, long flushedUpTo, long currentChunk, ChunkedEventLog chunkedEventLog) {
        ArrayList<File> files = new ArrayList<File>();

        // In the shown callers currentChunk is 0 only during setup, so this branch drains the
        // whole directory; otherwise only existing chunks from flushedUpTo+1 through currentChunk
        // are read.
        if(currentChunk == 0) {
            files.addAll(Arrays.asList(dir.listFiles()));
        } else {
            for (long i = (flushedUpTo + 1); i <= currentChunk; i++) {
                File f = chunkFile(dir, i);
                if (f.exists()) {
                    files.add(f);
                }
            }
        }

        for (File f : files) {

            try {
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new FileReader(f));
                    String line = br.readLine();

                    while (line != null) {
                        try {
                            chunkedEventLog.consume(line);
                        } catch (Exception e) {
                            // A line the consumer fails on is skipped
                        }
                        line = br.readLine();
                    }
                } finally {
                    if (br != null) {
                        br.close();
                    }
                }
                // Reached only after the whole file was read; a read error jumps to the outer
                // catch and leaves the file on disk.
                boolean deleteStatus = f.delete();
                if (!deleteStatus) {
                    Log.e("event", "Unable to delete event log chunk.");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * XXX: will be run from a different thread
     */
    protected abstract void consume(String line);
}
