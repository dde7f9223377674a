package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job;

import android.os.Handler;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.ImageDownloader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads one URL to dir/fileName, runs its items on the file in order, then posts 8
 * (completed) or 9 (failed: the download or an item failed; the items after it do not run) to the
 * handler. Run by DownloadDispatcher on a worker thread.
 */
public class DownloadJob implements Runnable {
    private final Handler handler;
    private final String url;
    private final File file;
    private List items = new ArrayList();

    public DownloadJob(Handler handler, String url, File dir, String fileName) {
        this.handler = handler;
        this.url = url;
        this.file = new File(dir, fileName);
    }

    /**
     * @param items EmojiGuidItem, EmojiImageItem, WebEmojiImageItem or ZipExtractItem
     */
    public void setItems(List items) {
        this.items = items;
    }

    @Override
    public void run() {
        boolean ok = ImageDownloader.download(url, file);
        for (int i = 0; ok && i < items.size(); i++) {
            ok = ((JobItem) items.get(i)).onDownloaded(file);
        }
        handler.sendEmptyMessage(ok ? BQMMConstant.NOTIFY_COMPLETED : BQMMConstant.NOTIFY_FAILED);
    }
}
