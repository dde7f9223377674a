/*
 * Downloads the thumbnail and main image of each emoji in a list, which may span packages, since
 * every file goes under its own emoji's package cache folder. Each job reports to messageHandler,
 * where completions and failures count alike. When the count reaches twice the list size, the task
 * posts NOTIFY_EMOJI_DOWNLOAD_SUCCESS to the handler given to start, and DownloadManager turns
 * this into a callback call with this task's emojis.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadDispatcher;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job.DownloadJob;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job.EmojiGuidItem;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job.EmojiImageItem;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EmojiTask {
	private Context context = BQMM.getInstance().getApplicationContext();
	private List<Emoji> emojis;
	private Handler handler;
	private String guid;

	@SuppressLint("HandlerLeak")
	private Handler messageHandler = new Handler(
			context.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case BQMMConstant.NOTIFY_COMPLETED:
				setProgress(getProgress() + 1);
				// Failed files still count, so success is reported once all 2n jobs have answered;
				// with 2 emojis that is the fourth message of either kind.
				if (getProgress() == emojis.size() * 2) {
					EmojiTask.this.sendMessage(EmojiTask.this, BQMMConstant.NOTIFY_EMOJI_DOWNLOAD_SUCCESS);
				}
				break;
			case BQMMConstant.NOTIFY_FAILED:
				setProgress(getProgress() + 1);
				if (getProgress() == emojis.size() * 2) {
					EmojiTask.this.sendMessage(EmojiTask.this, BQMMConstant.NOTIFY_EMOJI_DOWNLOAD_SUCCESS);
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
	private void sendMessage(EmojiTask emojiTask, int tag) {
		Message m = handler.obtainMessage();
		m.what = tag;
		m.obj = emojiTask;
		handler.sendMessage(m);
	}

	public List<Emoji> getEmojis() {
		return emojis;
	}

	public void setEmojis(List<Emoji> emojis) {
		this.emojis = emojis;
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
		// Stored before any job is submitted because sendMessage posts to it; an empty list
		// submits no job, so no message arrives and success is never posted from here.
		this.handler = handler;
		List<Emoji> emoji = getEmojis();
		
		setProgress(0);
		for (int i = 0; i < emoji.size() * 2; i++) {
			String imgurl;
			DownloadJob job;
			List items = new ArrayList<>();
			// The first n indexes are thumbnails and the rest are main images of emoji i-n; with n
			// = 2, i = 3 is the main image of emoji 1.
			if (i < emoji.size()) {
				String filename = "THUMB_" + emoji.get(i).getGuid() + ".png";
				imgurl = emoji.get(i).getThumbail();
				String packageId = emoji.get(i).getPackageId();
				File cachepath = FileUtils.getCacheFile(BQMM.getInstance()
						.getApplicationContext(), getCachePath(packageId));
				job = new DownloadJob(messageHandler, imgurl, cachepath,
						filename);
				Emoji current = emoji.get(i);
				// The kind passed to EmojiImageItem is 1 for a thumbnail job and 2 for a
				// main-image job, matching the file being fetched.
				items.add(new EmojiImageItem(context,current, 1));
			} else {
				String guid = emoji.get(i - emoji.size()).getGuid();
				String filename = "IMAGE_" + guid + ".gif";
				imgurl = emoji.get(i - emoji.size()).getMainImage();
				String packageId = emoji.get(i - emoji.size()).getPackageId();
				File cachepath = FileUtils.getCacheFile(BQMM.getInstance()
						.getApplicationContext(), getCachePath(packageId));
				job = new DownloadJob(messageHandler, imgurl, cachepath,
						filename);
				items.add(new EmojiGuidItem(guid, packageId));
				
				Emoji current = emoji.get(i - emoji.size());
				items.add(new EmojiImageItem(context,current, 2)); 
			}
			job.setItems(items);
			DownloadDispatcher.getInstance().submit(job);
		}
	}

	/**
	 * Uses the same folder layout as the package tasks, so these files land beside a downloaded
	 * package's files.
	 */
	private String getCachePath(String packageid) {
		return "mmemoji_cache" + File.separator + packageid;
	}
}
