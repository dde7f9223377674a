package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job.DownloadJob;

/**
 * Runs download jobs off the main thread.
 */
public class DownloadDispatcher {
    private static DownloadDispatcher instance;

    public static synchronized DownloadDispatcher getInstance() {
        if (instance == null) {
            instance = new DownloadDispatcher();
        }
        return instance;
    }

    public void submit(DownloadJob job) {
        throw new UnsupportedOperationException("not written yet");
    }
}
