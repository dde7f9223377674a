/*
 * Downloads a package's files as separate jobs through DownloadDispatcher: the keyboard icon, then
 * a thumbnail and a main image for each emoji. Each job reports to messageHandler, which counts
 * successes only while the state is DOWNLOADING. When the count reaches the total, it saves the
 * package and emojis with their local paths, marks the task DONE and posts
 * NOTIFY_ALLPACKAGE_COMPLETED to the handler given to start. A failed job marks the task FAIL and
 * posts NOTIFY_ALLPACKAGE_FAILED, after which successes are no longer counted.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.EmojiFilePaths;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.DownloadDispatcher;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job.DownloadJob;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.job.EmojiGuidItem;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.FileUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EmojiPackageTask extends DownloadTask implements Serializable {
	/**
	 * Declared before messageHandler so it is already set when that field's initializer reads its
	 * main looper.
	 */
	private Context context = BQMM.getInstance().getApplicationContext();
	private Handler handler;

	private Handler messageHandler = new Handler(
			context.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case BQMMConstant.NOTIFY_COMPLETED:
				DownloadTaskNotifier.getInstance().updateTask(EmojiPackageTask.this);
				synchronized (EmojiPackageTask.this) {
					if (state.equals(DownloadState.DOWNLOADING)) {
						setProgress(getProgress() + 1);
						// With 3 emojis the total is 7, so the seventh counted success saves the
						// package.
						if (getProgress() == getTotalProgress()) {
							cacheEmojis(getEmojiPackage(), BQMM.getInstance().getApplicationContext());
							AppPreferences.getInstance().savePackageDownState(
									getEmojiPackage().getGuid(), "nomal");
							state = DownloadState.DONE;
							DownloadTaskNotifier.getInstance().updateTask(EmojiPackageTask.this);
							EmojiPackageTask.this.sendMessage(EmojiPackageTask.this,
									BQMMConstant.NOTIFY_ALLPACKAGE_COMPLETED);
						}
					}
				}
				break;
			case BQMMConstant.NOTIFY_FAILED:
				AppPreferences.getInstance().savePackageDownState(
						getEmojiPackage().getGuid(), "nomal");
				state = DownloadState.FAIL;
				DownloadTaskNotifier.getInstance().updateTask(EmojiPackageTask.this);
				EmojiPackageTask.this.sendMessage(EmojiPackageTask.this,
						BQMMConstant.NOTIFY_ALLPACKAGE_FAILED);
				break;
			}
		}
	};
	/**
	 * 向Handler发送消息
	 */
	private void sendMessage(EmojiPackageTask emojiPackageTask, int tag) {
		Message m = handler.obtainMessage();
		m.what = tag;
		m.obj = emojiPackageTask;
		handler.sendMessage(m);
	}

	/**
	 * Saves the package record, then gives each emoji the local paths for its thumbnail (kind 1)
	 * and main image (kind 2) before saving it.
	 */
	private static void cacheEmojis(EmojiPackage emojiPackage, Context context) {
		BQMMCore bqmm=BQMMCore.getInstance();

		// cache package items
		bqmm.saveEmojiPackage(emojiPackage);
		for (int i = 0; i < emojiPackage.getEmojis().size(); i++) {
			Emoji emoji = emojiPackage.getEmojis().get(i);
			String pathofThumb = EmojiFilePaths.getFilePath(context,
					emojiPackage.getGuid(), emoji.getGuid(), 1);
			String pathofImage = EmojiFilePaths.getFilePath(context,
					emojiPackage.getGuid(), emoji.getGuid(), 2);
			emoji.setPathofThumb(pathofThumb);
			emoji.setPathofImage(pathofImage);
			bqmm.saveEmoji(emoji);
		}
	}

	public void start(Handler handler) {
		// Stored first because sendMessage posts to this handler, so start must run before any job
		// reports.
		this.handler = handler;

		List<Emoji> emoji = getEmojiPackage().getEmojis();
		setProgress(0);
		setTotalProgress(emoji.size() * 2 + 1);
		// Index 0 is the icon, indexes 1 to n are thumbnails of emoji i-1, and indexes n+1 to 2n
		// are main images of emoji i-1-n; with n = 3, i = 4 maps to emoji 0 and i = 6 to emoji 2.
		for (int i = 0; i < emoji.size() * 2 + 1; i++) {
			String imgurl;
			DownloadJob job;
			List items = new ArrayList<>();
			File cachepath = FileUtils.getCacheFile(BQMM.getInstance()
					.getApplicationContext(), getCachePath(getEmojiPackage()
					.getGuid()));
			if (i == 0) {
				imgurl = getEmojiPackage().getChatIcon();
				job = new DownloadJob(messageHandler, imgurl, cachepath,
						"title_keyboard_icon.png");
			} else if (i > 0 && i <= emoji.size()) {
				imgurl = emoji.get(i - 1).getThumbail();
				String filename = "THUMB_" + emoji.get(i - 1).getGuid()
						+ ".png";
				job = new DownloadJob(messageHandler, imgurl, cachepath,
						filename);
			} else {
				imgurl = emoji.get(i - 1 - emoji.size()).getMainImage();
				String guid = emoji.get(i - 1 - emoji.size()).getGuid();
				String filename = "IMAGE_"
						+ emoji.get(i - 1 - emoji.size()).getGuid() + ".gif";
				job = new DownloadJob(messageHandler, imgurl, cachepath,
						filename);
				// Only main-image jobs carry an EmojiGuidItem; icon and thumbnail jobs get an
				// empty item list.
				items.add(new EmojiGuidItem(guid, getEmojiPackage().getGuid()));
			}
			job.setItems(items);
			DownloadDispatcher.getInstance().submit(job);
		}
	}

	private String getCachePath(String packageid) {
		return "mmemoji_cache" + File.separator + packageid;
	}
}
