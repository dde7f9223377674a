/*
 * Renders a chat emoji keyboard as a RelativeLayout whose child view comes from
 * KeyboardViewFactory and whose tabs are a ViewPager fed by KeyboardPagerAdapter and mirrored by a
 * PagerSlidingTabStrip. After inflation, bindViews resolves the subviews and makes the first
 * reloadPackages pass. That pass takes the package list from EmojiPackageManager, may prepend a
 * synthetic unicode package and a recommend tab, and hands the result to setupAdapter. Later
 * refreshes come from the EmojiPackageManager observer (update) or from refreshByNotify, and run
 * only while the window has focus, otherwise waiting in pendingRefresh until focus returns. A
 * separate default-package chain (retryInit, requestCategory, loadPackageDetail, then EmojiLoader
 * download) reports back through DownloadListener, which only receives events after initKeyboard
 * registers it.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.KeyboardPagerAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.PackageCategoryBean;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.BqmmSdkManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadObserver;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.task.DownloadTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiPackageManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiPackageList;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.KeyboardViewFactory;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.category.CategoryCodeApi;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticon2.EmoticonPackageLoader;
import com.ixdetec.bqmmplugin.rc.sop.api.newtip.NewEmojiTipLoader;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.NewEmojiTip;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.PackageCategory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * BQMMKeyboard用于聊天界面展示表情键盘
 * reloadPackages()主要分为以下几步： (1) getPackages的数据（packages）
 * （2）recommendPackages （3）packages的第一个是不是为"0" （4）setupAdapter 加载adapter 将包数据和预加载数据
 * （recommendPackages）都加载adapter里面
 */
public class BQMMKeyboard extends RelativeLayout
        implements PackageDataListener, FaceDataListener,
        TopPageListener, PackageDownloadListener, PreloadDataListener,
        Observer {
    /**
     * Looked up in bindViews only when isGifEnabled is true, so it stays null otherwise.
     */
    private RelativeLayout gifButton;

    private View rootView;
    private Context context;
    /**
     * Mirrors the last onWindowFocusChanged value and decides whether a refresh runs at once or is
     * deferred through pendingRefresh.
     */
    private boolean windowHasFocus = false;
    /**
     * Set when a refresh is requested without window focus; reloadPackages clears it first, so a
     * deferred refresh runs once on the next focus gain.
     */
    private boolean pendingRefresh;
    /**
     * Reset to 0 on each attach and set to 1 on each focus gain.
     */
    private int windowFocusCount;
    /**
     * True from beginInit until the default-package chain ends, either by a DONE download or by
     * any failure path. retryInit returns early while it is set.
     */
    private boolean initializing = false;
    /**
     * Key recorded by update() through getTabKeyAt and turned back into a position by findTabIndex
     * on the next setupAdapter: "0" for the recommend tab, "1" for tab type 1, "3" for a default
     * package without guid, otherwise the package guid.
     */
    private String currentTabKey;
    /**
     * Set on detach and cleared by initKeyboard; refreshByNotify does nothing while it is true.
     */
    private boolean destroyed;
    /**
     * Field initializers run after super() and before the constructor body, so initView already
     * reads true here; no code in this class assigns it afterwards.
     */
    private boolean gifButtonEnabled = true;
    /**
     * Only stored and returned through the two accessors; nothing in this class reads it.
     */
    private boolean inSearchMode = false;

    public boolean getIsInSearchMode() {
        return inSearchMode;
    }

    public void setIsInSearchMode(boolean value) {
        inSearchMode = value;
    }

    public BQMMKeyboard(Context context) {
        super(context);
        initView(context);
    }

    public BQMMKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BQMMKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Each constructor ends here. bqmmCore must be set before the first reloadPackages, because
     * addUnicodeEmojiPackage reads emojis through it.
     */
    private void initView(Context context) {
        this.context = context;
        // The factory's view carries a tag map from names to view ids, which bindViews uses
        // instead of fixed resource ids.
        this.rootView = KeyboardViewFactory.createKeyboardView(context, isGifEnabled());
        bqmmCore = BQMMCore.getInstance();
        this.addView(rootView);
    }

    private boolean isGifEnabled() {
        return gifButtonEnabled;
    }

    /**
     * Created once, on the first setupAdapter, and reused for every later reload.
     */
    private KeyboardPagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private KeyboardListener keyboardListener;
    /**
     * The list shown as tabs. addUnicodeEmojiPackage and reloadPackages change it in place by
     * inserting and removing entries at index 0.
     */
    private List<EmojiPackage> packages;
    /**
     * Last successful result of loadNewEmojiTip; the store button reads it to save the seen
     * timestamp.
     */
    private NewEmojiTip newEmojiTip;
    /**
     * Filled by onInitFaceData and keyed by package id. Each callback adds one entry, and the
     * whole map is passed to the adapter again.
     */
    private Map<String, List<Emoji>> packageFaceData = new HashMap<>();
    /**
     * Same scheme as packageFaceData, filled by onInitPreloadData.
     */
    private Map<String, List<Emoji>> preloadData = new HashMap<>();

    /**
     * Pager position captured in update() just before the tab key is computed from it.
     */
    private int currentPageIndex;
    /**
     * When non-empty, reloadPackages makes sure a recommend tab (tab type "0") sits at index 0.
     */
    private List<EmojiPackage> recommendPackages;
    private RelativeLayout storeButton;
    private ImageView newEmojiTipView;

    /**
     * When the SDK's unicode flag is on, replaces the first default package (IsDefaultPackage "0")
     * with a synthetic, already-downloaded unicode package at index 0, sets every tab type to "2"
     * and caches quick emojis from emoji packages. The list is changed in place and returned.
     * Example: [A(default), B, C] becomes [U, B, C], all with tab type "2". U is itself marked
     * default "0", so if the same list runs through again, U is removed and re-added rather than
     * duplicated.
     */
    private List<EmojiPackage> addUnicodeEmojiPackage(List<EmojiPackage> packages) {
        if (BQMM.getInstance().getShowUnicodeEmoji()) {
            EmojiPackage existDefaultPackage = findDefaultPackage(packages);
            if (existDefaultPackage != null) {
                packages.remove(existDefaultPackage);
            }

            EmojiPackage unicodePackage = new EmojiPackage();
            unicodePackage.setGuid("defatul_unicode_emoji");
            unicodePackage.setIsDefaultPackage("0");
            unicodePackage.setIshaddown(true);
            unicodePackage.setTab_type("2");
            // Runs after the removal and before the insertion, so the synthetic package is neither
            // retagged here nor asked for emojis.
            for (int i = 0; i < packages.size(); i++) {
                packages.get(i).setTab_type("2");
                if (packages.get(i).getGuid() != null
                        && packages.get(i).is_emoji()) {
                    cacheQuickEmojis(bqmmCore.getPackageEmojis(packages.get(i).getGuid()));
                }
            }

            packages.add(0, unicodePackage);
        }
        return packages;
    }

    /**
     * Adds to the shared quick-emoji map keyed by emo code. An existing code is left untouched, so
     * the first package to supply a code wins.
     */
    private void cacheQuickEmojis(List<Emoji> emojis) {
        for (Emoji emoji : emojis) {
            if (BQMM.getInstance().getmQuickEmojis()
                    .get(emoji.getEmoCode()) == null) {
                BQMM.getInstance().getmQuickEmojis()
                        .put(emoji.getEmoCode(), emoji);
            }
        }
    }

    private BQMMCore bqmmCore;
    // 正常表情的dataList
    private List<Emoji> emojis = new ArrayList<>();
    /**
     * Set by requestCategory. DownloadListener ignores every task until it is set and then only
     * follows the category's first package.
     */
    private PackageCategoryBean categoryBean;
    /**
     * Created and registered in initKeyboard; removed again by destory and on detach.
     */
    private DownloadListener downloadListener;
    /**
     * Forwarding wrapper rebuilt by bindListener on each setupAdapter. It reads keyboardListener
     * at call time, so a listener set later still receives events.
     */
    private KeyboardListener innerListener;

    /**
     * Being static, it holds no implicit reference to the keyboard, only the weak one, so the
     * observer registered with EmojiLoader does not by itself keep the view reachable.
     */
    private static class DownloadListener extends DownloadObserver {
        WeakReference<BQMMKeyboard> keyboardRef = null;

        DownloadListener(BQMMKeyboard keyboard) {
            keyboardRef = new WeakReference<>(keyboard);
        }

        @Override
        public void onTaskUpdated(DownloadTask task) {
            // Once the keyboard has been collected, updates are ignored.
            BQMMKeyboard keyboard = keyboardRef.get();
            if (keyboard != null) {

                if (keyboard.categoryBean == null) {
                    return;
                }

                // Only the download of the default category's first package matters here; get(0)
                // requires that category to hold at least one package.
                if (!task.getEmojiPackage().getGuid()
                        .equals(keyboard.categoryBean.getEmojiPackages()
                                .get(0).getGuid())) {
                    return;
                }

                KJLoger.debug(task.state.name());

                // DOWNLOADING disables the store button. DONE marks the package downloaded ("1"),
                // enables the button and ends initialization. FAIL ends initialization and
                // refreshes with the fail action. Any other state does nothing.
                if (task.state.equals(DownloadTask.DownloadState.DOWNLOADING)) {
                    keyboard.storeButton.setEnabled(false);
                } else if (task.state.equals(DownloadTask.DownloadState.DONE)) {
                    keyboard.categoryBean.getEmojiPackages().get(0)
                            .setDownstate("1");
                    keyboard.storeButton.setEnabled(true);
                    keyboard.initializing = false;
                    EventReporter
                            .reportEvent(EventReporter.EventName.initializeKeyboardSuccess
                                    .toString());
                } else if (task.state.equals(DownloadTask.DownloadState.FAIL)) {
                    keyboard.initializing = false;
                    // The fail action sets the default package's ishaddown back to true in
                    // handleInitAction before the reload.
                    keyboard.refreshByNotify("keyboard_init_fail");
                    EventReporter
                            .reportEvent(EventReporter.EventName.initializeKeyboardFail
                                    .toString());
                }
            }
        }
    }

    /**
     * 请求CategoryBean
     */
    private void requestCategory() {
        // First step of the default-package chain: fetches the "default" category, converts it,
        // and continues with the detail of its first package.
        new CategoryCodeApi().getCategoryByCode(
                "default",
                new ResultCallback<PackageCategory>() {
                    @Override
                    public void onSuccess(ApiResult<PackageCategory> response) {
                        // Response id 0 counts as success; any other id, like onError, ends
                        // initialization as a failure and refreshes with the fail action.
                        if (response.getId() == 0) {
                            PackageCategory category = response.getData();
                            categoryBean = EmojiConverter.toCategoryBean(context, category);
                            if (categoryBean != null) {
                                loadPackageDetail(categoryBean
                                        .getEmojiPackages().get(0).getGuid());
                            }
                        } else {
                            KJLoger.debug("errorcode="
                                    + response.getId() + "when getCategoryDetailsByCode");
                            initializing = false;
                            refreshByNotify("keyboard_init_fail");
                        }
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        initializing = false;
                        KJLoger.debug("onError when getCategoryDetailsByCode");
                        refreshByNotify("keyboard_init_fail");
                    }
                });
    }

    /**
     * 请求默认分类下emoji的详情
     */
    private void loadPackageDetail(String packageId) {
        // Second step: fetches the package's emoticons, converts them, attaches them to the
        // category's first package and hands that package to EmojiLoader for download.
        new EmoticonPackageLoader().loadPackage(packageId,
                new ResultCallback<EmoticonPackage>() {
                    @Override
                    public void onSuccess(ApiResult<EmoticonPackage> response) {
                        if (response.getId() == 0) {
                            List emojisResp = response.getData().getEmoticons();
                            emojis = EmojiConverter.toEmojiList(emojisResp);
                            categoryBean.getEmojiPackages().get(0).setEmojis(
                                    emojis);
                            EmojiPackage emojiPackage = categoryBean
                                    .getEmojiPackages().get(0);
                            emojiPackage.setEmojis(emojis);
                            // Progress and completion of this download reach the keyboard through
                            // DownloadListener.onTaskUpdated.
                            EmojiLoader.getInstance().downloadPackage(emojiPackage);
                        } else {
                            KJLoger.debug("errorcode="
                                    + response.getId()
                                    + " when getPackageDetail");
                            initializing = false;
                            refreshByNotify("keyboard_init_fail");
                        }
                    }
                    @Override
                    public void onError(Throwable throwable) {
                        initializing = false;
                        refreshByNotify("keyboard_init_fail");
                    }
                });
    }

    /**
     * Has to run before download or package-manager events reach this view. Detaching undoes both
     * registrations and sets destroyed, so after a re-attach it has to run again for refreshes to
     * take effect.
     */
    public void initKeyboard() {
        downloadListener = new DownloadListener(this);
        EmojiLoader.getInstance().addDownloadObserver(downloadListener);
        EmojiPackageManager.getInstance().addObserver(this);
        destroyed = false;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bindViews();
    }

    private GifButtonClickListener gifClickListener;

    public void setGifButtonClickListener(
            GifButtonClickListener gifButtonClickListener) {
        gifClickListener = gifButtonClickListener;
    }

    /**
     * Starts the SDK manager, resolves subviews through the tag map, wires the tab strip, the
     * optional gif button and the store button, and starts the new-emoji check and the first
     * package load.
     */
    private void bindViews() {
        EmojiPackageManager.getInstance();
        BqmmSdkManager.getInstance().initialize();
        // Each key looked up below must be present in the map, since a missing key unboxes null
        // into findViewById's int argument.
        Map<String, Integer> tags = (Map<String, Integer>) rootView.getTag();
        storeButton = (RelativeLayout) rootView.findViewById(tags
                .get("keyboardButtonStore"));
        viewPager = (ViewPager) rootView.findViewById(tags
                .get("keyboardParentViewPager"));
        newEmojiTipView = (ImageView) rootView.findViewById(tags
                .get("keyboardImageViewEmojiNew"));
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(tags
                .get("pagerSlidingTabStrip"));
        tabStrip.setTopPageListener(this);

        if (isGifEnabled()) {
            gifButton = (RelativeLayout) rootView.findViewById(tags
                    .get("SearchGifButton"));
            gifButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter
                            .reportEvent(EventReporter.EventName.clickGIFButton
                                    .toString());
                    gifClickListener.onGifButtonClick();
                }
            });
        }

        // Asynchronous; its callback changes newEmojiTipView, which was bound just above.
        loadNewEmojiTip();
        // First load; this is where pagerAdapter is created and attached to the ViewPager.
        reloadPackages();
        storeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Read before the tip may be hidden below.
                boolean isNew = newEmojiTipView.getVisibility() == View.VISIBLE;
                Intent intent = new Intent(getContext(),
                        EmojiPackageList.class);
                getContext().startActivity(intent);
                // Saving the server timestamp is what keeps loadNewEmojiTip from showing the dot
                // again until the server returns a different timestamp.
                if (newEmojiTip != null
                        && newEmojiTip.getNewEmojiCount() != 0) {
                    // 用户进入商店后，认为已看见更新，更新用户时间戳
                    AppPreferences.getInstance().saveNewEmojiTimestamp(
                            newEmojiTip.getNewEmojiCountTimestamp());
                    newEmojiTipView.setVisibility(GONE);
                }
                BQMMEventParam shopTabParam = new BQMMEventParam();
                BQMMEventParam tabIndexParam = new BQMMEventParam();
                if (isNew) {
                    shopTabParam.setIsNew("1");
                } else {
                    shopTabParam.setIsNew("0");
                }
                // The store tab is always reported as index 0.
                tabIndexParam.setIndex(0);
                EventReporter.countEvent(
                        EventReporter.EventName.clickShopTab.toString(),
                        shopTabParam);
                EventReporter.countEvent(
                        EventReporter.EventName.clickTabAt.toString(),
                        tabIndexParam);
            }
        });
    }

    /**
     * Clears the deferred flag, reloads the package list, prepends the unicode package when
     * enabled, and aligns the recommend tab with the recommend list before rebuilding the adapter.
     * Example: with recommends present and [U, B], U has tab type "2", not "0", so a placeholder
     * is inserted, giving [R, U, B]. With no recommends and [R, U, B], R is removed.
     */
    private void reloadPackages() {
        pendingRefresh = false;
        packages = EmojiPackageManager.getInstance().getPackages();
        // add unicode packages when needed.
        packages = addUnicodeEmojiPackage(packages);

        recommendPackages = EmojiPackageManager.getInstance()
                .getRecommendPackages();

        if (isNotEmpty(recommendPackages)) {
            // The placeholder carries only tab type "0" and no guid; getTabKeyAt maps it to key
            // "0".
            if ((packages.size() == 0)
                    || (!"0".equals(packages.get(0).getTab_type()))) {
                EmojiPackage recommend = new EmojiPackage();
                recommend.setTab_type("0");
                packages.add(0, recommend);
            }
        } else {
            if (isNotEmpty(packages)) {
                if (packages == null) {
                    KJLoger.debug("");
                }
                // Only a recommend tab at index 0 is removed, which is the only position this
                // method inserts one.
                if ("0".equals(packages.get(0).getTab_type())) {
                    packages.remove(0);
                }
            }
        }
        setupAdapter();
    }

    @SuppressLint("NewApi")
    private void setupAdapter() {
        if (pagerAdapter == null) {
            pagerAdapter = new KeyboardPagerAdapter(
                    ((FragmentActivity) getContext())
                            .getSupportFragmentManager(),
                    1, context);
        }
        bindListener();

        pagerAdapter.setPackages(packages);// 包数据
        pagerAdapter.setPackageDownloadListener(this);
        pagerAdapter.setFaceDataListener(this);
        pagerAdapter.setTopPageListener(this);
        pagerAdapter.setPackageDataListener(this);
        pagerAdapter.setRecommendPackages(recommendPackages);
        // An adapter already on the pager means this is a reload rather than the first load.
        if (viewPager.getAdapter() != null) {// 非第一次加载
            final int index = findTabIndex(packages,
                    currentTabKey);
            // The index is published to the shared constant even when it is -1, that is, when the
            // saved tab no longer exists.
            BQMMConstant.keyBoardParentViewpageIndex = index;
            pagerAdapter.notifyDataSetChanged();
            if (index != -1) {
                viewPager.setCurrentItem(index);
            }
        } else {
            viewPager.setAdapter(pagerAdapter);
            // 需要指定viewpager 的缓存范围，只能写大于等于1的值
            viewPager.setOffscreenPageLimit(1);
        }
        // The strip is rebound after every reload so its tabs follow the new package list.
        tabStrip.setViewPager(viewPager);
        tabStrip.setVisibility(VISIBLE);
    }

    /**
     * Turns a key from getTabKeyAt back into a position, or -1 when there is no key or no match.
     * Null is handled before the switch because switching on a null String throws. Key "0" returns
     * 0 without checking the list. Example: key "abc" with [R, U, abc] returns 2.
     */
    private int findTabIndex(List<EmojiPackage> packages, String packageGuid) {
        if (packageGuid == null) {
            return -1;
        }
        switch (packageGuid) {
            case "0":
                return 0;
            case "1":
                for (int i = 0; i < packages.size(); i++) {
                    if ("1".equals(packages.get(i).getTab_type())) {
                        return i;
                    }
                }
                break;
            case "3":
                for (int i = 0; i < packages.size(); i++) {
                    if (packages.get(i).getIsDefaultPackage() != null
                            && packages.get(i).getIsDefaultPackage()
                            .equals("0")) {
                        return i;
                    }
                }
                break;
            default:
                for (int i = 0; i < packages.size(); i++) {
                    if (packages.get(i).getGuid() != null
                            && packages.get(i).getGuid()
                            .equals(packageGuid)) {
                        return i;
                    }
                }
                break;
        }
        return -1;
    }

    private <T> boolean isNotEmpty(List<T> list) {
        return list != null && list.size() > 0;
    }

    /**
     * Does nothing while a run is in progress. Otherwise it disables the store button, marks the
     * default package as not downloaded through the "keyboard_init" action, and starts the
     * category request.
     */
    private void retryInit() {
        if (initializing) {
            return;
        }
        storeButton.setEnabled(false);
        refreshByNotify("keyboard_init");
        beginInit();
    }

    /**
     * Issues the category request, then marks initialization as running.
     */
    private void beginInit() {
        requestCategory();
        initializing = true;
    }

    /**
     * Asynchronously checks for new emojis. With a non-zero count, the dot is shown when the
     * server timestamp is non-null and differs from the stored one, and hidden when they match. A
     * null timestamp, a zero count, an error id or onError leave the dot unchanged. Example:
     * stored "100", server "120", count 3 shows the dot.
     */
    private void loadNewEmojiTip() {
        new NewEmojiTipLoader().checkNew(
                new ResultCallback<NewEmojiTip>() {
                    @Override
                    public void onSuccess(ApiResult<NewEmojiTip> response) {
                        if (response.getId() == 0) {
                            newEmojiTip = response.getData();
                            if (newEmojiTip.getNewEmojiCount() != 0) {
                                String timeStamp = AppPreferences
                                        .getInstance().getNewEmojiTimestamp();
                                if (newEmojiTip
                                        .getNewEmojiCountTimestamp() != null
                                        && !newEmojiTip
                                        .getNewEmojiCountTimestamp()
                                        .equals(timeStamp)) {
                                    newEmojiTipView
                                            .setVisibility(VISIBLE);
                                } else {
                                    if (newEmojiTip
                                            .getNewEmojiCountTimestamp() != null
                                            && newEmojiTip
                                            .getNewEmojiCountTimestamp()
                                            .equals(timeStamp)) {
                                        newEmojiTipView
                                                .setVisibility(GONE);
                                    }
                                }
                            }
                        } else {
                            KJLoger.debug("errorcode ="
                                    + response.getId()
                                    + " when getErrorCode");
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }

                });
    }

    /**
     * 获取默认表情包
     *
     * @return default package
     */
    private EmojiPackage findDefaultPackage(List<EmojiPackage> packages) {
        for (int i = 0; i < packages.size(); i++) {
            if (packages.get(i).getIsDefaultPackage() != null
                    && packages.get(i).getIsDefaultPackage().equals("0")) {
                return packages.get(i);
            }
        }
        return null;
    }

    /**
     * Builds a fresh forwarding wrapper on each call. Each method checks keyboardListener for null
     * at call time, so events before a listener is set are dropped.
     */
    private void bindListener() {
        innerListener = new KeyboardListener() {
            @Override
            public void onEmojiClicked(Emoji emoji) {
                if (keyboardListener != null)
                    keyboardListener.onEmojiClicked(emoji);
            }

            @Override
            public void onEmojiLongPressed(Emoji emoji) {
                if (keyboardListener != null)
                    keyboardListener.onEmojiLongPressed(emoji);
            }

            @Override
            public void onBackspaceClicked() {
                if (keyboardListener != null)
                    keyboardListener.onBackspaceClicked();
            }

            @Override
            public void onTextInput(String text) {
                if (keyboardListener != null)
                    keyboardListener.onTextInput(text);
            }
        };
        pagerAdapter.setKeyboardListener(innerListener);
    }

    /**
     * Ignored once the view is destroyed. The init action is applied to the current list at once,
     * while the reload itself may be deferred until focus returns.
     */
    public void refreshByNotify(String action) {
        if (destroyed) {
            return;
        }
        handleInitAction(action);
        if (windowHasFocus) {
            reloadPackages();
        } else {
            pendingRefresh = true;
        }
    }

    /**
     * Computes the key that findTabIndex later resolves, checking tab type "0", then "1", then a
     * default package without guid ("3"), and otherwise using the guid. A null or empty list gives
     * "". An index past the end is clamped: currentItem 5 with 3 packages reads index 2. The
     * unicode package has a guid, so it is keyed by that guid.
     */
    private String getTabKeyAt(List<EmojiPackage> packages,
                               int currentItem) {
        String tabkey = "";
        if (isNotEmpty(packages)) {
            int index = currentItem >= packages.size() ? packages
                    .size() - 1 : currentItem;
            if ("0".equals(packages.get(index).getTab_type())) {
                tabkey = "0";
            } else if ("1".equals(packages.get(index)
                    .getTab_type())) {
                tabkey = "1";
            } else if (packages.get(index).getIsDefaultPackage()
                    .equals("0") && packages.get(index).getGuid() == null) {
                tabkey = "3";
            } else {
                tabkey = packages.get(index).getGuid();
            }
        }
        return tabkey;
    }

    /**
     * "keyboard_init" marks the default package as not downloaded and "keyboard_init_fail" marks
     * it downloaded again. When the list has not been loaded yet, either action only fetches it.
     * Other actions change nothing.
     */
    private void handleInitAction(String action) {
        if (action.equals("keyboard_init")) {
            if (packages == null) {
                packages = EmojiPackageManager.getInstance()
                        .getPackages();
            }
            else {
                final EmojiPackage defaultPackage = findDefaultPackage(packages);
                defaultPackage.setIshaddown(false);
            }
        } else if (action.equals("keyboard_init_fail")) {
            if (packages == null) {
                packages = EmojiPackageManager.getInstance()
                        .getPackages();
            }
            else {
                final EmojiPackage defaultPackage = findDefaultPackage(packages);
                defaultPackage.setIshaddown(true);
            }
        }
    }

    /**
     * Can be set at any time, because the adapter only sees the forwarding innerListener.
     */
    public void setKeyBoardListener(KeyboardListener listener) {
        keyboardListener = listener;
    }

    public KeyboardListener getKeyBoardListener() {
        return keyboardListener;
    }

    /**
     * Switching to VISIBLE leads to onVisibilityChanged, which commits pending package changes and
     * starts timing.
     */
    public void showKeyboard() {
        if (getVisibility() != View.VISIBLE) {
            setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switching to GONE leads to onVisibilityChanged, which ends timing and reports the close.
     */
    public void hideKeyboard() {
        if (getVisibility() != View.GONE) {
            setVisibility(View.GONE);
        }
    }

    public boolean isKeyboardVisible() {
        return getVisibility() == View.VISIBLE;
    }

    /**
     * Removes only the download observer; the package-manager observer stays registered until
     * detach.
     */
    public void destory() {
        if (downloadListener != null)
            EmojiLoader.getInstance().removeDownloadObserver(downloadListener);
    }

    @Override
    public void onPackageAllDownload() {
    }

    @Override
    public void onInitDataFinish(List<EmojiPackage> recommendPackages) {
        this.recommendPackages = recommendPackages;
    }

    /**
     * setupAdapter does not pass this map, so data that arrives before the adapter exists reaches
     * it only with a later callback.
     */
    public void onInitFaceData(String packageId, List<Emoji> emojis) {
        packageFaceData.put(packageId, emojis);
        if (pagerAdapter != null) {
            pagerAdapter.setFaceData(packageFaceData);
        }
    }

    @Override
    public void onTopPageChanged(int selectPageIndex, int tabCount) {
        if (pagerAdapter != null) {
            if (selectPageIndex > 0 && selectPageIndex < (tabCount - 1)) {
                Fragment previousPage = (Fragment) pagerAdapter
                        .instantiateItem(viewPager, selectPageIndex - 1);
                prepareAsPreviousPage(previousPage);
                Fragment nextPage = (Fragment) pagerAdapter
                        .instantiateItem(viewPager, selectPageIndex + 1);
                prepareAsNextPage(nextPage);
            } else if (selectPageIndex == 0 && tabCount > selectPageIndex + 1) {
                Fragment frag = (Fragment) pagerAdapter.instantiateItem(viewPager, selectPageIndex + 1);
                prepareAsNextPage(frag);
            } else if (selectPageIndex == tabCount - 1 && tabCount > 1) {
                Fragment frag = (Fragment) pagerAdapter.instantiateItem(viewPager, selectPageIndex - 1);
                prepareAsPreviousPage(frag);
            }
        }
    }

    /**
     * Dispatches on the fragment type; a fragment of any other type is left alone.
     */
    private void prepareAsPreviousPage(Fragment frag) {
        if (frag instanceof EmojiFragment) {
            ((EmojiFragment) frag).prepareAsPreviousPage();
        } else if (frag instanceof FaceFragment) {
            ((FaceFragment) frag).prepareAsPreviousPage();
        } else if (frag instanceof PreloadFragment) {
            ((PreloadFragment) frag).prepareAsPreviousPage();
        } else if (frag instanceof GifFragment) {
            ((GifFragment) frag).prepareAsPreviousPage();
        }
    }

    /**
     * Same dispatch as prepareAsPreviousPage, for the page after the selected one.
     */
    private void prepareAsNextPage(Fragment frag) {
        if (frag instanceof EmojiFragment) {
            ((EmojiFragment) frag).prepareAsNextPage();
        } else if (frag instanceof FaceFragment) {
            ((FaceFragment) frag).prepareAsNextPage();
        } else if (frag instanceof PreloadFragment) {
            ((PreloadFragment) frag).prepareAsNextPage();
        } else if (frag instanceof GifFragment) {
            ((GifFragment) frag).prepareAsNextPage();
        }
    }

    @Override
    public void onInitPreloadData(String packageid, List<Emoji> dataList) {
        preloadData.put(packageid, dataList);
        if (pagerAdapter != null) {
            pagerAdapter.setPreloadData(preloadData);
        }

    }

    /**
     * Entry point for reloading the default package; retryInit ignores it while an attempt is
     * already running.
     */
    public void onReloadDefaultPackage() {
        retryInit();
    }

    // 表情包管理器通知数据变化时，记住当前tab并刷新键盘
    @Override
    public void update(Observable observable, Object data) {
        currentPageIndex = viewPager.getCurrentItem();
        currentTabKey = getTabKeyAt(packages,
                currentPageIndex);
        if (windowHasFocus) {
            reloadPackages();
        } else {
            pendingRefresh = true;
        }
    }

    /**
     * Set on attach and cleared on detach; onVisibilityChanged commits and reports only while it
     * is true.
     */
    private boolean attached = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        // The focus counter restarts with each attach.
        windowFocusCount = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        attached = false;
        if (downloadListener != null)
            EmojiLoader.getInstance().removeDownloadObserver(downloadListener);
        EmojiPackageManager.getInstance().deleteObserver(this);
        destroyed = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        windowHasFocus = hasWindowFocus;
        if (hasWindowFocus) {
            // Any focus gain, the first after attach included, runs a reload deferred while focus
            // was away.
            if (pendingRefresh) {
                reloadPackages();
            }
            windowFocusCount = 1;
        }

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        if (visibility == GONE) {
            EventReporter
                    .endTiming(EventReporter.EventName.visitTimeOnKeyboard
                            .toString());
        }
        super.onWindowVisibilityChanged(visibility);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        if (visibility == View.VISIBLE) {

            if (attached) {
                EmojiPackageManager.getInstance().commitPendingChanges();
                EventReporter
                        .beginTiming(EventReporter.EventName.visitTimeOnKeyboard
                                .toString()); // 开始计时
                EventReporter
                        .reportEvent(EventReporter.EventName.openKeyboard.toString()); // 打开键盘
            }
        } else if (visibility == View.GONE) {
            EventReporter
                    .endTiming(EventReporter.EventName.visitTimeOnKeyboard
                            .toString()); // 停止计时
            EventReporter
                    .reportEvent(EventReporter.EventName.closeKeyboard.toString()); // 关闭键盘
        }

        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * Returns the forwarding wrapper, which stays null until the first setupAdapter has run.
     */
    public KeyboardListener getListener() {
        return innerListener;
    }
}
