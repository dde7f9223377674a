package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job;

import android.os.Handler;

import java.io.File;
import java.util.List;

/**
 * Downloads one URL to dir/fileName, runs its items on the file, then posts 8 (completed) or 9
 * (failed) to the handler.
 */
public class DownloadJob {

    public DownloadJob(Handler handler, String url, File dir, String fileName) {
        throw new UnsupportedOperationException("not written yet");
    }

    public void setItems(List items) {
        throw new UnsupportedOperationException("not written yet");
    }
}
