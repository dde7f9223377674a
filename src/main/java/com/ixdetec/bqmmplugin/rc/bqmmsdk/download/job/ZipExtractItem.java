package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job;

import android.os.Handler;

import java.io.File;

/**
 * Extracts &lt;packageGuid&gt;.zip inside dir; on failure posts 15 with dir to the handler.
 */
public class ZipExtractItem {

    public ZipExtractItem(Handler handler, File dir, String packageGuid) {
        throw new UnsupportedOperationException("not written yet");
    }
}
