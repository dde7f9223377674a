/*
 * Holds what the package download tasks share: the package, a public state that DownloadManager
 * and the subclasses set directly, and a progress count that subclasses compare with totalProgress
 * to detect completion.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;

public class DownloadTask {

	/**
	 * 标签包
	 */
	protected EmojiPackage emojiPackage;

	/**
	 * 下载状态
	 */
	public DownloadState state;

	/**
	 * 下载进度
	 */
	private float progress;

	/**
	 * 总进度
	 */
	private float totalProgress;



	public enum DownloadState {

		/*
		 * 等待中
		 */
		WAITING,

		/*
		 * 下载中
		 */
		DOWNLOADING,

		/*
		 * 停止
		 */
		PAUSE,

		/*
		 * 取消
		 */
		CANCEL,

		/*
		 * 恢复继续下载
		 */
		RESUME,

		/*
		 * 下载失败
		 */
		FAIL,

		/*
		 * 下载完成
		 */
		DONE
	}

	public EmojiPackage getEmojiPackage() {
		return emojiPackage;
	}

	public void setEmojiPackage(EmojiPackage emojiPackage) {
		this.emojiPackage = emojiPackage;
	}

	/**
	 * Counts finished jobs as whole numbers; a float holds these exactly, so subclasses can
	 * compare it with totalProgress using ==.
	 */
	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}

	public float getTotalProgress() {
		return totalProgress;
	}

	public void setTotalProgress(float totalProgress) {
		this.totalProgress = totalProgress;
	}
}
