/*
 * A process-wide entry point for the emoji SDK. `initConfig` or `setThirdPartyInitConfig` stores
 * the application context and credentials in `LanguageConfig`, then runs `initModules`, which
 * resets preference state, starts `BQMMCore`, migrates caches, uploads events and starts a
 * background GIF purge. `load()` then refreshes keyword data once it has expired, and makes sure a
 * message parser exists. The keyboard, edit view and send button are registered through setters
 * and held only by weak references, so their getters return null once a view is collected.
 * `setLanguage` and `clearBQMMGifCache` read `mContext`, so an init method has to run before them.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.AppInfo;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.EmojiFilePaths;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.BQMMGif;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.KeywordPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.WebGifInfo;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.ImageManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.migration.EmojiCacheMigrator;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EmojiStatistics;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.task.BQMMPopupViewTask;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.EmojiCodeList;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.GifButtonClickListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard.IBQMMUnicodeEmojiProvider;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiDetail;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiFetcher;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiMessageParser;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMEditView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMSendButton;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.http.GifApi;
import com.ixdetec.bqmmplugin.rc.sop.api.keyword.KeywordPackageLoader;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

/**
 * 使用MMEmoji系统的入口类 该类为单例模式
 */
public class BQMM {
    /**
     * Created lazily inside the synchronized `getInstance`; it stays for the life of the process,
     * and `destroy()` does not clear it.
     */
    private static BQMM instance;
    /**
     * Static pool with ten threads, built in the same step as the singleton. This class never
     * submits work to it itself; it only hands it out through `getCommonThreadPool`.
     */
    private static ExecutorService commonThreadPool;
    /**
     * Holds the application context rather than the caller's context, so the long-lived singleton
     * keeps no Activity alive. It stays null until one of the init methods runs.
     */
    private Context mContext;
    /**
     * `getmQuickEmojis` returns this live map and not a copy, so callers fill and read it in
     * place.
     */
    private Map<String, Emoji> mQuickEmojis = new HashMap<String, Emoji>();

    /**
     * Null until `setKeyboard` receives a non-null keyboard, and reset to null when it receives
     * null.
     */
    private WeakReference<BQMMKeyboard> mKeyboardRef;// 表情键盘引用

    private WeakReference<BQMMEditView> mEditViewRef;// EditView引用
    private WeakReference<BQMMSendButton> mSendButtonRef;// SendButton引用
    /**
     * Stays null until `load()` or `setMessageParser` fills it; `getMessageParser` copes with the
     * null case.
     */
    private IMessageParser messageParser;// 表情消息解析器
    private String packageId;// 配置ID

    /**
     * A boxed value that starts true and is changed only through `setUnicodeEmojiTabEnabled`.
     */
    private Boolean showUnicodeEmoji = true;
    private LocalBroadcastManager localBroadcastManager;
    private IBqmmSendMessageListener bqmmSendMsgListener;
    private SearchManager searchManager;
    private IBQMMUnicodeEmojiProvider unicodeEmojiProvider;

    /**
     * Static, so it outlives any single view. It is only read and written through its two
     * accessors; nothing else in this class branches on it.
     */
    private static boolean mIsManualClearBQMMEditView = false;
    /**
     * 从线程池中获取有限定数量的线程，线程重用
     */
    public static synchronized BQMM getInstance() {
        // Because the method is synchronized, the null check and the creation happen as one step,
        // so concurrent first calls still build one instance and one pool.
        if (instance == null) {
            instance = new BQMM();
            commonThreadPool = Executors.newFixedThreadPool(10);
        }
        return instance;
    }

    public ExecutorService getCommonThreadPool() {
        return commonThreadPool;
    }

    /**
     * 初始化
     *
     * @param context
     * @param appID
     * @param appSecret
     */
    public void initConfig(Context context, String appID, String appSecret) {
        // Delegates to the four-argument overload, passing an empty string as the user code.
        initConfig(context, appID, appSecret, "");
    }

    public Context getApplicationContext(){
        if(mContext != null){
            return mContext;
        }
        return null;
    }

    @SuppressLint("NewApi")
    public void initConfig(Context context, String appID, String appSecret,
                           String userCode) {
        // The context is stored before the broadcast below, because `sendPackageChangeBroadcast`
        // builds its `LocalBroadcastManager` from `mContext`.
        mContext = context.getApplicationContext();
        LanguageConfig.setAppCredentials(appID, appSecret);
        LanguageConfig.setAppUid(userCode);
        // The new app ID is checked against the stored preferences only after the credentials are
        // set; the broadcast is sent only when this call returns true.
        boolean clear = AppPreferences.getInstance().clearTokenIfAppIdChanged(appID);
        //需要时通知重新查询推荐包并预加载
        if (clear) {
            sendPackageChangeBroadcast("packagechange_action_queryrecommendandpreload");
        }
        initModules(context);
    }

    /**
     * Shared by both init paths, and the order matters. Config values are set first, then package
     * download state is cleared before `BQMMCore.init`, and cache migration runs after it. The
     * last step is a partial GIF purge, with `isClearAll` false, that runs on its own thread, so
     * init returns without waiting for any files to be deleted.
     */
    private void initModules(Context context) {
        LanguageConfig.setAppVersion(AppInfo.getVersionName(context));
        LanguageConfig.setDeviceModel(AppInfo.getDeviceModel());
        LanguageConfig.setSource("sdk");

        AppPreferences.getInstance().clearPackageDownState();
        BQMMCore.init(context);
        // migrate old path
        EmojiCacheMigrator.migrate(context);

        EventReporter.uploadEvents();

        // The result is written into a static field of `BQMMConstant`, so it is recomputed on
        // every init and read from there by other code.
        BQMMConstant.FacePagePointSize = DensityUtils.dip2px(8.f);

        AppPreferences.getInstance().clearKeywordEmojis();

        clearBQMMGifCache(false);
    }

    // 发送包变更的本地广播
    private void sendPackageChangeBroadcast(String action) {
        // The manager is looked up from `mContext` on every call and cached in the field. The
        // intent action and its first extra share the same name, and receivers tell the cases
        // apart by the `"packagechange_action"` extra.
        localBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        Intent intent = new Intent("notification_package");
        intent.putExtra("notification_package", "1");
        intent.putExtra("packagechange_action", action);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Unlike `initConfig`, this path stores platform credentials, sets no user code, skips the
     * app-ID check and sends no broadcast.
     */
    public void setThirdPartyInitConfig(Context context, String appId, String appSecret) {
        mContext = context.getApplicationContext();
        LanguageConfig.setPlatformCredentials(appId, appSecret);
        initModules(context);
    }

    /**
     * 设置地区（使用常量REGION_CONSTANTS.CHINA和REGION_CONSTANTS.OTHERS）
     *
     * @param region 地区
     */
    public void setRegion(String region) {
        LanguageConfig.setRegionCode(region);
    }

    /**
     * @param language 语言（使用常量LANGUAGE_CONSTANTS.CH和LANGUAGE_CONSTANTS.EN）
     */
    public void setLanguage(String language) {
        // The language is stored first so that both `TextStrings` classes reload their strings in
        // the new language. The broadcast then asks receivers to add the preset packages, which
        // needs `mContext` to be set already.
        LanguageConfig.setLanguageCode(language);
        com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.text.TextStrings.load();
        com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.strings.TextStrings.load();
        sendPackageChangeBroadcast("packagechange_action_add_presetemojipackage");
    }

    public void setDefaultEmojiSet(Object[] set) {
        // The array is passed straight to `EmojiCodeList` with no checks.
        EmojiCodeList.setEmojiCodePoints(set);
    }

    /**
     * 自定义地区常量
     */
    public static class REGION_CONSTANTS {
        /**
         * Values meant for `setRegion`, which forwards them unchanged to `LanguageConfig`.
         */
        public final static String CHINA = "+86";
        public final static String OTHERS = "-1";
    }

    /**
     * 自定义语言常量
     */
    public static class LANGUAGE_CONSTANTS {
        public final static String CH = "Chinese";
        public final static String EN = "English";
    }

    public void setAppUserID(String appUserID) {
        LanguageConfig.setAppUid(appUserID);
    }

    /**
     * Both deprecated setters do what `setMode` does with `"bqmm_im"` for true or `"bqmm_cm"` for
     * false.
     */
    @Deprecated
    public void setBQMMEditType(boolean isImEditType) {
        if (isImEditType)
            com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant.BQMM_EDITTYPE = "bqmm_im";
        else
            com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant.BQMM_EDITTYPE = "bqmm_cm";

    }

    @Deprecated
    public void setBQMMSDKMode(boolean isMessengerMode) {
        if (isMessengerMode)
            com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant.BQMM_EDITTYPE = "bqmm_im";
        else
            com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant.BQMM_EDITTYPE = "bqmm_cm";

    }

    public void setMode(String mode) {
        // Any string, null included, is stored as it is in the static edit-type field.
        BQMMConstant.BQMM_EDITTYPE = mode;
    }

    /**
     * The keyword refresh is asynchronous and may do nothing if the data has not expired. A parser
     * is created only when none is set, so one installed earlier with `setMessageParser` is kept.
     */
    public void load() {
        loadEmojiKeywords();
        if (messageParser == null) {
            messageParser = new EmojiMessageParser();
        }
    }

    public static boolean isManualClearBQMMEditView() {
        return mIsManualClearBQMMEditView;
    }

    public void setIsManualClearBQMMEditView(boolean isManualClear) {
        mIsManualClearBQMMEditView = isManualClear;
    }

    /**
     * Clears both the visible text and the view's own emoji list, so the two stay in step.
     */
    public void clearBQMMEditView() {
        BQMMEditView bqmmEditView = getEditView();
        // getEditView is null before a view is registered or once it is collected.
        if (bqmmEditView != null) {
            bqmmEditView.setText("");
            bqmmEditView.getEmojiList().clear();
        }
    }

    @Deprecated
    public void destory() {
        destroy();
    }

    /**
     * Tears down the keyboard and drops the send listener and the unicode provider. The weak view
     * references, the parser and the thread pool are left in place.
     */
    public void destroy() {
        BQMMKeyboard keyboard = getKeyboard();
        if (keyboard != null) {
            keyboard.destory();
        }
        bqmmSendMsgListener = null;
        unicodeEmojiProvider = null;
    }

    /**
     * Runs only once the stored expire time is in the past. On the first run no load time is
     * stored, so `"0"` is saved and sent. Later runs send the stored time and save the current
     * time. For example, with `"1500"` stored and a clock reading of 2000, the request carries
     * `"1500"` and `"2000"` is saved. The save happens before the request, so the next refresh
     * sends this call's time whatever the result.
     */
    private void loadEmojiKeywords() {
        if (AppPreferences.getInstance().getEmojiKeywordExpireTime() < System
                .currentTimeMillis()) {
            String lastLoadTime = AppPreferences.getInstance()
                    .getLastLoadTime();
            if (lastLoadTime == null) {
                lastLoadTime = "0";
                AppPreferences.getInstance().saveLastLoadTime(lastLoadTime);
            } else {
                AppPreferences.getInstance().saveLastLoadTime(String.valueOf(System.currentTimeMillis()));
            }
            new KeywordPackageLoader().load(lastLoadTime, new ResultCallback<KeywordPackage>() {

                @Override
                public void onSuccess(ApiResult<KeywordPackage> result) {
                    // An id of 0 counts as success. The next expire time comes from the result's
                    // timestamp and is saved even when the update flag is not `"1"`.
                    if (result.getId() == 0) {
                        if (result.getData() != null) {
                            KeywordPackage kp = result.getData();
                            AppPreferences.getInstance().saveEmojiKeywordExpireTime(result.getTimestamp());
                            if(kp.getUpdate().equals("1")){
                                // Keyword parsing and saving run on a separate thread, so this
                                // callback returns before the keywords are stored.
                                new KeywordUpdateThread(kp).start();
                            } else {
                                KJLoger.debug("NOT UPDATE" + "when getEmojiKeywordList");
                            }
                        } else {
                            KJLoger.debug("getData() is null" + result.getId() + "when getEmojiKeywordList");
                        }
                    } else {
                        KJLoger.debug("errorcode=" + result.getId() + "when getEmojiKeywordList");
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    KJLoger.debug("onError" + "when getEmojiKeywordList" + throwable.getMessage());
                }
            });
        }
    }

    /**
     * An inner class holding one fetched package until `run` saves its data list together with its
     * base URL into preferences.
     */
    class KeywordUpdateThread extends Thread {
        private KeywordPackage keywordPackage;

        public KeywordUpdateThread(KeywordPackage keywordPackage) {
            this.keywordPackage = keywordPackage;
        }

        @Override
        public void run() {
            // The thread was built without a `Runnable`, so `super.run()` does nothing here.
            super.run();
            // A `JSONException` is printed and dropped. The expire time was already saved, so the
            // next fetch waits until that time passes.
            try {
                AppPreferences.getInstance()
                        .saveEmojiKeywordsFromJson(
                                keywordPackage.getDataList(),
                                keywordPackage.getBaseUrl());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据消息内容和表情信息解析表情
     *
     * @param content 聊天内容
     */
    @SuppressLint("NewApi")
    public List<Object> parseMsg(String content) {
        // `content` must be non-null. Empty content returns null rather than an empty list.
        if (content.isEmpty())
            return null;
        List<Emoji> emojis = BQMMCore.getInstance().getEmojiList();
        // Matches the text against every emoji stored in `BQMMCore`. With no parser set,
        // `getMessageParser` builds a new `EmojiMessageParser` for each call.
        return getMessageParser().parse(content, emojis);
    }

    /**
     * 弹出Emoji面板
     *
     * @param bqmmPopupViewTask
     */
    public void startEmojiPopupView(BQMMPopupViewTask bqmmPopupViewTask) {
        // Each call starts a new thread rather than using `commonThreadPool`.
        new Thread(bqmmPopupViewTask).start();
    }

    /**
     * 打开展示界面
     *
     * @param context
     * @param emojiCode
     */
    public void startOpenEmojiDetail(Context context, String emojiCode) {
        // The intent carries no new-task flag, so the caller should pass an Activity context. The
        // emoji code travels under the key `"Emoji_Detail_Code"`.
        Intent intent = new Intent(context, EmojiDetail.class);
        Bundle bundle = new Bundle();
        bundle.putString("Emoji_Detail_Code", emojiCode);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 关闭联想条
     *
     * @param context
     */
    @Deprecated
    public void dismissShortcutPopupWindow(Context context) {
        dismissShortcutPopupWindow();
    }

    public void dismissShortcutPopupWindow() {
        BQMMPopupViewTask.create().dismissShortcutPopWindow();
    }

    /**
     * 开启联想条
     *
     * @param context
     * @param emotext 要解析的表情字符
     * @param view    要作为popupwindow的锚点view
     */
    @Deprecated
    public void startShortcutPopupWindow(Context context, String emotext,
                                         View view) {
        startShortcutPopupWindow(emotext, view);
    }

    @Deprecated
    public void startShortcutPopupWindow(String emotext, View view) {
        // The text and the anchor are set before the task starts, and the task runs on a new
        // thread of its own.
        BQMMPopupViewTask bqmmPopupViewTask = BQMMPopupViewTask.create();
        bqmmPopupViewTask.setEmojiEmoText(emotext);
        bqmmPopupViewTask.setPopupViewAnchor(view);
        new Thread(bqmmPopupViewTask).start();
    }

    @Deprecated
    public void startShortcutPopupWindowByoffset(Context context,
                                                 String emotext, View view, int xoff, int yoff) {
        startShortcutPopupWindowByoffset(emotext, view, xoff, yoff);
    }

    @Deprecated
    public void startShortcutPopupWindowByoffset(String emotext, View view,
                                                 int xoff, int yoff) {
        // Same as the overload above, except that the offsets go to `setPopupViewAnchor` together
        // with the anchor.
        BQMMPopupViewTask bqmmPopupViewTask = BQMMPopupViewTask.create();
        bqmmPopupViewTask.setEmojiEmoText(emotext);
        bqmmPopupViewTask.setPopupViewAnchor(view, xoff, yoff);
        new Thread(bqmmPopupViewTask).start();
    }

    /**
     * 获取流行的gif
     */
    public static void trendingGifsAt(int page, int size,
                                      BQMMResultCallback<BQMMGif> cb) {
        // A static call that needs no init in this class; paging and the callback go straight to
        // `GifApi`.
        GifApi.trending(page, size, cb);
    }

    /**
     * 按关键字搜索gif
     */
    public static void searchGifsWithKey(String key, int page, int size,
                                         BQMMResultCallback<BQMMGif> cb) {
        GifApi.searchEmojis(key, page, size, cb);
    }

    /**
     * 不产生任何效果
     */
    public void setSearchModeEnabled(boolean isShowSearchMode) {

    }

    /**
     * 不产生任何效果
     */
    public void showTrending() {

    }

    /**
     * 不产生任何效果
     *
     * @param isShowSearchView 是否显示
     */
    public void setSearchUIEnabled(boolean isShowSearchView) {

    }

    /**
     * 通过codelist批量获取表情图片数据
     *
     * @param context
     * @param codelist     表情的code列表
     * @param resultsCallback 返回结果
     */
    @Deprecated
    public void fetchEmojisByCodeList(Context context, List<String> codelist,
                                      IFetchEmojisByCodeListCallback resultsCallback) {
        fetchEmojisByCodeList(codelist, resultsCallback);
    }

    /**
     * Every fetch variant in this class, deprecated or not, ends up here, so big and small emojis
     * take the same path.
     */
    public void fetchEmojisByCodeList(List<String> codelist, IFetchEmojisByCodeListCallback callback) {
        EmojiFetcher.fetchByCodes(codelist, callback);
    }

    /**
     * 通过codelist批量获取表情图片数据,用以缓存大表情
     *
     * @param context
     * @param codelist
     * @param resultsCallback
     */
    @Deprecated
    public void fetchBigEmojiByCodeList(Context context, List<String> codelist,
                                        IFetchEmojisByCodeListCallback resultsCallback) {
        fetchEmojisByCodeList(codelist, resultsCallback);
    }

    /**
     * 通过codelist批量获取小表情图片数据,用以缓存小表情
     *
     * @param context
     * @param codelist
     * @param resultsCallback
     */
    @Deprecated
    public void fetchSmallEmojiByCodeList(Context context,
                                          List<String> codelist,
                                          IFetchEmojisByCodeListCallback resultsCallback) {
        fetchEmojisByCodeList(codelist, resultsCallback);
    }


    /**
     * 清除缓存
     */
    public void clearCache() {
        // The order is: image manager cache, then the per-emoji files, then saving the emoji list,
        // then a full GIF purge on a background thread.
        ImageManager.clearCache();

        List<Emoji> emojis = BQMMCore.getInstance().getEmojiList();
        if (emojis == null) {
            return;
        }
        for (Emoji e : emojis) {
            // A thumbnail is deleted only when its main image file exists. The results of both
            // deletes are ignored. A stored emoji with no file (a preload's) is passed over.
            if (e.getPathofImage() == null) {
                continue;
            }
            File file = new File(e.getPathofImage());
            if (file.exists()) {
                File fileThumb = new File(e.getPathofThumb());
                if (fileThumb.delete()) {

                }
            }
            if (!file.exists())
                continue;

            if (file.delete()) {

            }
        }

        // The list is written back through `BQMMCore` after the files are deleted, and a null list
        // returned earlier skips both this save and the GIF purge.
        BQMMCore.getInstance().saveEmojis(emojis);
        clearBQMMGifCache(true);
    }

    /**
     * Runs entirely on a new thread, so the caller does not wait. With `isClearAll` true every
     * stored GIF is processed; with false, only those from `getGifsToClear`. The GUIDs are
     * recorded in preferences before any file is deleted.
     */
    public void clearBQMMGifCache(final boolean isClearAll){

        new Thread(new Runnable() {
            @Override
            public void run() {
                List<WebGifInfo> lastWebGifInfos;
                if(isClearAll){
                    lastWebGifInfos = BQMMCore.getInstance().getAllGifs();
                }else{
                    lastWebGifInfos = BQMMCore.getInstance().getGifsToClear();
                }
                List<String>  mainGifGuidList = new ArrayList<>();
                List<String>  thumbGifGuidList = new ArrayList<>();
                // Only the two named package GUIDs are recorded here, but the loop below deletes
                // files for GIFs of any package.
                for (int i1 = 0; i1  < lastWebGifInfos.size(); i1++) {
                    WebGifInfo webGifInfo = lastWebGifInfos.get(i1);
                    if(webGifInfo.getPackageGuid().equals("websticker_main_package")){
                        mainGifGuidList.add(webGifInfo.getGifGuid());
                    }else if(webGifInfo.getPackageGuid().equals("websticker_thumb_package")){
                        thumbGifGuidList.add(webGifInfo.getGifGuid());
                    }
                }

                if(mainGifGuidList != null && mainGifGuidList.size() > 0) {
                    // `saveGifList` is called only for a non-empty batch, so a run with no
                    // matching GIFs does not touch that stored list.
                    AppPreferences.getInstance().saveGifList("websticker_main_package", mainGifGuidList);
                }
                if(thumbGifGuidList != null && thumbGifGuidList.size() > 0) {
                    AppPreferences.getInstance().saveGifList("websticker_thumb_package", thumbGifGuidList);
                }

                for (int i1 = 0; i1  < lastWebGifInfos.size(); i1++) {
                    WebGifInfo webGifInfo = lastWebGifInfos.get(i1);
                    String packageGuid = webGifInfo.getPackageGuid();
                    String gifGuid = webGifInfo.getGifGuid();
                    // For gifGuid "abc" this builds "IMAGE_abc.gif", the name the downloads write.
                    String path = "IMAGE_" + gifGuid + ".gif";
                    // The main file lives under `mmemoji_cache/<packageGuid>/`, inside whatever
                    // root `EmojiFilePaths.deleteCacheFile` resolves from `mContext`.
                    EmojiFilePaths.deleteCacheFile(mContext, "mmemoji_cache" + File.separator + packageGuid + File.separator + path);
                    // One PNG per frame is deleted. For example, GUID `"abc"` with 3 frames
                    // removes `abc0.png`, `abc1.png` and `abc2.png` under
                    // `bqmm_gif/<packageGuid>/`, and a frame count of 0 removes none.
                    for (int j = 0; j < webGifInfo.getGifFrameCount(); j++) {
                        EmojiFilePaths.deleteCacheFile(mContext, "bqmm_gif" + File.separator + packageGuid + File.separator +
                                webGifInfo.getGifGuid() + j + ".png");
                    }
                }
            }
        }).start();

    }
    /**
     * 数据版本
     *
     * @return the interface version.
     */
    public String getVersion() {
        return "2.1.0";
    }

    public BQMMKeyboard getKeyboard() {
        // Returns null both before any keyboard is set and after the referenced keyboard is
        // garbage-collected.
        if (mKeyboardRef != null) {
            return mKeyboardRef.get();
        }
        return null;
    }

    public void setKeyboard(BQMMKeyboard keyboard, GifButtonClickListener listener) {
        // The previous keyboard is destroyed before the reference is replaced. If the same
        // keyboard is passed again, it is destroyed and then registered anew.
        BQMMKeyboard oldKeyboard = getKeyboard();
        if(oldKeyboard != null){
            oldKeyboard.destory();
        }
        if (keyboard != null) {
            mKeyboardRef = new WeakReference<BQMMKeyboard>(keyboard);
            keyboard.setGifButtonClickListener(listener);
        } else {
            mKeyboardRef = null;
        }
    }

    public BQMMEditView getEditView() {
        if (mEditViewRef != null) {
            return mEditViewRef.get();
        }
        return null;
    }

    @SuppressLint("NewApi")
    public void setEditView(final BQMMEditView editView) {
        if (editView != null) {
            mEditViewRef = new WeakReference<BQMMEditView>(editView);
            // Each call adds another listener, so a view passed twice reacts twice. The listener
            // keeps a strong reference to `editView` through the captured variable.
            editView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

                @Override
                public void onLayoutChange(View v, int left, int top, int right,
                                           int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // This checks that some edit view is still registered, but it measures the
                    // captured view.
                    if (BQMM.this.getEditView() != null) {
                        int[] location = new int[2];
                        editView.getLocationOnScreen(location);
                        int y = location[1];
                        int editHeight = editView.getMeasuredHeight();
                        // Dismisses the shortcut popup when less than 40 remains below the view.
                        // For example, a screen height of 1920, a top edge at 1850 and a height of
                        // 50 leave 20, so the popup is dismissed.
                        if (DensityUtils.getScreenH() - y - editHeight < 40) {
                            BQMM.getInstance().dismissShortcutPopupWindow();
                        }
                    }
                }
            });
        } else {
            mEditViewRef = null;
        }
    }

    public BQMMSendButton getSendButton() {
        if (mSendButtonRef != null) {
            return mSendButtonRef.get();
        }
        return null;
    }

    public void setSendButton(BQMMSendButton sendButton) {
        if (sendButton != null) {
            mSendButtonRef = new WeakReference<BQMMSendButton>(sendButton);
        } else {
            mSendButtonRef = null;
        }
    }

    public void setMessageParser(IMessageParser messageParser) {
        this.messageParser = messageParser;
    }

    /**
     * The fallback parser is not stored, so every call without a parser set returns a new
     * instance.
     */
    public IMessageParser getMessageParser() {
        if (messageParser == null) {
            return new EmojiMessageParser();
        }
        return messageParser;
    }

    public void setBqmmSendMsgListener(IBqmmSendMessageListener listener) {
        this.bqmmSendMsgListener = listener;
    }

    public IBqmmSendMessageListener getBqmmSendMsgListener() {
        return bqmmSendMsgListener;
    }

    public void setUnicodeEmojiProvider(IBQMMUnicodeEmojiProvider provider){
        this.unicodeEmojiProvider = provider;
    }

    public IBQMMUnicodeEmojiProvider getUnicodeEmojiProvider(){
        return this.unicodeEmojiProvider;
    }

    public Map<String, Emoji> getmQuickEmojis() {
        return mQuickEmojis;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setUnicodeEmojiTabEnabled(boolean showUnicodeEmoji) {
        this.showUnicodeEmoji = showUnicodeEmoji;
    }

    public Boolean getShowUnicodeEmoji() {
        return showUnicodeEmoji;
    }

    public SearchManager getSearchManager() {
        return searchManager;
    }

    public void setSearchManager(SearchManager searchManager) {
        this.searchManager = searchManager;
    }

    /**
     * A null or empty keyword is reported as `"_trending_"`. For example, `(null, "g1")` sends
     * `"_trending_"` with `"g1"`, while `("cat", "g1")` sends `"cat"`.
     */
    public void reportGifSending(CharSequence keyword, String gifId) {
        CharSequence usedKeyword;
        if(TextUtils.isEmpty(keyword)){
            usedKeyword = "_trending_";
        }else{
            usedKeyword = keyword;
        }
        EmojiStatistics.sendGif(usedKeyword.toString(), gifId);
    }

}
