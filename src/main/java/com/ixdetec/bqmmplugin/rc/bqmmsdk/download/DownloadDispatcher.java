/*
 * Keeps one lazily created dispatcher whose fixed thread pool runs each submitted DownloadJob;
 * jobs report their outcome through their own handler, never through this class.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job.DownloadJob;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs download jobs off the main thread, at most BQMMConstant.MAX_DOWNLOAD_TASKS at a time; later
 * jobs wait in submission order.
 */
public class DownloadDispatcher {
    private static DownloadDispatcher instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(BQMMConstant.MAX_DOWNLOAD_TASKS,
            new ThreadFactory() {
                // Read and incremented only inside the synchronized newThread, so thread names
                // stay unique: bqmm-download-1, bqmm-download-2, and so on.
                private int count;

                @Override
                public synchronized Thread newThread(Runnable runnable) {
                    Thread thread = new Thread(runnable, "bqmm-download-" + (++count));
                    // Daemon threads do not keep the JVM alive on their own.
                    thread.setDaemon(true);
                    return thread;
                }
            });

    /**
     * Synchronized so that concurrent first calls create only one dispatcher and one pool.
     */
    public static synchronized DownloadDispatcher getInstance() {
        if (instance == null) {
            instance = new DownloadDispatcher();
        }
        return instance;
    }

    public void submit(DownloadJob job) {
        // When every thread is busy, the job waits in the pool's queue.
        executor.execute(job);
    }
}
