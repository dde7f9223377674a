/*
 * Runs emoji downloads from one singleton. Package tasks are capped at
 * BQMMConstant.MAX_DOWNLOAD_TASKS running at once, and any more are queued; single-emoji and
 * web-emoji tasks start at once, with a callback filed under their guid. Each task is started with
 * the shared main-looper handler and posts its result to it. That handler then calls the stored
 * callback, or for a package reports it, broadcasts it and calls onTaskFinished to free its slot
 * and start the next queued task. A package whose emoji list is empty first has its details loaded
 * through EmoticonPackageLoader before its files are fetched.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiCallback;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiDownloadCallback;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.callback.PackageCallbackApi;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticon2.EmoticonPackageLoader;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingDeque;

public class DownloadManager {
    private static DownloadManager instance;
    private static Context context;
    /**
     * Package tasks now in progress, keyed by package guid; their count is what startDownload
     * checks against MAX_DOWNLOAD_TASKS, and a task holds its slot from the moment it is accepted
     * until onTaskFinished removes it.
     */
    private HashMap<String, DownloadTask> runningTasks = new HashMap<String, DownloadTask>();
    /**
     * Package tasks that arrived while every slot was taken; onTaskFinished takes one from the
     * head each time a task ends, so they start in arrival order.
     */
    private LinkedBlockingDeque<DownloadTask> waitingQueue = new LinkedBlockingDeque<DownloadTask>();
    private LocalBroadcastManager broadcastManager;
    /**
     * Callbacks for EmojiTask and WebEmojiTask results, keyed by task guid and removed once
     * called; registering a second task with the same guid replaces the earlier callback, so only
     * the later one is called.
     */
    private HashMap<String, EmojiDownloadCallback> emojiCallbacks = new HashMap<>();
    private HashMap<String, EmojiCallback> webCallbacks = new HashMap<>();

    public static synchronized DownloadManager getInstance() {
        if (instance == null) {
            // context must be set before the constructor runs, because the handler field
            // initializer builds its Handler on this context's main looper.
            context = BQMM.getInstance().getApplicationContext();
            instance = new DownloadManager();
        }
        return instance;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(context.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case BQMMConstant.NOTIFY_EMOJI_DOWNLOAD_SUCCESS:// 彩蛋下载成功
                    dispatchEmojiCallback((EmojiTask) msg.obj);
                    break;
                case BQMMConstant.NOTIFY_ALLPACKAGE_COMPLETED:// 表情包下载成功
                    DownloadTask task = (DownloadTask) msg.obj;
                    // Only a package with a non-empty guid is reported through PackageCallbackApi;
                    // the broadcast and the release of its slot happen either way.
                    if (!TextUtils.isEmpty(task.getEmojiPackage().getGuid())) {
                        PackageCallbackApi.reportPackage(task.getEmojiPackage().getGuid(), "download");
                    }
                    sendPackageAddedBroadcast(task.getEmojiPackage().getGuid(), task.getEmojiPackage());
                    onTaskFinished(task);
                    break;
                // A failed package frees its slot and lets the next queued task start, but sends
                // no broadcast.
                case BQMMConstant.NOTIFY_ALLPACKAGE_FAILED:
                    task = (DownloadTask) msg.obj;
                    onTaskFinished(task);
                    break;
                case BQMMConstant.NOTIFY_WEBEMOJI_DOWNLOAD_SUCCESS:// 网络详情下载成功
                    dispatchWebCallback((WebEmojiTask)msg.obj);
                    break;
            }
        }
    };

    /**
     * Hands the downloaded emojis to the callback stored under the task's guid, then drops the
     * entry so a later task with the same guid starts clean.
     */
    private void dispatchEmojiCallback(EmojiTask task) {
        emojiCallbacks.get(task.getGuid()).onDownloaded(task.getEmojis());
        emojiCallbacks.remove(task.getGuid());
    }

    private void dispatchWebCallback(WebEmojiTask task) {
        webCallbacks.get(task.getGuid()).onDownloaded(task.getWebEmojis());
        webCallbacks.remove(task.getGuid());
    }


    /**
     * The callback is stored before start so it is already in the map when the task posts its
     * success message.
     */
    public void registerEmojiCallback(EmojiTask task, EmojiDownloadCallback callback) {
        this.emojiCallbacks.put(task.getGuid(), callback);
        task.start(handler);
    }

    public void registerWebCallback(WebEmojiTask task, EmojiCallback callback) {
        this.webCallbacks.put(task.getGuid(), callback);
        task.start(handler);
    }

    /**
     * Starts downloading a zip emoji package.
     */
    public void startZipDownload(ZipDownloadTask zipDownloadTask){
        zipDownloadTask.start(handler);
    }

    /**
     * The saved state becomes "downloading" even for a task that only waits in the queue. For
     * example, if MAX_DOWNLOAD_TASKS were 2 and two tasks were running, a third is queued and
     * starts only when one of them posts a finished or failed message.
     */
    public void startDownload(EmojiPackageTask task) {
        // mark the package as downloading, whether it runs now or waits in the queue
        AppPreferences.getInstance().savePackageDownState(task.getEmojiPackage().getGuid(), "downloading");

        if (runningTasks.size() >= BQMMConstant.MAX_DOWNLOAD_TASKS) {
            // wait
            waitingQueue.offer(task);
        } else {
            // fetch the package detail first when its emojis are not loaded yet
            if (task.getEmojiPackage().getEmojis() == null || task.getEmojiPackage().getEmojis().size() == 0) {
                // The task takes its slot now, while its details are still loading, so later calls
                // count it toward the limit.
                fetchPackageDetail(task);
                runningTasks.put(task.getEmojiPackage().getGuid(), task);
            } else {
                runningTasks.put(task.getEmojiPackage().getGuid(), task);
                task.start(handler);
            }
        }
    }

    /**
     * Frees the ended task's slot and then starts at most one waiting task, so each finished or
     * failed task makes room for one queued task.
     */
    private void onTaskFinished(DownloadTask task) {
        if (runningTasks.size() > 0) {
            if (runningTasks.containsKey(task.getEmojiPackage().getGuid()))
                runningTasks.remove(task.getEmojiPackage().getGuid());
        }

        // start another task in the waiting queue
        DownloadTask waitingTask = waitingQueue.poll();
        if (null == waitingTask) {
            return;
        }

        if (waitingTask instanceof EmojiPackageTask) {
            if (waitingTask.getEmojiPackage().getEmojis() == null || waitingTask.getEmojiPackage().getEmojis().size() == 0) {
                fetchAndTrack((EmojiPackageTask) waitingTask);
            } else {
                runningTasks.put(waitingTask.getEmojiPackage().getGuid(), waitingTask);
                ((EmojiPackageTask) waitingTask).start(handler);
            }
        } else if (waitingTask instanceof ZipDownloadTask) {
            // A queued zip task is started without being put in runningTasks, so it does not count
            // toward the limit.
            startZipDownload((ZipDownloadTask) waitingTask);
        }
    }

    private void fetchAndTrack(EmojiPackageTask task) {
        fetchPackageDetail(task);
        runningTasks.put(task.getEmojiPackage().getGuid(), task);
    }

    /**
     * A result id of 0 means success. In that case the converted emoji list is stored and the
     * state is set to DOWNLOADING, which EmojiPackageTask needs before it counts finished jobs,
     * and then the files are started. On any other id, or on an error, the saved state goes back
     * to "nomal", observers see FAIL, and onTaskFinished frees the slot and starts the next
     * waiting task.
     */
    private void fetchPackageDetail(final EmojiPackageTask task) {
        new EmoticonPackageLoader().loadPackage(task.getEmojiPackage().getGuid(),
                new ResultCallback<EmoticonPackage>() {

                    @Override
                    public void onSuccess(ApiResult<EmoticonPackage> result) {
                        if (result.getId() == 0) {
                            List<Emoji> emojis = EmojiConverter.toEmojiList(result.getData().getEmoticons());
                            task.state = DownloadTask.DownloadState.DOWNLOADING;
                            task.getEmojiPackage().setEmojis(emojis);
                            // A package known only by its guid takes its tab icon from the details.
                            if (task.getEmojiPackage().getChatIcon() == null) {
                                task.getEmojiPackage().setChatIcon(result.getData().getChatIcon());
                            }
                            task.start(handler);
                        } else {
                            KJLoger.debug("errorcode=" + result.getId()
                                    + " when getPackageDetail");
                            AppPreferences.getInstance().savePackageDownState(
                                    task.getEmojiPackage().getGuid(), "nomal");
                            // 标记为下载失败
                            task.state = DownloadTask.DownloadState.FAIL;
                            DownloadTaskNotifier.getInstance().updateTask(task);
                            onTaskFinished(task);
                        }
                    }

                    @Override
                    public void onError(Throwable ex) {
                        KJLoger.debug("onError when getPackageDetail" + ex.toString());
                        AppPreferences.getInstance().savePackageDownState(task.getEmojiPackage().getGuid(), "nomal");
                        // 标记为下载失败
                        task.state = DownloadTask.DownloadState.FAIL;
                        DownloadTaskNotifier.getInstance().updateTask(task);
                        onTaskFinished(task);
                    }
                });
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app see it.
     */
    protected void sendPackageAddedBroadcast(String packageGuid, EmojiPackage emojiPackage) {
        // Receivers match on the action "notification_package" and read the package guid and the
        // package from the extras; packagechange_action marks the change as an addition.
        broadcastManager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent(
                "notification_package");
        intent.putExtra("notification_package", "1");
        intent.putExtra("packagechange_action",
                "packagechange_action_add");
        intent.putExtra("packagechange_content", packageGuid);
        intent.putExtra("packagechange_package", emojiPackage);
        broadcastManager.sendBroadcast(intent);
    }
}
