/*
 * Starts one background-priority HandlerThread when the class loads and exposes its Looper, so
 * callers can build handlers whose work runs off the calling thread, all on that single queue.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public class BackgroundThread {

    private static BackgroundThread sInstance = new BackgroundThread();

    private HandlerThread thread;
    private Handler handler;

    private BackgroundThread() {
        thread = new HandlerThread("BQMMBackgroundThread",
                Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * @return background thread looper
     */
    public static Looper getLooper() {
        return sInstance.thread.getLooper();
    }
}
