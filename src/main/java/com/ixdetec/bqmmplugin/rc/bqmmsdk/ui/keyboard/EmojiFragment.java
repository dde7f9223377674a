/*
 * Shows the recommended emoji packages that are not yet downloaded, one per page of an inner
 * ViewPager with a radio-dot indicator, and lets the user start their downloads. On the first lazy
 * load it fetches the recommended categories, converts them into allPackages and saves their
 * guids. It then reads the downloaded guids on a worker thread and posts them to RecommendHandler,
 * which filters allPackages into recommendPackages and renders them. DownloadListener maps
 * download-task updates to positions in recommendPackages and updates each package's state string
 * ("0" not downloaded, "2" downloading, "1" done) and its visible button. The listener gets
 * onPackageAllDownload when nothing is left to recommend, when there is no network, or when the
 * request fails.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.LazyFragment;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.NetworkUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadObserver;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.text.TextStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventReporter;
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

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lint's ValidFragment check is suppressed because of the constructor that takes parentIndex.
 */
@SuppressLint("ValidFragment")
public class EmojiFragment extends LazyFragment {

    /**
     * Holds the page-indicator dots; renderPackages adds one RadioButton per rendered package.
     */
    private LinearLayout radioGroupContainer;
    /**
     * Set in createView to the hosting Activity; renderPackages casts it to Activity to check
     * whether it has been destroyed.
     */
    private Context context;

    /**
     * Cached so that repeated createView calls return the same view instead of building a new one.
     */
    private View rootView;
    private ViewPager keyboardPager;
    /**
     * One page per rendered package, in the same order as recommendPackages, so an index from a
     * click or a download update addresses both lists.
     */
    private List<View> pageViews = new ArrayList<>();
    private RadioButton[] pointButtons;
    /**
     * allPackages is the full server recommendation; recommendPackages is the not-yet-downloaded
     * subset that is actually shown, and its positions are what indexOfPackage returns.
     */
    private List<EmojiPackage> allPackages = new ArrayList<>();
    private List<EmojiPackage> recommendPackages = new ArrayList<>();
    private PackageDownloadListener listener;
    //子 viewpager 依赖 parentIndex 判断是否处于父 viewpager 的当前页
    private int parentIndex;

    /**
     * parentIndex is set only through this constructor, so a fragment recreated through the
     * no-argument constructor keeps the default 0.
     */
    @SuppressLint("ValidFragment")
    public EmojiFragment(int parentIndex){
        super();
        this.parentIndex = parentIndex;
    }
    public EmojiFragment(){
        super();
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * fragment, so results from the worker thread are handled there. Message 74503 carries the
     * list of downloaded guids, and 74504 only triggers onPackageAllDownload. The fragment is held
     * weakly, so a pending or delayed message does not keep it alive.
     */
    private static class RecommendHandler extends Handler {
        WeakReference<EmojiFragment> owner;

        RecommendHandler(EmojiFragment f) {
            owner = new WeakReference<EmojiFragment>(f);
        }

        public void handleMessage(Message msg) {

            EmojiFragment f = owner.get();

            // The fragment may already have been collected when the message arrives; the message
            // is then dropped.
            if (f == null) {
                return;
            }

            switch (msg.what) {
                case 74503:
                    f.updateRecommendList((List<String>) msg.obj);
                    break;
                case 74504:

                    if (f.listener != null) {
                        f.listener.onPackageAllDownload();
                    }
                    break;
            }

        }

    }

    private Handler handler = new RecommendHandler(this);
    private DownloadListener downloadListener = new DownloadListener(this);

    /**
     * Mirrors EmojiLoader download progress into recommendPackages and into the matching button.
     * It is held weakly and registered only between onResume and onPause.
     */
    private static class DownloadListener extends DownloadObserver {
        WeakReference<EmojiFragment> owner = null;

        DownloadListener(EmojiFragment fragment) {
            owner = new WeakReference<EmojiFragment>(fragment);
        }

        @Override
        public void onTaskUpdated(DownloadTask downloadTask) {
            if (owner == null || owner.get() == null) {
                return;
            }

            EmojiFragment f = owner.get();

            // A task whose package is not in the shown list is ignored.
            int index = f.indexOfPackage(downloadTask.getEmojiPackage().getGuid());

            if (index == -1) {
                return;
            }

            DownloadTask.DownloadState state = downloadTask.state;
            float progress;

            // Each branch updates the stored package state before the button, so a later
            // renderPackages shows the same state. Downloading stores "2" with a fraction, done
            // stores "1", and a failure goes back to "0" so the button offers the download again;
            // -1 means there is no progress value.
            if (state.equals(DownloadTask.DownloadState.DOWNLOADING)) {
                progress = downloadTask.getProgress() / downloadTask.getTotalProgress();
                f.recommendPackages.get(index).setDownloadpro(progress);
                f.recommendPackages.get(index).setDownstate("2");

                f.updateDownloadButton(index, downloadTask, true, progress);
            } else if (state.equals(DownloadTask.DownloadState.DONE)) {
                f.recommendPackages.get(index).setDownstate("1");
                f.recommendPackages.get(index).setDownloadpro(-1);

                f.updateDownloadButton(index, downloadTask, false, -1f);
            } else if (state.equals(DownloadTask.DownloadState.FAIL)) {
                f.recommendPackages.get(index).setDownstate("0");
                f.recommendPackages.get(index).setDownloadpro(-1);

                f.updateDownloadButton(index, downloadTask, false, -1f);
            }
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        context = getActivity();
        View view = KeyboardViewFactory.createPagerView(context);
        // The tag of the factory-built view is a map from names to view ids, which is how the
        // pager and the dot container are found.
        Map<String, Integer> keyMap = (Map<String, Integer>) view.getTag();
        keyboardPager = (ViewPager) view.findViewById(keyMap.get("fragmentChildViewPager"));
        radioGroupContainer = (LinearLayout) view.findViewById(keyMap.get("fragmentRadioGroup"));
        rootView = view;
        return view;
    }

    @Override
    protected void lazyLoad() {
        super.lazyLoad();
        // Packages already present, from setPackages or an earlier load, are rendered without a
        // request. With no network, the listener learns through the handler after 100 ms that
        // nothing is left to download, so that callback never runs inside lazyLoad itself.
        if (recommendPackages.size() > 0) {
            renderPackages(recommendPackages);
        } else {
            if (!NetworkUtils.isNetworkAvailable(context)) {
                handler.sendEmptyMessageDelayed(74504, 100);
            } else {
                requestPackageCategories();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the removal in onPause, so download updates reach this fragment only while
        // it is resumed.
        EmojiLoader.getInstance().addDownloadObserver(downloadListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        EmojiLoader.getInstance().removeDownloadObserver(downloadListener);
    }

    /**
     * 获取推荐表情分类
     */
    private void requestPackageCategories() {
        RecommendCategoryApi api = new RecommendCategoryApi();
        api.getRecommendedCategories(new ResultCallback<PackageCategory>() {
            @Override
            public void onSuccess(ApiResult<PackageCategory> result) {
                // An id of 0 is the only success path; any other id is logged and handled like
                // onError.
                if (result.getId() == 0) {
                    List emoticonPackages = result.getData().getEmoticonPackages();
                    // allPackages is replaced, not merged. The listener sees the full list before
                    // downloaded packages are filtered out, and every guid is saved to
                    // preferences.
                    allPackages = EmojiConverter.convertPackages(context, emoticonPackages);
                    if (listener != null) {
                        listener.onInitDataFinish(allPackages);
                    }
                    for (int i = 0; i < allPackages.size(); i++) {
                        AppPreferences.getInstance().saveRecommendPackage(allPackages.get(i).getGuid());
                    }
                    // Filtering needs the downloaded packages, which are read by
                    // loadDownloadedPackages on a worker thread.
                    loadDownloadedPackages();
                } else {
                    KJLoger.debug("errorcode =" + result.getId() + " when getCategoryDetailofRecommend");
                    if (listener != null) {
                        listener.onPackageAllDownload();
                    }
                }
            }
            @Override
            public void onError(Throwable error) {
                KJLoger.debug("onError when getCategoryDetailofRecommend");
                if (listener != null) {
                    listener.onPackageAllDownload();
                }
            }
        });

    }

    /**
     * 读取已下载表情
     */
    private void loadDownloadedPackages() {
        // The read runs on a new thread and its result goes to the handler, so updateRecommendList
        // and all view work run on the handler's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.obj = getDownloadedGuids();
                message.what = 74503;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * Runs on the worker thread started by loadDownloadedPackages. It returns the guids in
     * BQMMCore's order, or an empty list when nothing is downloaded.
     */
    private List<String> getDownloadedGuids() {

        List<EmojiPackage> downloadedList = BQMMCore.getInstance().getEmojiPackages();
        List<String> downloadedGuids = new ArrayList<>();
        for (int i = 0; i < downloadedList.size(); i++) {
            downloadedGuids.add(downloadedList.get(i).getGuid());
        }

        return downloadedGuids;
    }

    /**
     * Rebuilds recommendPackages from allPackages in their original order, keeping only guids not
     * in downloadedGuids. If allPackages is empty, nothing is rendered and the listener is not
     * called.
     */
    private void updateRecommendList(List<String> downloadedGuids) {
        if (allPackages.size() <= 0) {
            return;
        }


        recommendPackages = new ArrayList<>();
        for (int i = 0; i < allPackages.size(); i++) {
            EmojiPackage emojiPackage = allPackages.get(i);
            boolean isDownload = downloadedGuids.contains(emojiPackage.getGuid());
            if (!isDownload) {
                recommendPackages.add(emojiPackage);
                // Each kept package starts at "0". If preferences still record it as downloading,
                // it is shown as "2", so an ongoing download keeps a disabled button after the
                // list is rebuilt.
                recommendPackages.get(recommendPackages.size() - 1).setDownstate("0");
                String downloadState = AppPreferences.getInstance().getPackageDownState(emojiPackage.getGuid());
                if (downloadState != null && downloadState.equals("downloading")) {
                    recommendPackages.get(recommendPackages.size() - 1).setDownstate("2");
                }
            }
        }
        // Rendering happens even when the list is empty. The all-downloaded preference flag is
        // written true only when a listener is set, but false is written whenever packages remain.
        renderPackages(recommendPackages);
        if (recommendPackages.size() <= 0) {
            if (listener != null) {
                listener.onPackageAllDownload();
                AppPreferences.getInstance().setRecommendPackageAllDown(true);
            }
        } else {
            AppPreferences.getInstance().setRecommendPackageAllDown(false);
        }
    }

    /**
     * Builds one page and one dot per package and wires each download button, then installs the
     * adapter and the page listener. Pages are appended to pageViews. A destroyed Activity ends
     * the method inside the loop, before the adapter is set.
     */
    @SuppressLint("NewApi")
    private void renderPackages(List<EmojiPackage> packages) {

        int len = packages.size();
        pointButtons = new RadioButton[len];

        for (int i = 0; i < len; i++) {
            final int index = i;
            View view = KeyboardViewFactory.createRecommendItemView(context);
            final EmojiPackage emojiPackage = packages.get(i);
            Map<String, Integer> keyMap = (Map<String, Integer>) view.getTag();
            ImageView imageView = (ImageView) view.findViewById(keyMap.get("recommendImageView"));
            TextView textView = (TextView) view.findViewById(keyMap.get("recommendTextViewName"));
            DownloadButton downloadButton = (DownloadButton) view.findViewById(keyMap.get("recommendButtonDownLoad"));
            // Activity 已销毁时不再更新界面
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && ((Activity) context).isDestroyed()) {
                return;
            }
            // If the recommendation image fails to load, the bqmm_failload.png asset is shown
            // instead.
            ImageLoader.with(imageView).error(DrawableFactory.loadAssetDrawable("bqmm_failload.png", context)).load(emojiPackage.getRecommend_pic());
            textView.setText(emojiPackage.getName());
            // State "0" shows an enabled download button. State "2" disables it and shows either
            // plain downloading text or, when a fraction is known, a percentage: for example,
            // 0.256 gives Math.round(25.6) = 26. Any other state leaves the button as the factory
            // created it.
            if (emojiPackage.getDownstate().equals("0")) {
                downloadButton.setEnabled(true);
                downloadButton.setState(0);
                downloadButton.reset();
                downloadButton.setCurrentText(TextStrings.download);
                downloadButton.setTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_download", -13186378));
                downloadButton.setStockColor(ResourceUtils.getColor("bqmm_download_button_border_color_download", -4408132));
                downloadButton.setBackgroundColor(ResourceUtils.getColor("bqmm_download_button_background_color_download", Color.TRANSPARENT));
            } else if (emojiPackage.getDownstate().equals("2")) {
                downloadButton.setState(1);
                downloadButton.setEnabled(false);
                if (emojiPackage.getDownloadpro() == -1) {
                    downloadButton.setCurrentText(TextStrings.downloading);
                } else {
                    downloadButton.setState(1);
                    downloadButton.setProgressText(TextStrings.downloading, Math.round(emojiPackage
                            .getDownloadpro() * 100));
                }
            }
            pageViews.add(view);
            downloadButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a network, only a toast is shown. Otherwise the download starts and
                    // the package is marked "2" at once, so a re-render keeps the button disabled.
                    // The button switches to downloading before any progress arrives, and an event
                    // is reported with the package guid and index, the position captured when this
                    // page was rendered.
                    if (!NetworkUtils.isNetworkAvailable(context)) {
                        FileUtils.showToast(context, TextStrings.networkUnavailable);
                        return;
                    }
                    EmojiLoader.getInstance().downloadPackage(emojiPackage);
                    recommendPackages.get(index).setDownstate("2");
                    // 385875971 为推荐页下载按钮的 id
                    View view = pageViews.get(index).
                            findViewById(385875971);
                    if (view != null && view instanceof DownloadButton) {
                        DownloadButton downloadButton = (DownloadButton) view;
                        downloadButton.setState(1);
                        downloadButton.setEnabled(false);

                        downloadButton.setCurrentText(TextStrings.downloading);
                    }

                    BQMMEventParam eventParam = new BQMMEventParam();
                    eventParam.setPackageId(emojiPackage.getGuid());
                    eventParam.setIndex(index);
                    EventReporter.countEvent(EventReporter.EventName.downloadRecommendPackage.toString(), eventParam);
                }
            });

            RadioButton radioButton = new RadioButton(context);
            // With a single package, the dot gets no background drawable and only the button
            // drawable.
            if (len > 1) {
                radioButton.setBackgroundDrawable(DrawableFactory
                        .createPointBackground());
            }
            radioButton.setButtonDrawable(DrawableFactory.createPointBackground());
            RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(BQMMConstant.FacePagePointSize,
                    BQMMConstant.FacePagePointSize);
            layoutParams.leftMargin = 10;

            radioGroupContainer.addView(radioButton, layoutParams);

            // The first dot starts checked; onPageSelected moves the check as the pages change.
            if (i == 0) {
                radioButton.setChecked(true);
            }

            pointButtons[i] = radioButton;
        }

        // The adapter keeps the same pageViews list rather than a copy.
        PackagePagerAdapter pagerAdapter = new PackagePagerAdapter(pageViews);

        keyboardPager.setAdapter(pagerAdapter);
        keyboardPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Keeps the dots and the shared BQMMConstant child index in step with the visible
            // page; renderPackages reads that index back when it restores the position.
            @Override
            public void onPageSelected(int position) {
                // Pages and dots are created one per package in the same loop, so position is a
                // valid index into pointButtons.
                pointButtons[position].setChecked(true);
                //记录子 viewpager 当前的位置
                BQMMConstant.keyBoardChildViewpageIndex = position;
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        //仅当处于父 viewpager 当前页时恢复子 viewpager 的位置
        if(parentIndex == BQMMConstant.keyBoardParentViewpageIndex){
            //记录的位置超出范围时取最后一页
            keyboardPager.setCurrentItem(BQMMConstant.keyBoardChildViewpageIndex >= len ? len - 1 : BQMMConstant.keyBoardChildViewpageIndex);
        }
    }

    /**
     * Serves views that were built in advance. instantiateItem attaches the stored view and
     * returns it as the page key, destroyItem detaches it, and isViewFromObject therefore compares
     * by identity.
     */
    private class PackagePagerAdapter extends PagerAdapter {

        private List<View> pages;

        public PackagePagerAdapter(List<View> pages) {
            this.pages = pages;
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the default result, so notifyDataSetChanged does not rebuild pages that
            // already exist.
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(pages.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(pages.get(position));
            return pages.get(position);
        }
    }

    public void setListener(PackageDownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Stores the given list itself; if it is non-empty, lazyLoad renders it directly and skips the
     * request.
     */
    public void setPackages(List<EmojiPackage> packages) {
        recommendPackages = packages;
    }

    /**
     * Jumps without animation to the last shown package; keyboardPager is null until createView
     * has run.
     */
    public void scrollToLast() {
        if (keyboardPager != null) {
            keyboardPager.setCurrentItem(recommendPackages.size()-1,false);
        }
    }

    public void scrollToFirst() {
        if (keyboardPager != null) {
            keyboardPager.setCurrentItem(0,false);
        }
    }

    /**
     * prepareAsPreviousPage shows the last package and prepareAsNextPage shows the first, both
     * without animation.
     */
    @Override
    public void prepareAsPreviousPage() {
        scrollToLast();
    }

    @Override
    public void prepareAsNextPage() {
        scrollToFirst();
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Scans recommendPackages linearly by guid and returns the first match, or -1, which the
     * caller treats as not shown.
     */
    private int indexOfPackage(String packageId) {
        int index = -1;
        for (int i = 0; i < recommendPackages.size(); i++) {
            if (recommendPackages.get(i).getGuid().equals(packageId)) {
                index = i;
                break;
            }
        }

        return index;
    }

    /**
     * Works on the page at index in pageViews, found by the button id, and returns quietly if that
     * view is missing or is not a DownloadButton. start and end span the current item plus or
     * minus one (current 3 gives 2 to 4), and currentIndex is compared against them before the
     * page is touched.
     */
    private void updateDownloadButton(int index, DownloadTask downloadTask, boolean downloading, float progress) {
        int currentIndex = keyboardPager.getCurrentItem();
        int start = (currentIndex >= 1) ? currentIndex - 1 : 0;
        int end = (currentIndex >= keyboardPager.getChildCount()) ? currentIndex : currentIndex + 1;

        if (currentIndex <= end && currentIndex >= start) {
            View view = pageViews.get(index).findViewById(385875971);
            if (view == null || !(view instanceof DownloadButton)) {
                return;
            }
            // While downloading, the button shows a percentage over the progress colors; for
            // example, a progress of 0.4 gives 40.
            if (downloading) {
                ((DownloadButton) view).setState(1);
                ((DownloadButton) view).setProgressText(TextStrings.downloading, Math.round
                        (progress * 100));
                ((DownloadButton) view).setBackgroundProgressColor(ResourceUtils.getColor("bqmm_recommend_download_button_progress_color", Color.TRANSPARENT));
                ((DownloadButton) view).setBackgroundSecondColor(ResourceUtils.getColor("bqmm_recommend_download_button_progress_background_color", Color.TRANSPARENT));

            } else {
                // When done, the button is disabled and shows the downloaded text and colors. On
                // failure it is re-enabled with the download look, so the user can start the
                // download again.
                if (downloadTask.state.equals(DownloadTask.DownloadState.DONE)) {
                    ((DownloadButton) view).setProgressText(TextStrings.finishing, 0.0F);
                    ((DownloadButton) view).setCurrentText(TextStrings.downloaded);
                    ((DownloadButton) view).setTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_downloaded", -4408132));
                    ((DownloadButton) view).setStockColor(ResourceUtils.getColor("bqmm_download_button_border_color_downloaded", -4408132));
                    view.setBackgroundColor(ResourceUtils.getColor("bqmm_download_button_background_color_downloaded", Color.WHITE));
                    view.setEnabled(false);
                    ((DownloadButton) view).setState(0);
                } else if (downloadTask.state.equals(DownloadTask.DownloadState.FAIL)) {
                    ((DownloadButton) view).setState(0);
                    view.setEnabled(true);
                    ((DownloadButton) view).setCurrentText(TextStrings.download);
                    ((DownloadButton) view).setTextColor(ResourceUtils.getColor("bqmm_download_button_text_color_download", -13186378));
                    ((DownloadButton) view).setStockColor(ResourceUtils.getColor("bqmm_download_button_border_color_download", -4408132));
                    view.setBackgroundColor(ResourceUtils.getColor("bqmm_download_button_background_color_download", Color.TRANSPARENT));
                }
            }

        }
    }
}
