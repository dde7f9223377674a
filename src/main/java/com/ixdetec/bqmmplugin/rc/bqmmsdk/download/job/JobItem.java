package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job;

import java.io.File;

/**
 * A step a DownloadJob runs on its file once the download succeeded.
 */
interface JobItem {

    /**
     * @return false when the job is to report a failure
     */
    boolean onDownloaded(File file);
}
