/*
 * Adapts java.util.Observer so subclasses receive onTaskUpdated with the task; an update carrying
 * anything other than a DownloadTask is ignored.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task;

import java.util.Observable;
import java.util.Observer;

public abstract class DownloadObserver implements Observer {

	@Override
	public void update(Observable observable, Object data) {
		if (data instanceof DownloadTask) {
			onTaskUpdated((DownloadTask) data);
		}
	}

	public abstract void onTaskUpdated(DownloadTask task);
}
