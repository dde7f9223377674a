/*
 * Plugs the BQMM sticker SDK into a RongIM chat extension. On attach it configures and loads the
 * SDK, adds a GIF-search button, and turns sticker and GIF selections into EmojiMessage and
 * GifMessage sends to the extension's current conversation. getEmoticonTabs builds one emoticon
 * tab per sticker package, optionally led by a recommend tab, and records each tab in a static map
 * keyed by package GUID. The add, remove and refresh methods use that map to find the live tab
 * later. Every path reaches the extension only through a static weak reference set in
 * onAttachedToExtension, and returns quietly once that reference is null or cleared.
 */
package com.ixdetec.bqmmplugin.rc;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.BQMMGif;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.BqmmSdkManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.gif.GifSelectListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.gif.GifSuggestController;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiPackageManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.IBqmmSendMessageListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiPackageList;

import io.rong.imkit.IExtensionModule;
import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.IEmoticonClickListener;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.AnnotationNotFoundException;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BQMMExtensionModule implements IExtensionModule {

	public final static String MSG_DATA = "msg_data";
	public final static String EMOJITYPE = "emojitype";
	public final static String FACETYPE = "facetype";
	public final static String WEBTYPE = "webtype";
	public final static String TXT_MSGTYPE = "txt_msgType";

	private static String TAG = BQMMExtensionModule.class.getName();

	private static final String RECOMMEND_TAB = "recommend_tab";
	private static final String EMOJI_TAB = "emoji_tab";

	/**
	 * Weak references to the tabs handed to the extension, keyed by package GUID or by
	 * RECOMMEND_TAB. It is static, so every module instance and the nested listeners share one
	 * map, and getEmoticonTabs replaces it each time it runs.
	 */
	private static Map<String, WeakReference<IEmoticonTab>> mEmoticonTabMap;
	/**
	 * Set false in onAttachedToExtension for customer-service conversations, which makes
	 * onDetachedFromExtension, getEmoticonTabs and onInit return without doing anything.
	 */
	private boolean isEnabled = true;
	/**
	 * Holds the most recently constructed module; getInstance returns null until a constructor has
	 * run.
	 */
	private static BQMMExtensionModule mInstance;
	public static BQMMExtensionModule getInstance() {
		return mInstance;
	}

	/**
	 * Static so the static nested listeners can reach the extension, and weak so a detached
	 * extension is not kept alive; it is set to null by onDetachedFromExtension.
	 */
	private static WeakReference<RongExtension> mRongExtensionWeakReference;
	private boolean mRecommendTabHidden = false;
	/**
	 * The recommend tab last handed to the extension, held strongly so refreshRecommendTab can
	 * update it; addRecommendTab and refreshAllFaceTab replace it.
	 */
	private RecommendEmojiTab mRecommendTab;


	public BQMMExtensionModule() {
		BQMMExtensionModule.mInstance = this;
	}

	/**
	 * set recommend emoji tab hidden
     */
	public void setRecommendTabHidden(boolean recommendTabHidden) {
		this.mRecommendTabHidden = recommendTabHidden;
	}

	/**
	 * Judge recommend tab is hidden or not
     */
	public boolean isHideRecommendTab() {
		return mRecommendTabHidden;
	}

	@Override
	public void onAttachedToExtension(RongExtension rongExtension) {

		// Stored before the customer-service check, so even a disabled module records the
		// extension.
		mRongExtensionWeakReference = new WeakReference<>(rongExtension);

		// Customer-service conversations return here before the SDK is configured or any listener
		// or button is installed.
		if (rongExtension.getConversationType().getName().equals(Conversation.ConversationType.CUSTOMER_SERVICE.getName())) {
			isEnabled = false;
			return;
		} else {
			isEnabled = true;
		}

		// 从 manifest 的 meta-data 中读取融云 appkey
		String appKey = null;
		try {
			// GET_META_DATA is needed for metaData to be filled; if the package lookup fails,
			// appKey stays null and is passed to the SDK as null.
			ApplicationInfo appInfo = rongExtension.getContext().getPackageManager()
					.getApplicationInfo(rongExtension.getContext().getPackageName(), PackageManager.GET_META_DATA);
			if (appInfo != null) {
				appKey = appInfo.metaData.getString("RONG_CLOUD_APP_KEY");
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		BQMM.getInstance().setThirdPartyInitConfig(rongExtension.getContext(), "YOUR_BQMM_APP_ID", appKey);

		final GifSuggestController gifSuggestController = GifSuggestController.getInstance();

		BQMM.getInstance().load();
		EmojiPackageManager.getInstance().fetchRecommendCategories();
		BqmmSdkManager.getInstance().initialize();
		
		// 插入GIF加号
		InputStream inputStream = null;
		try {
			// If the icon asset cannot be opened, the IOException is printed and no GIF-search
			// button is added, but the rest of the setup still runs.
			inputStream = rongExtension.getContext().getResources().getAssets().open("bqmm_search_gif.png");
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			BitmapDrawable bitmapDrawable = new BitmapDrawable(rongExtension.getContext().getResources(), bitmap);

			rongExtension.addEmoticonExtraTab(rongExtension.getContext(), bitmapDrawable, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The extension is read through the weak reference at click time instead of
					// being captured, so a click after detach does nothing.
					RongExtension extension = mRongExtensionWeakReference.get();
					if (extension != null) {
						extension.collapseExtension();
						extension.showSoftInput();
						// Handler() binds to the clicking thread's looper, so showTrending runs on
						// that thread 500 ms after the panel collapsed and the soft input was
						// requested.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								gifSuggestController.showTrending();
							}
						}, 500);
					}
				}
			});
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed whether or not decoding and adding the button succeeded.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		
		gifSuggestController.bindExtension(rongExtension);
		gifSuggestController.attachListeners();

		// Face Sender
		BQMM.getInstance().setBqmmSendMsgListener(new IBqmmSendMessageListener() {
			@Override
			public void onSendFace(Emoji emoji) {
				// The face goes out as an EmojiMessage whose push text is the face's message
				// string and whose extra carries this array under MSG_DATA, typed FACETYPE.
				JSONArray messageArrObj = BQMMMessageHelper.getFaceMessageData(emoji);
				sendFaceText(BQMMMessageHelper.getFaceMessageString(emoji), messageArrObj, FACETYPE);

				// 清空输入框内容
				if (mRongExtensionWeakReference != null) {
					final RongExtension instance = mRongExtensionWeakReference.get();
					if (instance != null) {
						EditText inputEditText = instance.getInputEditText();
						inputEditText.setText("");
					}
				}
			}

			@Override
			public void onSendMixedMessage(List<Object> emojiList, boolean isMixedMessage) { // 发送图文混排消息
				// Nothing to do
			}
		});
		
		
		// Gif Sender
		gifSuggestController.setGifSender(new GifSelectListener() {
			@Override
			public void onGifSelected(BQMMGif gif) {
				// The bracketed text is both the push text and the message content; for example,
				// GIF text "hi" gives "[hi]".
				String pushContent = "[" + gif.getText() + "]";
				GifMessage gifMessage = GifMessage.obtain(pushContent);

				// A failed put is only printed, so the message still goes out with whichever
				// fields were set, shaped as {txt_msgType: webtype, msg_data: {data_id, h, w,
				// sticker_url, is_gif}}.
				JSONObject data = new JSONObject();
				try {
					data.put("data_id", gif.getSticker_id());
					data.put("h", gif.getSticker_height());
					data.put("w", gif.getSticker_width());
					data.put("sticker_url", gif.getSticker_url());
					data.put("is_gif", gif.getIs_gif());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONObject bqmmExtra = new JSONObject();
				try {
					bqmmExtra.put(TXT_MSGTYPE, WEBTYPE);
					bqmmExtra.put(MSG_DATA, data);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				gifMessage.setBqmmExtra(bqmmExtra.toString());

				sendMessage(pushContent, gifMessage);
			}
		});
		
				
		// 输入框失去焦点或键盘收起时关闭 gif 面板
		rongExtension.getInputEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only a loss of focus disables the panel; gaining focus leaves it as it was.
				if (!hasFocus) {
					gifSuggestController.setGifPanelEnabled(false);
				}
			}
		});
		// The listener runs before each draw of the input's view tree and disables the GIF panel
		// when the keyboard looks collapsed.
		rongExtension.getInputEditText().getViewTreeObserver().addOnPreDrawListener(new ExtensionPreDrawListener(gifSuggestController));
	}

	@Override
	public void onDetachedFromExtension() {
		// A disabled module set up nothing on attach, so there is nothing to destroy; its weak
		// reference is left in place.
		if (!isEnabled) {
			return;
		}
		mRongExtensionWeakReference = null;
		mRecommendTab = null;
		// Tears down the SDK loaded in onAttachedToExtension; the next attach loads it again.
		BQMM.getInstance().destroy();
	}

	@Override
	public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
		// Null means this module contributes no plugin buttons.
		return null;
	}


	/**
	 * Emoji icon click listener for add
	 */
	private static class AddTabClickListener implements IEmoticonClickListener {
		@Override
		public void onAddClick(View v) {
			if (mRongExtensionWeakReference == null) {
				return;
			}
			final RongExtension instance = mRongExtensionWeakReference.get();
			if (instance != null && instance.getContext() != null) {

				Intent intent = new Intent(instance.getContext() , EmojiPackageList.class);
				instance.getContext().startActivity(intent);
			}
		}
	}


	@Override
	public List<IEmoticonTab> getEmoticonTabs() {

		if (!isEnabled) {
			return null;
		}

		if (mRongExtensionWeakReference == null) {
			return null;
		}
		RongExtension extension = mRongExtensionWeakReference.get();

		if (extension == null) {
			return null;
		}

		// Enables the tab bar's add button, whose clicks AddTabClickListener handles.
		extension.setEmoticonTabBarAddEnable(true);
		extension.setEmoticonTabBarAddClickListener(new AddTabClickListener());

		List<IEmoticonTab> emoticonTabs = new ArrayList<>();
		// The map is rebuilt from scratch, so entries for tabs from an earlier call are dropped.
		mEmoticonTabMap = new HashMap<>();
		// Pending package changes are applied before the package lists are read, so the tabs
		// reflect them.
		EmojiPackageManager.getInstance().commitPendingChanges();

		List<EmojiPackage> recommendPackages = EmojiPackageManager.getInstance().getRecommendPackages();
		// The recommend tab appears only when it is not hidden and at least one package is
		// recommended. With it, sticker tabs start at index 1, so packages A and B give
		// [recommend, A, B]; without it, they give [A, B].
		if (!mRecommendTabHidden && recommendPackages != null && recommendPackages.size() > 0) {

			/* first part: recommend emoji tab */
			mRecommendTab = new RecommendEmojiTab();
			WeakReference weakReference = new WeakReference<IEmoticonTab>(mRecommendTab);
			emoticonTabs.add(0, mRecommendTab);
			mEmoticonTabMap.put(RECOMMEND_TAB, weakReference);

			/* second part: face emoji tab */
			List<EmojiPackage> emojiPackages = EmojiPackageManager.getInstance().getPackages();
			if (emojiPackages != null && emojiPackages.size() > 0) {
				for (int i = 0; i < emojiPackages.size(); i++) {
					EmojiTab emojiTab = new EmojiTab(emojiPackages.get(i));
					WeakReference weakEmojiPackage = new WeakReference<IEmoticonTab>(emojiTab);
					emoticonTabs.add(i + 1, emojiTab);
					// If two packages share a GUID, both get tabs but the map keeps only the later
					// one.
					mEmoticonTabMap.put(emojiPackages.get(i).getGuid(), weakEmojiPackage);
				}
			}

		} else {

			List<EmojiPackage> emojiPackages = EmojiPackageManager.getInstance().getPackages();
			if (emojiPackages != null && emojiPackages.size() > 0) {
				for (int i = 0; i < emojiPackages.size(); i++) {
					EmojiTab emojiTab = new EmojiTab(emojiPackages.get(i));
					WeakReference weakEmojiPackage = new WeakReference<IEmoticonTab>(emojiTab);
					emoticonTabs.add(i, emojiTab);
					mEmoticonTabMap.put(emojiPackages.get(i).getGuid(), weakEmojiPackage);
				}
			}
		}

		return emoticonTabs;
	}

	@Override
	public void onInit(String appKey) {
		if (!isEnabled) {
			return;
		}
		try {
			// A class without the MessageTag annotation is only printed, and the item templates
			// below are still registered.
			RongIMClient.registerMessageType(EmojiMessage.class);
			RongIMClient.registerMessageType(GifMessage.class);
		} catch (AnnotationNotFoundException e) {
			e.printStackTrace();
		}

		// 注册消息展示的Item 模板。
		RongIM.registerMessageTemplate(new EmojiMessageItemProvider());
		RongIM.registerMessageTemplate(new GifMessageItemProvider());
	}

	@Override
	public void onConnect(String token) {
	}

	@Override
	public void onDisconnect() {

	}

	@Override
	public void onReceivedMessage(Message message) {

	}

	/**
	 * Any existing recommend tab is removed before a new one goes in at index 0, so repeated calls
	 * leave one recommend tab in both the extension and the map.
	 */
	public void addRecommendTab() {
		if (mRecommendTabHidden) {
			return;
		}
		if (mRongExtensionWeakReference == null) {
			return;
		}
		final RongExtension instance = mRongExtensionWeakReference.get();
		if (instance == null) {
			return;
		}

		// Expects getEmoticonTabs to have already built mEmoticonTabMap.
		if (mEmoticonTabMap.get(RECOMMEND_TAB) != null) {
			IEmoticonTab iEmoticonTab = mEmoticonTabMap.get(RECOMMEND_TAB).get();
			if (iEmoticonTab != null) {
				instance.removeEmoticonTab(iEmoticonTab, TAG);
			}
		}

		mRecommendTab = new RecommendEmojiTab();
		instance.addEmoticonTab(0, mRecommendTab, TAG);

		mEmoticonTabMap.put(RECOMMEND_TAB, new WeakReference<IEmoticonTab>(mRecommendTab));
	}

	public void refreshRecommendTab(final List<EmojiPackage> emojiPackages) {
		if (mRecommendTabHidden) {
			return;
		}
		if (mRecommendTab == null) {
			return;
		}
		// Updates the existing tab in place instead of replacing it; does nothing until a
		// recommend tab exists.
		mRecommendTab.setRecommendPackages(emojiPackages);
	}

	public void removeRecommendTab() {
		if (mRecommendTabHidden) {
			return;
		}
		if (mRongExtensionWeakReference == null) {
			return;
		}

		final RongExtension instance = mRongExtensionWeakReference.get();
		if (instance == null) {
			return;
		}

		// The map entry and mRecommendTab are kept, so refreshRecommendTab still updates the
		// removed tab, and addRecommendTab finds it and removes it again before inserting a new
		// one.
		if (mEmoticonTabMap.containsKey(RECOMMEND_TAB)) {
			IEmoticonTab emoticonTab = mEmoticonTabMap.get(RECOMMEND_TAB).get();
			if (emoticonTab != null) {
				instance.removeEmoticonTab(emoticonTab, TAG);
			}
		}
	}


	public void removeFaceTab(final String emojiPackageGUID) {
		if (mRongExtensionWeakReference == null) {
			return;
		}
		final RongExtension rongExtension = mRongExtensionWeakReference.get();

		if (rongExtension != null) {
			// Expects the GUID to be in the map; the entry is dropped afterwards even when the
			// extension is gone.
			IEmoticonTab iEmoticonTab = mEmoticonTabMap.get(emojiPackageGUID).get();
			if (iEmoticonTab != null) {
				rongExtension.removeEmoticonTab(iEmoticonTab, TAG);
			}
		}
		mEmoticonTabMap.remove(emojiPackageGUID);
	}

	public void addFaceTab(final int position, final EmojiPackage emojiPackage) {
		if (mRongExtensionWeakReference == null) {
			return;
		}
		if (mEmoticonTabMap == null) {
			return;
		}

		// A GUID already in the map counts as already shown and is skipped.
		if (mEmoticonTabMap.containsKey(emojiPackage.getGuid())) {
			return;
		}

		EmojiTab emojiTab = new EmojiTab(emojiPackage);
		RongExtension rongExtension = mRongExtensionWeakReference.get();
		if (rongExtension != null) {
			// position may equal the current tab count, which appends. For example, with 3 tabs,
			// positions 0 to 3 are accepted, while 4 is skipped and the tab is not recorded.
			if (rongExtension.getEmoticonTabs(TAG).size() >= position) {
				rongExtension.addEmoticonTab(position, emojiTab, TAG);
				mEmoticonTabMap.put(emojiPackage.getGuid(), new WeakReference<IEmoticonTab>(emojiTab));
			}
		}
	}

	/**
	 * 刷新所有的表情面板
	 */
	public void refreshAllFaceTab() {
		if (mRongExtensionWeakReference == null) {
			return;
		}

		final RongExtension rongExtension = mRongExtensionWeakReference.get();
		if (rongExtension != null) {
			// Removes every live tab, including the recommend tab. Entries are deleted through the
			// iterator because removing from the map directly while iterating its key set would
			// throw ConcurrentModificationException.
			Iterator iterator = mEmoticonTabMap.keySet().iterator();
			while (iterator.hasNext()) {
				String emojiPackageGUID = iterator.next().toString();
				IEmoticonTab iEmoticonTab = mEmoticonTabMap.get(emojiPackageGUID).get();
				if (iEmoticonTab != null) {
					if (!emojiPackageGUID.equals(EMOJI_TAB)) {
						rongExtension.removeEmoticonTab(iEmoticonTab, TAG);
						iterator.remove();
					}
				}
			}
		}

		EmojiPackageManager.getInstance().commitPendingChanges();

		List<EmojiPackage> recommendPackages = EmojiPackageManager.getInstance().getRecommendPackages();
		// Rebuilds the same layout as getEmoticonTabs, but through addEmoticonTab and addFaceTab
		// so the tabs go into the live extension. If the extension is gone, the recommend tab is
		// created but neither added nor recorded.
		if (!mRecommendTabHidden && recommendPackages != null && recommendPackages.size() > 0) {
			mRecommendTab = new RecommendEmojiTab();
			WeakReference weakRecommend = new WeakReference<IEmoticonTab>(mRecommendTab);
			if (rongExtension != null) {
				rongExtension.addEmoticonTab(0, mRecommendTab, TAG);
				mEmoticonTabMap.put(RECOMMEND_TAB, weakRecommend);
			}

			List<EmojiPackage> emojiPackages = EmojiPackageManager.getInstance().getPackages();
			if (emojiPackages != null && emojiPackages.size() > 0) {
				for (int i = 0; i < emojiPackages.size(); i++) {
					// Offset by one so the sticker tabs sit after the recommend tab at index 0.
					addFaceTab(i + 1, emojiPackages.get(i));
				}
			}
		} else {
			List<EmojiPackage> emojiPackages = EmojiPackageManager.getInstance().getPackages();
			if (emojiPackages != null && emojiPackages.size() > 0) {
				for (int i = 0; i < emojiPackages.size(); i++) {
					addFaceTab(i, emojiPackages.get(i));
				}
			}
		}
	}

	/**
	 * Asks the package's tab for its icon again, e.g. the preset's once its package is downloaded.
	 */
	public void refreshFaceTabIcon(String emojiPackageGUID) {
		WeakReference<IEmoticonTab> tab = mEmoticonTabMap == null ? null : mEmoticonTabMap.get(emojiPackageGUID);
		if (tab != null && tab.get() != null && mRongExtensionWeakReference != null
				&& mRongExtensionWeakReference.get() != null) {
			refreshTabIcon(tab.get(), tab.get().obtainTabDrawable(mRongExtensionWeakReference.get().getContext()));
		}
	}

	public void refreshTabIcon(final IEmoticonTab iEmoticonTab, Drawable drawable) {
		if (mRongExtensionWeakReference != null) {
			final RongExtension instance = mRongExtensionWeakReference.get();
			// Does nothing once the extension is detached or collected.
			if (instance != null)
				instance.refreshEmoticonTabIcon(iEmoticonTab, drawable);
		}
	}

	public void sendMessage(String pushContent, MessageContent messageContent) {
		if (mRongExtensionWeakReference == null) {
			return;
		}
		final RongExtension instance = mRongExtensionWeakReference.get();
		if (instance == null) {
			return;
		}
		// Target and conversation type are read from the extension at send time, so the message
		// goes to whichever conversation it is attached to then.
		Message newBqmmMessage = Message.obtain(instance.getTargetId(), instance.getConversationType(), messageContent);

		// The callbacks are empty, so neither success nor errors are reported to callers.
		RongIM.getInstance().sendMessage(newBqmmMessage, pushContent, null, new IRongCallback.ISendMessageCallback() {
			@Override
			public void onAttached(Message message) {

			}

			@Override
			public void onSuccess(Message message) {

			}

			@Override
			public void onError(Message message, RongIMClient.ErrorCode errorCode) {

			}
		});
	}

	public void sendFaceText(String pushContent, JSONArray messageArrObj, String type) {
		// Expects non-null pushContent; an empty one sends nothing.
		if (pushContent.length() > 0) {

			EmojiMessage emojiMessage = EmojiMessage.obtain(pushContent);
			// The extra becomes the JSON string {txt_msgType: type, msg_data: messageArrObj}, the
			// same outer shape the GIF sender builds with WEBTYPE.
			JSONObject bqmmExtra = new JSONObject();
			try {
				bqmmExtra.put(TXT_MSGTYPE, type);
				bqmmExtra.put(MSG_DATA, messageArrObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			emojiMessage.setBqmmExtra(bqmmExtra.toString());

			sendMessage(pushContent, emojiMessage);
		}
	}

	private static class ExtensionPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
		private GifSuggestController gifSuggestController;
		private Rect visibleRect = new Rect();
		/**
		 * Smallest gap seen so far; starting at Integer.MAX_VALUE makes the first measured gap the
		 * minimum.
		 */
		int minGap = Integer.MAX_VALUE;

		private ExtensionPreDrawListener(GifSuggestController gifSuggestController) {
			this.gifSuggestController = gifSuggestController;
		}

		@Override
		public boolean onPreDraw() {
			if (mRongExtensionWeakReference == null) {
				return true;
			}
			RongExtension extension = mRongExtensionWeakReference.get();
			if (extension == null) {
				return true;
			}
			EditText rongEditText = extension.getInputEditText();

			// 输入框底部到根视图底部的距离，最小值对应键盘收起的状态
			rongEditText.getRootView().getGlobalVisibleRect(visibleRect);
			// One Rect is reused, so the root's bottom is saved here before the same Rect is
			// overwritten with the input box's bounds.
			int bottom = visibleRect.bottom;
			rongEditText.getGlobalVisibleRect(visibleRect);
			// For example, a root bottom of 1920 and an input bottom of 1800 give a gap of 120; a
			// negative gap is clamped to 0.
			int gap = bottom - visibleRect.bottom;
			if (gap < 0) {
				gap = 0;
			}

			if (gap < minGap) {
				minGap = gap;
			}

			// A gap within 20% of the minimum counts as collapsed, e.g. minGap 100 disables the
			// panel for gaps up to 120, and minGap 0 for a gap of 0.
			if (gap <= minGap * 1.2) {
				gifSuggestController.setGifPanelEnabled(false);
			}
			// Returning true lets the draw go ahead.
			return true;
		}
	}
}
