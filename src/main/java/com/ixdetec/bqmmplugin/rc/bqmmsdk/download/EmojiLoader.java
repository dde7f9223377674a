package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.WebEmoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadObserver;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadTaskNotifier;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.EmojiPackageTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.WebEmojiTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiCallback;

import java.util.List;

/**
 * The UI's entry point to downloads: package downloads, web emoji loads and download observers.
 */
public class EmojiLoader {
    private static EmojiLoader instance;
    private int webRequestCount = 0;

    public static synchronized EmojiLoader getInstance() {
        if (instance == null) {
            instance = new EmojiLoader();
        }
        return instance;
    }

    public void addDownloadObserver(DownloadObserver observer) {
        DownloadTaskNotifier.getInstance().addObserver(observer);
    }

    public void removeDownloadObserver(DownloadObserver observer) {
        DownloadTaskNotifier.getInstance().deleteObserver(observer);
    }

    /**
     * Downloads a package's files (fetching its detail first when it has no emojis). The task
     * counts as downloading from here on, also while it waits for a free slot.
     */
    public void downloadPackage(EmojiPackage emojiPackage) {
        EmojiPackageTask task = new EmojiPackageTask();
        task.setEmojiPackage(emojiPackage);
        task.state = DownloadTask.DownloadState.DOWNLOADING;
        DownloadManager.getInstance().startDownload(task);
    }

    /**
     * Downloads the web emojis' files; the callback gets the same list when all jobs reported.
     */
    public synchronized void loadWebEmojis(List<WebEmoji> emojis, EmojiCallback callback) {
        WebEmojiTask task = new WebEmojiTask();
        task.setWebEmojis(emojis);
        task.setGuid("web_emoji_request_" + (webRequestCount++));
        DownloadManager.getInstance().registerWebCallback(task, callback);
    }

    /**
     * Fetches again the files of a stored package whose files are incomplete (its emojis are
     * set), storing it with the new paths when done.
     */
    public void registerPackage(EmojiPackage emojiPackage) {
        downloadPackage(emojiPackage);
    }

    /**
     * The default package's files are fetched again the same way; its flag travels with it.
     */
    public void registerDefaultPackage(EmojiPackage emojiPackage) {
        registerPackage(emojiPackage);
    }
}
