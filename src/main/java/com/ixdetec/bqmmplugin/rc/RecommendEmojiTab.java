/*
 * Supplies a recommended-emoji tab for the RongCloud emoticon board: an icon decoded from an
 * asset, and a ViewPager with one page per recommended package that is not yet installed locally.
 * When the pager is first requested it either re-renders cached packages, tells the listener after
 * a short delay when offline, or fetches recommended categories from the API. After a fetch it
 * records their guids, reads local package guids on a worker thread and posts them back through
 * the handler to filter and render. A download observer, registered when the tab is selected,
 * mirrors task progress into each package's state and button. The recommendPackages, pageViews and
 * radioButtons collections are indexed alike, so a package's index also finds its item view and
 * indicator dot.
 */
package com.ixdetec.bqmmplugin.rc;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadObserver;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.strings.TextStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.PackageDownloadListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.FileUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.DrawableFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.KeyboardViewFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.DownloadButton;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.ResourceUtils;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.category.RecommendCategoryApi;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.PackageCategory;

import io.rong.imkit.emoticon.IEmoticonTab;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecommendEmojiTab implements IEmoticonTab{
	
	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	private View pagerView;
	/**
	 * One indicator dot per rendered page; the page-change listener checks the entry at the
	 * selected position.
	 */
	private RadioButton[] radioButtons;
	/**
	 * Item views in render order; the click handler and updateDownloadButton find a package's
	 * button at the same index that indexOfPackage returns for recommendPackages.
	 */
	private List<View> pageViews = new ArrayList<View>();
	/**
	 * Compared with BQMMConstant.keyBoardParentViewpageIndex in renderPackages; the saved child
	 * page is restored only when they are equal.
	 */
	private int parentPageIndex;
	
	/**
	 * Full recommended list from the latest successful API call, before installed packages are
	 * filtered out.
	 */
	private List<EmojiPackage> packages = new ArrayList<EmojiPackage>();
	/**
	 * Packages not installed locally; this is what gets rendered and what download tasks are
	 * matched against by guid.
	 */
	private List<EmojiPackage> recommendPackages = new ArrayList<EmojiPackage>();
	private PackagePagerAdapter adapter;
	/**
	 * May be null; every call on it is guarded.
	 */
	private PackageDownloadListener listener;
	
	/**
	 * Created without a Looper argument, so it handles messages on the thread that constructs this
	 * tab, including those posted by the worker thread in loadPackageGuids.
	 */
	private Handler handler= new MessageHandler(this);
	
	private DownloadListener downloadListener = new DownloadListener(this);
	private Context context;
	
	/**
	 * The first code carries the list of local guids in msg.obj; the second only triggers
	 * onPackageAllDownload.
	 */
	private final static int GET_PACKAGEGUID_END = 74503;
	private final static int SHOW_END = 74504;
	
	/**
	 * Holds the tab weakly so a queued message does not keep it alive; messages that arrive after
	 * it is collected are dropped.
	 */
	private static class MessageHandler extends Handler {
		WeakReference<RecommendEmojiTab> hostRef;

		MessageHandler(RecommendEmojiTab host) {
			hostRef = new WeakReference<RecommendEmojiTab>(host);
		}

		@Override
		public void handleMessage(Message msg) {
			RecommendEmojiTab host = hostRef.get();
			if (host != null) {
				switch (msg.what) {
				case GET_PACKAGEGUID_END:
					// msg.obj is the List<String> built by getLocalPackageGuids; the cast is
					// unchecked.
					host.filterDownloadedPackages((List<String>) msg.obj);
					break;
				case SHOW_END:
					if (host.listener != null) {
						host.listener.onPackageAllDownload();
					}
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Downstate codes used in this class: "0" not downloaded, "1" done, "2" downloading.
	 */
	private static class DownloadListener extends DownloadObserver {
		WeakReference<RecommendEmojiTab> hostRef = null;

		DownloadListener(RecommendEmojiTab host) {
			hostRef = new WeakReference<RecommendEmojiTab>(host);
		}

		@Override
		public void onTaskUpdated(DownloadTask task) {

			if (hostRef == null || hostRef.get() == null)
				return;
			RecommendEmojiTab host = hostRef.get();
			int index = host.indexOfPackage(task.getEmojiPackage().getGuid());
			// Tasks for packages outside the recommended list are ignored.
			if (index == -1)
				return;

			if (task.state.equals(DownloadTask.DownloadState.DOWNLOADING)) {
				float progress = task.getProgress() / task.getTotalProgress();
				host.recommendPackages.get(index).setDownloadpro(progress);
				host.recommendPackages.get(index).setDownstate("2");
				host.updateDownloadButton(index, task, true, progress);

			} else if (task.state.equals(DownloadTask.DownloadState.DONE)) {
				host.recommendPackages.get(index).setDownstate("1");
				// -1 means no progress value; renderPackages shows plain downloading text instead
				// of a percentage for it.
				host.recommendPackages.get(index).setDownloadpro(-1);
				host.updateDownloadButton(index, task, false, -1);

			} else if (task.state.equals(DownloadTask.DownloadState.FAIL)) {
				host.recommendPackages.get(index).setDownstate("0");
				host.recommendPackages.get(index).setDownloadpro(-1);
				host.updateDownloadButton(index, task, false, -1);
			}

		}
	}

	@Override
	public Drawable obtainTabDrawable(Context context) {
		Drawable tabDrawable = null;
		AssetManager am = context.getResources().getAssets();
		InputStream is = null;
		try {
			is = am.open("bqmm_recommand3x.png");
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			tabDrawable = new BitmapDrawable(context.getResources() ,bitmap);

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return tabDrawable;
	}

	@Override
	public View obtainTabPager(Context context) {
		// The pager is built once and cached, so later calls return the same view without
		// refetching.
		if (pagerView != null) {
			return pagerView;
		}
		this.context = context;
		View view = KeyboardViewFactory.createPagerView(this.context);
		// The factory puts a map from view names to ids in the tag, and child views are looked up
		// through it.
		Map<Object, Integer> map = (Map<Object, Integer>) view.getTag();
		viewPager = (ViewPager) view.findViewById(map.get("fragmentChildViewPager"));
		indicatorLayout = (LinearLayout)view.findViewById(map.get("fragmentRadioGroup"));
		pagerView = view;
		// The context must be stored first, because refreshing and rendering use it.
		refreshPackages();
		return pagerView;
	}

	@Override
	public void onTableSelected(int position) {
		// Download progress reaches this tab only after it has been selected at least once.
		EmojiLoader.getInstance().addDownloadObserver(downloadListener);
	}
	
	protected void refreshPackages() {
		// Cached packages are re-rendered without a network call; with no cache and no network the
		// listener is told after 100 ms that there is nothing to show.
		if (recommendPackages.size() > 0) {
			renderPackages(recommendPackages);
		} else {
			if (!NetworkUtils.isNetworkAvailable(context)) {
				handler.sendEmptyMessageDelayed(SHOW_END, 100);
			} else {
				requestRecommendPackages();
			}
		}
	}
	
	private void requestRecommendPackages() {
		RecommendCategoryApi api = new RecommendCategoryApi();
		api.getRecommendedCategories(new ResultCallback<PackageCategory>() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(ApiResult<PackageCategory> apiResult) {
				// An id of zero counts as success; any other id, like an error, ends in
				// onPackageAllDownload so the caller stops waiting.
				if (apiResult.getId().intValue() == 0) {
					List emoticonPackages = apiResult.getData().getEmoticonPackages();
					packages = EmojiConverter.convertPackages(context, emoticonPackages);
					if (listener != null) {
						listener.onInitDataFinish(packages);
					}
					for (int i = 0; i < packages.size(); i++) {
						// Every fetched guid is saved as a recommended package before filtering,
						// including ones already installed.
						AppPreferences.getInstance().saveRecommendPackage(packages.get(i).getGuid());
					}
					// Filtering needs the installed package list, which is read off the calling
					// thread.
					loadPackageGuids();
				} else {
					KJLoger.debug("errorcode =" + apiResult.getId() + " when getCategoryDetailofRecommend");
					if (listener != null) {
						listener.onPackageAllDownload();
					}
				}
			}

			@Override
			public void onError(Throwable t) {
				KJLoger.debug("onError when getCategoryDetailofRecommend");
				if (listener != null) {
					listener.onPackageAllDownload();
				}
			}
		});
	}
	
	private void loadPackageGuids() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// get all local package guid
				Message msg = new Message();
				// The result is handed to the handler instead of being used here, so filtering and
				// view work happen on the handler's thread.
				msg.obj = getLocalPackageGuids();
				msg.what = GET_PACKAGEGUID_END;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Collects the guid of each installed package; list elements are cast to EmojiPackage.
	 */
	private List<String> getLocalPackageGuids() {
		List<?> packageList = BQMMCore.getInstance().getEmojiPackages();
		List<String> packageGuid = new ArrayList<String>();
		int count = packageList.size();
		for (int i = 0; i < count; i++) {
			packageGuid.add(((EmojiPackage) packageList.get(i)).getGuid());
		}
		return packageGuid;
	}
	
	private void filterDownloadedPackages(List<String> packageGuids) {
		// With no fetched packages the current pages are left as they are and the listener is not
		// called.
		if(packages.size() <= 0){
			return;
		}
		// A new list is built rather than clearing the old one, so the list object passed in
		// earlier is not changed.
		recommendPackages = new ArrayList<EmojiPackage>();
		int recommendCount = packages.size();
		for (int i = 0; i < recommendCount; i++) {
			EmojiPackage emojiPackage = packages.get(i);
			if (!packageGuids.contains(emojiPackage.getGuid())) {
				recommendPackages.add(emojiPackage);
				// Each remaining package starts as not downloaded; a stored "downloading" state
				// then upgrades it to "2" so a download started earlier shows as in progress.
				recommendPackages.get(recommendPackages.size()-1).setDownstate("0");
				String packageDownState = AppPreferences.getInstance().getPackageDownState(emojiPackage.getGuid());
				if (packageDownState != null && packageDownState.equals("downloading")){
					recommendPackages.get(recommendPackages.size()-1).setDownstate("2");
				}
			}		
		}	
		
		renderPackages(recommendPackages);
		// An empty result means every recommendation is installed; the all-downloaded flag is
		// saved only when a listener is present.
		if (recommendPackages.size() <= 0) {
			if (listener != null) {
				listener.onPackageAllDownload();
				AppPreferences.getInstance().setRecommendPackageAllDown(true);
			}
		} else {
			AppPreferences.getInstance().setRecommendPackageAllDown(false);
		}
	}
	
	public void setRecommendPackages(List<EmojiPackage> packages) {
		// Ignored until obtainTabPager has supplied a context; otherwise old pages and dots are
		// removed and refreshPackages renders the given list, or fetches when it is empty.
		if (context == null || context.getResources() == null) {
			return;
		}
		this.recommendPackages = packages;
		if (viewPager != null) {
			viewPager.removeAllViews();
		}
		if (indicatorLayout != null) {
			indicatorLayout.removeAllViews();
		}
		radioButtons = null;
		pageViews.clear();
		refreshPackages();
	}
	
	@SuppressLint("NewApi")
	private void renderPackages(List<EmojiPackage> recommendPackages) {
		ImageView imageView;
		TextView nameView;
		DownloadButton button;
		
		int pageCount = recommendPackages.size();
		radioButtons = new RadioButton[pageCount];
		
		for(int i = 0;i < pageCount; i++) {
			final int position = i;
			View itemView = KeyboardViewFactory.createRecommendItemView(context);
			final EmojiPackage pkg = recommendPackages.get(i);
			Map<Object,Integer> map = (Map<Object, Integer>) itemView.getTag();
			imageView = (ImageView)itemView.findViewById(map.get("recommendImageView"));
			nameView = (TextView)itemView.findViewById(map.get("recommendTextViewName"));
			button = (DownloadButton) itemView.findViewById(map.get("recommendButtonDownLoad"));
			
			// The context must be an Activity for this cast; if it is destroyed, rendering stops
			// and pages built so far get no adapter.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
					&& ((Activity) context).isDestroyed()) {
				return;
			}

			ImageLoader.with(imageView)
					.error(DrawableFactory.loadAssetDrawable("bqmm_failload.png", context))
					.load(pkg.getRecommend_pic());

			nameView.setText(pkg.getName());
			// "0" gives an enabled download button with download colors; "2" gives a disabled
			// button with plain downloading text or a percentage, e.g. downloadpro 0.456 rounds
			// 45.6 to 46; any other state keeps the button's defaults.
			if (pkg.getDownstate().equals("0")) {
				button.setEnabled(true);
				button.setState(0);
				button.reset();
				button.setCurrentText(TextStrings.downloadText);
				button.setTextColor(ResourceUtils.getColor(
						"bqmm_download_button_text_color_download",
						Color.rgb(0x36, 0xCA, 0xB6)));
				button.setStockColor(ResourceUtils.getColor(
						"bqmm_download_button_border_color_download",
						Color.rgb(0xBC, 0xBC, 0xBC)));
				button.setBackgroundColor(ResourceUtils.getColor(
						"bqmm_download_button_background_color_download",
						Color.TRANSPARENT));

			} else if (pkg.getDownstate().equals("2")) {
				button.setState(1);
				button.setEnabled(false);
				if (pkg.getDownloadpro() == -1) {
					button.setCurrentText(TextStrings.downloadingText);
				} else {
					button.setState(1);
					button.setProgressText(TextStrings.downloadingText,(Math.round(pkg.getDownloadpro() * 100)));
				}

			}
			
			pageViews.add(itemView);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Offline clicks only show a toast. Otherwise the download starts, the model
					// is marked "2" and the button is switched to its disabled downloading look at
					// once, before the observer's first update, and an event is reported with the
					// package guid and its page position.
					if (!NetworkUtils.isNetworkAvailable(context)) {
						FileUtils.showToast(context, TextStrings.networkErrorText);
						return;	
					} else{
						EmojiLoader.getInstance().downloadPackage(pkg);
						RecommendEmojiTab.this.recommendPackages.get(position).setDownstate("2");					
						// 385875971 is the id of the download button inside an item view
						View buttonView = pageViews.get(position).findViewById(385875971);
						if (buttonView != null) {
							if (buttonView instanceof DownloadButton) {
								((DownloadButton) buttonView).setState(1);
								buttonView.setEnabled(false);
								((DownloadButton) buttonView)
										.setCurrentText(TextStrings.downloadingText);
							}

						}
						BQMMEventParam eventParam = new BQMMEventParam();
						eventParam.setPackageId(pkg.getGuid());
						eventParam.setIndex(position);
						EventReporter.countEvent(EventReporter.EventName.downloadRecommendPackage.toString(), eventParam);	
					}
				}		
			});
			RadioButton rb = new RadioButton(context);
			// The background dot is set only when there is more than one page; the button drawable
			// is always set.
			if(pageCount > 1){
				rb.setBackgroundDrawable(DrawableFactory.createPointBackground());
			}
			rb.setButtonDrawable(DrawableFactory.createPointBackground());
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(BQMMConstant.FacePagePointSize, BQMMConstant.FacePagePointSize);
			params.leftMargin = 10;
			indicatorLayout.addView(rb,params);
			// The first dot starts checked; onPageSelected moves the check afterwards.
			if(i==0){
				rb.setChecked(true);
			}
			radioButtons[i] = rb;
		}
		adapter = new PackagePagerAdapter(pageViews);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				radioButtons[position].setChecked(true);
				// Stored in a shared static field so the child page can be restored after
				// re-rendering.
				BQMMConstant.keyBoardChildViewpageIndex = position;	
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
			
		});
		if(parentPageIndex == BQMMConstant.keyBoardParentViewpageIndex){
			// Clamps the saved child index to the last page; e.g. a saved index of 5 with 3 pages
			// selects page 2.
			int currentIndex = BQMMConstant.keyBoardChildViewpageIndex < pageCount ? BQMMConstant.keyBoardChildViewpageIndex : pageCount - 1;
			viewPager.setCurrentItem(currentIndex);

		}
	}
	
	/**
	 * Adapter over a fixed list of prebuilt views; instantiateItem adds the stored view itself, so
	 * a view must not already have a parent when it is added.
	 */
	private class PackagePagerAdapter extends PagerAdapter{

		private List<View> views;
		
		public PackagePagerAdapter(List<View> views) {
			super();
			this.views = views;
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		 
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes every page be dropped and recreated when the data set changes.
			return POSITION_NONE;
    	}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Positions past the end of the list are ignored instead of throwing.
			if(position < views.size()){
			container.removeView(views.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}
	}
			
	/**
	 * Linear search by guid; returns -1 when the package is not in the recommended list.
	 */
	private int indexOfPackage(String guid) {
		int count = recommendPackages.size();
		for (int i = 0; i < count; i++) {
			if (recommendPackages.get(i).getGuid().equals(guid))
				return i;
		}
		return -1;
	}

	private void updateDownloadButton(int index, DownloadTask task,
			boolean isDownloading, float progress) {
		int currentIndex = viewPager.getCurrentItem();
		int startIndex = currentIndex >= 1 ? currentIndex - 1 : 0;
		int endIndex = currentIndex >= viewPager.getChildCount() ? currentIndex
				: currentIndex + 1;
		if (currentIndex > endIndex || currentIndex < startIndex) {
			return;
		}
		// 385875971 is the id of the download button inside an item view
		View v = pageViews.get(index).findViewById(385875971);
		if (v != null) {
			if (v instanceof DownloadButton) {
				if (isDownloading) {
					((DownloadButton) v).setState(1);
					((DownloadButton) v)
							.setProgressText(TextStrings.downloadingText,
									(Math.round(progress * 100)));
					((DownloadButton) v).setBackgroundProgressColor(ResourceUtils.getColor("bqmm_recommend_download_button_progress_color", Color.TRANSPARENT));
					((DownloadButton) v).setBackgroundSecondColor(ResourceUtils.getColor("bqmm_recommend_download_button_progress_background_color", Color.TRANSPARENT));
				} else if (task.state.equals(DownloadTask.DownloadState.DONE)) {
					((DownloadButton) v)
					.setProgressText(TextStrings.downloadCompleteText,
							0.0F);
					((DownloadButton) v)
							.setCurrentText(TextStrings.downloadedText
									);
					((DownloadButton) v).setTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_downloaded", Color.rgb(0xBC,0xBC, 0xBC)));
					((DownloadButton) v).setStockColor(ResourceUtils.getColor("bqmm_download_button_border_color_downloaded", Color.rgb(0xBC,0xBC, 0xBC)));
					((DownloadButton) v).setBackgroundColor(ResourceUtils.getColor("bqmm_download_button_background_color_downloaded", Color.WHITE));
					// A completed package cannot be downloaded again from this button.
					v.setEnabled(false);
					((DownloadButton) v).setState(0);
				} else if (task.state.equals(DownloadTask.DownloadState.FAIL)) {
					((DownloadButton) v).setState(0);
					// Re-enabled so a failed download can be retried by clicking again.
					v.setEnabled(true);
					((DownloadButton) v)
							.setCurrentText(TextStrings.downloadText);
					((DownloadButton) v).setTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_download", Color.rgb(0x36, 0xCA, 0xB6)));
					((DownloadButton) v).setStockColor(ResourceUtils.getColor("bqmm_download_button_border_color_download", Color.rgb(0xBC,0xBC, 0xBC)));
					((DownloadButton) v).setBackgroundColor(ResourceUtils.getColor("bqmm_download_button_background_color_download", Color.TRANSPARENT));
				}
			}

		}
	}

}
