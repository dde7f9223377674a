/*
 * Downloads one image per web emoji through DownloadDispatcher and saves it under its package's
 * cache folder. Each job reports to messageHandler, where successes and failures both count. Once
 * the count equals the list size, the task posts NOTIFY_WEBEMOJI_DOWNLOAD_SUCCESS to the handler
 * given to start. DownloadManager then passes the web emojis to the callback stored under this
 * task's guid.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.WebEmoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadDispatcher;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job.DownloadJob;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job.EmojiGuidItem;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job.WebEmojiImageItem;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class WebEmojiTask {
    private Context context = BQMM.getInstance().getApplicationContext();
    private List<WebEmoji> webEmojis;
    private Handler handler;
    private String guid;

    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler(
            context.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case BQMMConstant.NOTIFY_COMPLETED:
                    setProgress(getProgress() + 1);
                    // With 5 web emojis the fifth message of either kind reports success, even if
                    // some of the files failed.
                    if (getProgress() == webEmojis.size()) {
                        WebEmojiTask.this.sendMessage(WebEmojiTask.this, BQMMConstant.NOTIFY_WEBEMOJI_DOWNLOAD_SUCCESS);
                    }
                    break;
                case BQMMConstant.NOTIFY_FAILED:
                    setProgress(getProgress() + 1);
                    if (getProgress() == webEmojis.size()) {
                        WebEmojiTask.this.sendMessage(WebEmojiTask.this, BQMMConstant.NOTIFY_WEBEMOJI_DOWNLOAD_SUCCESS);
                    }
                    break;
            }
        }
    };
    private float progress;

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * 向Handler发送消息
     */
    private void sendMessage(WebEmojiTask webEmojiTask, int tag) {
        Message m = handler.obtainMessage();
        m.what = tag;
        m.obj = webEmojiTask;
        handler.sendMessage(m);
    }

    public List<WebEmoji> getWebEmojis() {
        return webEmojis;
    }

    public void setWebEmojis(List<WebEmoji> webEmojis) {
        this.webEmojis = webEmojis;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }


    /**
     * 开始任务
     */
    public void start(Handler handler) {
        // start must run before any job answers, since sendMessage posts to the handler stored
        // here; an empty list submits nothing and so never reports.
        this.handler = handler;
        List<WebEmoji> emoji = getWebEmojis();

        setProgress(0);
        for (int i = 0; i < emoji.size(); i++) {
            String imgurl;
            DownloadJob job;
            List items = new ArrayList<>();
            WebEmoji webEmoji = emoji.get(i);

            String filename, guid, packageId;
            guid = emoji.get(i).getGuid();
            // Animated emojis are stored as IMAGE_<guid>.gif and still ones as THUMB_<guid>.png,
            // but both are fetched from the main image URL.
            if (webEmoji.getIs_animated()) {
                filename = "IMAGE_" + guid + ".gif";
            } else {
                filename = "THUMB_" + emoji.get(i).getGuid() + ".png";
            }
            imgurl = emoji.get(i).getMainImage();
            packageId = emoji.get(i).getPackageId();
            File cachepath = FileUtils.getCacheFile(BQMM.getInstance()
                    .getApplicationContext(), getCachePath(packageId));
            job = new DownloadJob(messageHandler, imgurl, cachepath,
                    filename);
            // An animated job carries an EmojiGuidItem with the extra true flag plus an image item
            // of kind 2; a still one carries only an image item of kind 1.
            if (webEmoji.getIs_animated()) {
                items.add(new EmojiGuidItem(guid, packageId, true));
                items.add(new WebEmojiImageItem(context, webEmoji, 2));
            } else
                items.add(new WebEmojiImageItem(context, webEmoji, 1));
            job.setItems(items);
            DownloadDispatcher.getInstance().submit(job);
        }
    }

    /**
     * Same layout as EmojiTask, so web emoji files share folders with the other downloads of their
     * package.
     */
    private String getCachePath(String packageid) {
        return "mmemoji_cache" + File.separator + packageid;
    }
}
