package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task;

import java.util.Observable;

/**
 * Tells the registered DownloadObservers about every change of a download task, on the thread
 * that reports the change.
 */
public class DownloadTaskNotifier extends Observable {
    private static DownloadTaskNotifier instance;

    public static synchronized DownloadTaskNotifier getInstance() {
        if (instance == null) {
            instance = new DownloadTaskNotifier();
        }
        return instance;
    }

    public void updateTask(DownloadTask task) {
        setChanged();
        notifyObservers(task);
    }
}
