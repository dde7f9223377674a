/*
 * Downloads a whole package as one zip into its cache folder and attaches a ZipExtractItem that
 * reports back to the same messageHandler. A completion while DOWNLOADING brings progress to its
 * total of 1. The package is then saved through BQMMCore, its saved state reset to "nomal", the
 * task marked DONE and NOTIFY_ALLPACKAGE_COMPLETED posted to the handler given to start. An unzip
 * failure deletes the file named in the message and restarts the download, up to three times,
 * before NOTIFY_ALLPACKAGE_FAILED is posted.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadDispatcher;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job.DownloadJob;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job.ZipExtractItem;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ZipDownloadTask extends DownloadTask {
    private Context context = BQMM.getInstance().getApplicationContext();
    private Handler handler;
    private int retryCount = 0;// retries already made

    private Handler messageHandler = new Handler(context.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case BQMMConstant.NOTIFY_UNZIP_FAILED:
                    retryOrFail((File) msg.obj);
                    break;
                case BQMMConstant.NOTIFY_COMPLETED:
                    if (state.equals(DownloadState.DOWNLOADING)) {
                        setProgress(getProgress() + 1);
                        if (getProgress() == getTotalProgress()) {
                            installPackage(getEmojiPackage());
                            AppPreferences.getInstance().savePackageDownState(getEmojiPackage().getGuid(), "nomal");
                            state = DownloadState.DONE;
                            ZipDownloadTask.this.sendMessage(ZipDownloadTask.this, BQMMConstant.NOTIFY_ALLPACKAGE_COMPLETED);
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Only the package record is saved here; unlike EmojiPackageTask, no per-emoji paths are
     * written.
     */
    private static void installPackage(EmojiPackage emojiPackage) {
        BQMMCore.getInstance().saveEmojiPackage(emojiPackage);
    }

    /**
     * 向Handler发送消息
     */
    private void sendMessage(ZipDownloadTask obj, int tag) {
        Message m = handler.obtainMessage();
        m.what = tag;
        m.obj = obj;
        handler.sendMessage(m);
    }
    public void start(Handler handler) {

        this.handler = handler;
        // One job: the zip with its extraction.
        setTotalProgress(1);
        // Set here, unlike in EmojiPackageTask, so completions are counted without the caller
        // setting the state first.
        state = DownloadState.DOWNLOADING;

        File cachepath = FileUtils.getCacheFile(BQMM.getInstance()
                .getApplicationContext(), getCachePath(emojiPackage.getGuid()));

        // The current time is appended as a query parameter, so each attempt, retries included,
        // requests a distinct address.
        String zipUrl = "http://emoji-zip.example/" + getEmojiPackage().getGuid() + ".zip?timestamp=" + System.currentTimeMillis();

        long size=FileUtils.getFileSize(cachepath);
        // A cache directory over DIR_CACHE_LIMIT is cleared before downloading.
        if (size>BQMMConstant.DIR_CACHE_LIMIT) {
            KJLoger.debug(cachepath + " size has exceed limit." + size);
            FileUtils.deleteFile(cachepath, false);
        }

        String filename = getEmojiPackage().getGuid()+".zip";
        DownloadJob job = new DownloadJob(messageHandler, zipUrl, cachepath, filename);
        List items = new ArrayList<>();
        items.add(new ZipExtractItem(messageHandler,cachepath, getEmojiPackage().getGuid()));
        job.setItems(items);
        DownloadDispatcher.getInstance().submit(job);
    }

    private void retryOrFail(File downloadDir) {
        // retryCount values 0, 1 and 2 all allow another try, so the fourth unzip failure is the
        // one that reports failure.
        if (retryCount <= 2) {
            retryCount++;
            downloadDir.delete();
            // The retry reuses the handler stored by the first start, so the final result still
            // reaches DownloadManager.
            start(handler);
        } else {
            downloadDir.delete();
            sendMessage(this, BQMMConstant.NOTIFY_ALLPACKAGE_FAILED);
        }
    }

    private String getCachePath(String packageid) {
        return "mmemoji_cache" + File.separator + packageid;
    }
}
