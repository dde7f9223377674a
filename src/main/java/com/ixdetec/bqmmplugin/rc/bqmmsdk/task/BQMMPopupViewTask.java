/*
 * Looks up stickers that match a typed keyword and shows them in a horizontally scrolling popup
 * above an anchor view. run() can execute on any thread: it checks the text, merges core lookup
 * results with stored keyword matches, and posts either a show (100) or dismiss (101) message to a
 * handler on the main looper. The handler builds the popup and schedules a 5 s dismiss tagged with
 * an incremented sequence. A finger lift in the scroll view re-arms that timer with a newer
 * sequence, so only the latest timer closes the popup. The anchor and emoji text must be set
 * before run(), because run reads emojiText and the handler reads anchorView.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager.BadTokenException;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.ImageManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiSelectListeners;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.EmojiTextView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.GifMovieView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceUtils;
import com.ixdetec.bqmmplugin.rc.sop.api.callback.EmoticonUsageApi;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 输入关键字，弹出浮动表情选择框
 */
public class BQMMPopupViewTask implements Runnable{
	/**
	 * Created lazily by getInstance, so every caller shares the same anchor, text, listener and
	 * popup state.
	 */
	private static BQMMPopupViewTask instance;
	/**
	 * Held weakly so the task does not keep the anchor alive; if the anchor is collected, message
	 * 100 shows nothing and sets no timer.
	 */
	private WeakReference<View> anchorView;
	private PopupWindow popupWindow;
	/**
	 * Subtracted from the computed popup position, so a larger offsetX moves the popup left and a
	 * larger offsetY moves it up.
	 */
	private int offsetX = 0;
	private int offsetY = 0;
	private String emojiText;
	/**
	 * Scroll view of the newest popup; its touchState stops 101 timers from dismissing the popup
	 * while a finger is down or moving.
	 */
	private TouchScrollView scrollView;
	/**
	 * Receives taps on stickers; when null, getOrCreateListener installs and caches a default that
	 * sends the sticker.
	 */
	private EmojiSelectListeners.OnEmojiSelectListener selectListener;

	private BQMMPopupViewTask() {
	}

	/**
	 * Returns the shared instance, not a fresh one.
	 */
	public static BQMMPopupViewTask create() {
		return getInstance();
	}

	/**
	 * Synchronized so concurrent first calls still create only one instance.
	 */
	private static synchronized BQMMPopupViewTask getInstance() {
		if (instance == null) {
			instance = new BQMMPopupViewTask();
		}
		return instance;
	}

	@SuppressLint("NewApi")
	public void setPopupViewAnchor(View view) {
		// Replaces only the anchor; offsets set earlier stay in effect.
		anchorView =new WeakReference<View>(view);
	}

	@SuppressLint("NewApi")
	public void setPopupViewAnchor(View view, int offsetX, int offsetY) {
		anchorView = new WeakReference<View>(view);
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}

	public void setEmojiEmoText(String emoText){
		this.emojiText = emoText;
	}

	public void setOnPopupViewEmojiSelectListener(EmojiSelectListeners.OnEmojiSelectListener listener){
		selectListener = listener;
	}

	/**
	 * Every view change happens here on the UI thread, whatever thread run() used. Message 100
	 * carries the emoji list in obj; message 101 carries a sequence in arg1, where -1 means
	 * dismiss regardless of sequence.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100://显示对话框
					if(anchorView.get() == null)
						break;
					@SuppressWarnings("unchecked")
					List<Emoji> result = (List<Emoji>) msg.obj;
					popupWindow = showPopupWindow(anchorView.get(), getOrCreateListener(), result);
					Message shortcut = Message.obtain();//发送一个消息通知, 5s后销毁浮窗
					// The pre-increment tags this timer. For example, a show sets sequence 1 and a
					// later finger lift sets it to 2; when the first timer fires, its arg1 of 1 no
					// longer matches, so only the lift's timer dismisses.
					shortcut.arg1 = ++sequence;
					shortcut.what = 101;
					handler.sendMessageDelayed(shortcut, 5000);
					break;
				case 101://销毁浮窗（正在触摸时不销毁）
					// Dismisses only when no touch is in progress and the message is either the
					// latest timer or an unconditional -1 request; a -1 request arriving mid-touch
					// is dropped.
					if (!(scrollView != null && (scrollView.touchState == MotionEvent.ACTION_DOWN
							|| scrollView.touchState == MotionEvent.ACTION_MOVE)) &&
							(msg.arg1 == sequence || msg.arg1 == -1)) {
						dismissShortcutPopWindow();
					}
					break;
			}
		}
	};

	/**
	 * A failing or null lookup yields an empty list. Emojis whose package has no emojis in the
	 * core are removed; emojis with a null package id are kept.
	 */
	private List<Emoji> getEmoList(String keyword) {
		BQMMCore core = BQMMCore.getInstance();
		List<Emoji> list;
		try {
			list = core.findEmojisByText(keyword);
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		if(list == null)
			list = new ArrayList<Emoji>();
		if (list.size() > 0) {
			Iterator<Emoji> iterator = list.iterator();
			while (iterator.hasNext()) {
				Emoji emoji = iterator.next();
				if (emoji != null && emoji.getPackageId() != null
						&& core.getPackageEmojis(emoji.getPackageId()).size() <= 0) {
					iterator.remove();
				}
			}
		}
		return list;
	}

	/**
	 * 最多32个字符
	 * emojiText 含有不成对的代理字符或未定义的字符则返回
	 */
	@Override
	public void run() {
		// Rejected texts return without posting anything, so a popup already on screen stays until
		// its own timer fires.
		if (emojiText.length() > 32) {
			return;
		}
		char[] chars = emojiText.toCharArray();
		// True after a high surrogate while the matching low surrogate is still awaited.
		boolean isPair = false;
		for (int i = 0; i < chars.length; i++) {
			if (Character.isHighSurrogate(chars[i])) {
				// Two high surrogates in a row mean the first is unpaired.
				if (isPair) {
					return;
				}
				isPair = true;
				// A high surrogate as the last char has no partner.
				if (i + 1 == chars.length) {
					return;
				}
				continue;
			}
			// For a char outside the surrogate ranges, the char itself is the code point.
			int codePoint = chars[i];
			if (Character.isLowSurrogate(chars[i])) {
				isPair = false;
				// For example, high D83D followed by low DE00 combine into code point 0x1F600; a
				// low surrogate with no valid high before it rejects the text.
				if (i > 0 && Character.isSurrogatePair(chars[i - 1], chars[i])) {
					codePoint = Character.toCodePoint(chars[i - 1], chars[i]);
				} else {
					return;
				}
			} else if (isPair) {
				// A high surrogate not followed by a low one.
				return;
			}
			// Rejects code points with no assigned Unicode character.
			if (!Character.isDefined(codePoint)) {
				return;
			}
		}

		List<Emoji> list = getEmoList(emojiText);
		//快捷表情最多显示20个
		if (list.size() < 20) {
			// Stored keyword matches are added only while the core gives fewer than 20. The merge
			// skips guids already present, yet it can still push the list past 20; showPopupWindow
			// trims it back.
			List<Emoji> emojis = AppPreferences.getInstance().getEmojiKeywords(emojiText);
			if (emojis != null && emojis.size() > 0) {
				for (int i = 0, length = emojis.size(); i < length; i++) {
					if (!containsGuid(list, emojis.get(i).getGuid())) {
						list.add(emojis.get(i));
					}
				}
			}
		}
		// With no matches, an unconditional dismiss closes any popup left from an earlier keyword.
		if (list.size() > 0) {
			Message msg = Message.obtain();
			msg.what = 100;
			msg.obj = list;
			handler.sendMessage(msg);
		} else {
			Message msg = Message.obtain();
			msg.what = 101;
			msg.arg1 = -1;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Linear scan that calls equals on each listed emoji's guid.
	 */
	private boolean containsGuid(List<Emoji> list, String guid) {
		if (list.size() <= 0) {
			return false;
		}
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getGuid().equals(guid)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Shared by the show timer and the touch-up timers; it is read and written only on the main
	 * thread, in the handler and in touch dispatch.
	 */
	private int sequence = 0;
	/**
	 * The default listener acts only when BQMM has a send listener. It sends the sticker, clears
	 * the edit view, reports the use as "send", then closes the popup.
	 */
	private EmojiSelectListeners.OnEmojiSelectListener getOrCreateListener() {
		if (selectListener == null) {
			selectListener = new EmojiSelectListeners.OnEmojiSelectListener() {

				@Override
				public void onEmojiSelected(Emoji emoji) {
					if (BQMM.getInstance().getBqmmSendMsgListener() != null) {
						BQMM.getInstance().getBqmmSendMsgListener().onSendFace(emoji);
						BQMM.getInstance().getEditView().setText("");
						List<Emoticon> emoticons = new ArrayList<Emoticon>();
						Emoticon emoticon = new Emoticon();
						emoticon.setGuid(emoji.getGuid());
						emoticon.setEmoCode(emoji.getEmoCode());
						emoticon.setEmoText(emoji.getEmoText());
						emoticons.add(emoticon);
						if(emoticons != null && emoticons.size() > 0)
							EmoticonUsageApi.reportUsage("send", emoticons);
						dismissShortcutPopWindow();
					}
				}
			};
		}
		return selectListener;
	}

	/**
	 * Records the latest touch action so the dismiss timer can tell whether the user is still
	 * scrolling.
	 */
	private class TouchScrollView extends HorizontalScrollView{

		/** 最近一次触摸事件的动作，-1表示尚未触摸 **/
		private int touchState = -1;

		public TouchScrollView(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					touchState = MotionEvent.ACTION_DOWN;
					break;
				case MotionEvent.ACTION_MOVE:
					touchState = MotionEvent.ACTION_MOVE;
					break;
				// Lifting the finger, or a cancelled gesture, restarts the 5s countdown. Because
				// sequence is bumped, the timer set at show time no longer dismisses.
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					touchState = MotionEvent.ACTION_UP;
					Message msg = Message.obtain();//发送一个消息通知
					msg.arg1 = ++sequence;
					msg.what = 101;
					handler.sendMessageDelayed(msg, 5000);
					break;
			}
			// Still passes the event on, so scrolling and sticker clicks keep working.
			return super.dispatchTouchEvent(ev);
		}
	}

	@SuppressLint("NewApi")
	private PopupWindow showPopupWindow(final View view, final EmojiSelectListeners.OnEmojiSelectListener listener, final List<Emoji> list) {
		final Context context = view.getContext();
		// Keeps the first 20. remove(i) followed by i-- keeps removing index 20; for example, 23
		// items lose index 20 three times.
		if (list.size() > 20) {
			for (int i = 20; i < list.size(); i++) {
				list.remove(i);
				i--;
			}
		}
		// Overwrites the field, so touch tracking always follows the newest popup.
		scrollView = new TouchScrollView(context);
		LayoutParams svPm = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		scrollView.setLayoutParams(svPm);
		scrollView.setHorizontalScrollBarEnabled(false);

		LinearLayout llContainer = new LinearLayout(context);
		LayoutParams pm = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		llContainer.setLayoutParams(pm);
		llContainer.setBackgroundResource(ResourceUtils.getResourceId("drawable", "bqmm_shortcut_emoji_bg"));
		llContainer.setPadding(DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(5), DensityUtils.dip2px(5));
		final int emojiWidth = DensityUtils.dip2px(90);
		LayoutParams flPm = new LayoutParams(emojiWidth, emojiWidth);
		for (final Emoji emoji : list) {
			FrameLayout frameLayout = new FrameLayout(context);
			frameLayout.setLayoutParams(flPm);
			final EmojiTextView emojiTextView = new EmojiTextView(context);
			emojiTextView.setStickerSize(emojiWidth);
			frameLayout.addView(emojiTextView);
			llContainer.addView(frameLayout);
			// If the image is already local, it is shown and made clickable at once. Otherwise a
			// loading animation runs until the download completes; on failure the animation stays
			// and the cell is never clickable.
			if (emoji.getPathofImage() != null) {
				emojiTextView.showEmoji(emoji);
				emojiTextView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onEmojiSelected(emoji);
							if(context == null)
								return;
							BQMMEventParam bqmmEventParam = new BQMMEventParam();
							bqmmEventParam.setPackageId(emoji.getPackageId());
							bqmmEventParam.setEmojiId(emoji.getGuid());
							EventReporter.countEvent(EventReporter.EventName.clickPopupEmoji.toString(),bqmmEventParam);
						}
					}
				});
			} else {
				final GifMovieView gifMovieView = new GifMovieView(context);
				gifMovieView.setLayoutParams(flPm);
				frameLayout.addView(gifMovieView);
				gifMovieView.startLoadingAnimation();
				ImageManager.loadImage(emoji.getMainImage(), null, new ImageManager.ImageCallback() {
					@Override
					public void onFailure() {
					}

					@Override
					public void onComplete(final String path) {
						// The download callback may arrive off the UI thread, so view updates are
						// posted to the main handler.
						handler.post(new Runnable() {
							@Override
							public void run() {
								gifMovieView.setMovie(null);
								gifMovieView.setVisibility(View.GONE);
								emojiTextView.showEmoji(emoji);
								emojiTextView.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										if (listener != null) {
											listener.onEmojiSelected(emoji);
											if(context == null)
												return;
											BQMMEventParam bqmmEventParam = new BQMMEventParam();
											bqmmEventParam.setPackageId(emoji.getPackageId());
											bqmmEventParam.setEmojiId(emoji.getGuid());
											EventReporter.countEvent(EventReporter.EventName.clickPopupEmoji.toString(),bqmmEventParam);
										}
									}
								});
							}
						});
					}
				}, emoji.getGuid(), emoji.getPackageId());
			}
		}

		scrollView.addView(llContainer);
		// Closes the previous popup before the new one is created; the handler then stores the
		// returned window in the field.
		dismissShortcutPopWindow();
		// For example, at a density where 90dp is 270px and 5dp is 15px, three stickers give 3*270
		// + 15 + 15 = 840px. Anything wider than the screen is capped, and the rest is reached by
		// scrolling.
		int popupWidth = list.size() * emojiWidth + llContainer.getPaddingLeft() + llContainer.getPaddingRight();
		int maxWidth = DensityUtils.getScreenW(context);
		if(popupWidth > maxWidth) {
			popupWidth = maxWidth;
		}
		int popupHeight = DensityUtils.dip2px(90) + llContainer.getPaddingTop() + llContainer.getPaddingBottom();
		PopupWindow popupWindow = new PopupWindow(scrollView, popupWidth, popupHeight);
		// Not focusable, so input focus stays with the window underneath.
		popupWindow.setFocusable(false);
		popupWindow.setOutsideTouchable(true);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		try {
			// Aligns the popup's right edge with the anchor's right edge and its bottom with the
			// anchor's top, then shifts it by the offsets. If the window token is invalid, the
			// exception is only logged, and the window is still returned and the show event still
			// counted.
			popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() - popupWindow.getWidth() - offsetX, location[1] - popupWindow.getHeight() - offsetY);
		} catch (BadTokenException e) {
			e.printStackTrace();
		}
		BQMMEventParam bqmmEventParam = new BQMMEventParam();
		bqmmEventParam.setKeyword(emojiText);
		// Reports the keyword that produced this popup.
		EventReporter.countEvent(EventReporter.EventName.showEmojiPopup.toString(),bqmmEventParam);
		return popupWindow;
	}

	/**
	 * Safe to call repeatedly; nulling the field makes later calls no-ops until the next show.
	 */
	public void dismissShortcutPopWindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}
}
