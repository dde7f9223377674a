/*
 * Keeps one shared, observable copy of the user's shown emoji packages and of the recommended
 * packages. At first use it builds them from the stored packages, the saved order and the preset
 * package. A remote fetch of recommend and preload categories runs on a worker thread, loads and
 * stores the preload details, and prepares pending lists that replace the live ones only when
 * commitPendingChanges is called, while the new order is saved at once. A local broadcast receiver
 * applies package additions, removals, refetch requests and preset requests to the live list, to
 * any pending list, to the saved guid order and to the face tabs. commitPendingChanges,
 * setPackages and the add and remove broadcasts call notifyObservers when they change the lists.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.ixdetec.bqmmplugin.rc.BQMMExtensionModule;
import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.BqmmSdkManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.category.PresetCategoryApi;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticon2.EmoticonPackageListLoader;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.PackageCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 单例模式，保存表情包数据（ "我的表情" 和 "推荐表情")
 *
 */
public class EmojiPackageManager extends Observable {

    /**
     * Set once by getInstance; the static reference keeps the instance reachable, so finalize and
     * its unregistration do not run while it is held.
     */
    private static EmojiPackageManager instance;

    /**
     * 我的表情包的集合
     */
    private List<EmojiPackage> packages;
    /**
     * 推荐表情包的集合
     */
    private List<EmojiPackage> recommendPackages;

    /**
     * True while a recommend-category request is in flight, so fetchRecommendCategories does not
     * start a second one; every callback path of that request clears it.
     */
    private Boolean requesting = false;
    /**
     * Results of the background preload handling, kept apart from the live lists until
     * commitPendingChanges swaps them in; null means nothing is waiting.
     */
    private List<EmojiPackage> pendingRecommendPackages;
    /**
     * Pending shown-package list; setPackages and the add and remove broadcasts also edit it, so a
     * later commit keeps their changes.
     */
    private List<EmojiPackage> pendingPackages;

    /**
     * Lazy, synchronized creation, so the first call runs the constructor, which reads the stored
     * packages and registers the receiver through BQMM's application context.
     */
    public synchronized static EmojiPackageManager getInstance() {
        if (instance == null) {
            instance = new EmojiPackageManager();
        }
        return instance;
    }


    /**
     * The lists are loaded before the receiver is registered, so a broadcast never finds packages
     * unset.
     */
    private EmojiPackageManager() {
        loadPackages();
        registerPackageReceiver();
    }

    /**
     * Unregisters the local broadcast receiver when the instance is collected, before the
     * superclass finalization.
     */
    @Override
    protected void finalize() throws Throwable {
        unregisterPackageReceiver();
        super.finalize();
    }

    /**
     * Builds the live lists at construction. With saved showing ids, the shown list follows those
     * ids and keeps only ids that match a stored package: ids [b, a] over stored [a, b, c] give
     * [b, a], with c left out and unmatched ids skipped. Without saved ids, a saved key order
     * picks and orders the packages; otherwise the stored list is reversed.
     */
    private void loadPackages() {
        List<String> showingIds = AppPreferences.getInstance().getShowingPackageIds();

        BQMMCore core = BQMMCore.getInstance();
        List<EmojiPackage> allPackages = core.getEmojiPackages();

        if (allPackages == null) {
            allPackages = new ArrayList<>();
        }

        if (null != showingIds) {
            List<EmojiPackage> loadPackages = new ArrayList<>();
            for (int i = 0; i < showingIds.size(); i++) {
                String guid = showingIds.get(i);
                for (int j = 0; j < allPackages.size(); j++) {
                    EmojiPackage ep = allPackages.get(j);
                    if (guid.equals(ep.getGuid())) {
                        ep.setEmojis(core.getPackageEmojis(ep.getGuid()));
                        loadPackages.add(ep);
                        break;
                    }
                }
            }
            packages = loadPackages;
        } else {
            // The key order is a JSON array of guids. Packages whose guid it does not list are not
            // kept, and each matched package is removed from the stored list so it is taken at
            // most once.
            String keyOrder = AppPreferences.getInstance().getKeyOrder();
            if (!TextUtils.isEmpty(keyOrder)) {
                JSONArray keyOrderArray = null;
                // If the JSON cannot be parsed, the exception is swallowed and allPackages stays
                // the full stored list in its stored order, not reversed.
                try {
                    keyOrderArray = new JSONArray(keyOrder);
                    List<String> keyOrderList = new ArrayList<>();
                    for (int k = 0; k < keyOrderArray.length(); k++) {
                        keyOrderList.add(keyOrderArray.getString(k));
                    }
                    List<EmojiPackage> loadPackages = new ArrayList<>();
                    for (int j = 0; j < keyOrderList.size(); j++) {
                        for (int k = 0; k < allPackages.size(); k++) {
                            if (keyOrderList.get(j).equals(allPackages.get(k).getGuid())) {
                                loadPackages.add(allPackages.get(k));
                                allPackages.remove(k);
                                break;
                            }
                        }
                    }
                    allPackages = loadPackages;
                } catch (JSONException e) {
                }
            } else {
                // With no saved order the stored list is shown reversed, so the last stored
                // package comes first.
                Collections.reverse(allPackages);
            }
            // packages and allPackages are now the same list object, so the preset that
            // addPresetPackage appends also appears in allPackages when the download states below
            // are computed.
            packages = allPackages;
        }
        addPresetPackage();
        // A recommended package counts as downloaded ("1") when its guid is in allPackages. That
        // is the full stored list in the showing-ids case and the shown list otherwise.
        List<EmojiPackage> recommendPackages = AppPreferences.getInstance().getRecommendPackages();
        if (recommendPackages != null) {
            for (EmojiPackage ep : recommendPackages) {
                ep.setDownstate("0");
                for (EmojiPackage p : allPackages) {
                    if (p.getGuid().equals(ep.getGuid())) {
                        ep.setDownstate("1");
                        break;
                    }
                }
            }
        }
        this.recommendPackages = recommendPackages;
    }


    /**
     * Reloads every shown package's emojis from the store. It then appends the preset package for
     * the current language to the end of the shown list, unless a package with its guid is already
     * shown or its guid is among the deleted ids. Finally it saves the shown guids in order. It
     * calls no notifyObservers itself.
     */
    private void addPresetPackage() {
        BQMMCore core = BQMMCore.getInstance();
        //预设表情包的判断
        EmojiPackage presetPackage = null;
        // Only the exact language name "English" picks the English preset; any other value, null
        // included, picks the default one.
        if ("English".equals(LanguageConfig.getCurrentLanguage())) {
            presetPackage = DefaultPackages.getEnglishDefaultPackage();
        } else {
            presetPackage = DefaultPackages.getDefaultPackage();
        }
        boolean isExistsPreSetPackage = false;
        for (EmojiPackage ep : packages) {
            ep.setEmojis(core.getPackageEmojis(ep.getGuid()));
            if (TextUtils.equals(ep.getGuid(), presetPackage.getGuid())) {
                isExistsPreSetPackage = true;
            }
        }
        boolean isPresetDeleted = false;
        List<String> deletePackageIds = AppPreferences.getInstance()
                .getDeletedPackageIds();
        if (deletePackageIds != null && deletePackageIds.size() > 0) {
            for (int i = 0; i < deletePackageIds.size(); i++) {
                if (deletePackageIds.get(i).equals(presetPackage.getGuid())) {
                    isPresetDeleted = true;
                }
            }
        }
        if (!isExistsPreSetPackage && !isPresetDeleted) {
            packages.add(presetPackage);
        }
        saveSelectedGuids(packages);
    }

    //嵌套类
    class RecommendCategoryThread extends Thread {
        /**
         * The successful category response handed over from the fetch callback; its list is known
         * to be non-empty.
         */
        private ApiResult<PackageCategory> result;

        public RecommendCategoryThread(ApiResult<PackageCategory> result) {
            this.result = result;
        }

        @Override
        public void run() {
            Long timestamp = result.getTimestamp();
            List<PackageCategory> categorys = result.getList();
            List<EmojiPackage> recommend = null;
            List<EmojiPackage> preloadPackages = null;
            for (PackageCategory packageCategory : categorys) {
                if ("recommend".equals(packageCategory.getCodeField())) {
                    List<com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage> recommendEmoticonPackages = packageCategory
                            .getEmoticonPackages();
                    recommend = EmojiConverter.convertPackages(
                            BQMM.getInstance().getApplicationContext(),
                            recommendEmoticonPackages);
                } else if ("preloads".equals(packageCategory.getCodeField())) {
                    List<com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage> packages = packageCategory
                            .getEmoticonPackages();
                    preloadPackages = EmojiConverter
                            .convertPackages(
                                    BQMM.getInstance().getApplicationContext(),
                                    packages);

                }
            }

            if (preloadPackages != null && preloadPackages.size() > 0) {
                // Joins the preload guids with "$" and no trailing separator, e.g. guids a, b, c
                // become "a$b$c".
                List<String> guids = new ArrayList<String>(preloadPackages.size());
                String guidsStr = "";
                for (EmojiPackage preloadPackage : preloadPackages) {
                    guids.add(preloadPackage.getGuid());
                }

                for (int i = 0; i < guids.size(); i++) {
                    if (i != guids.size() - 1) {
                        guidsStr += guids.get(i) + "$";
                    } else {
                        guidsStr += guids.get(i);
                    }
                }
                // A copy is needed because the anonymous callback can only capture a final local.
                // Without a recommend category the recommend list is empty.
                final List<EmojiPackage> finalRecommend = recommend != null ? recommend : new ArrayList<EmojiPackage>();

                loadPackageDetails(guidsStr, BQMM.getInstance().getApplicationContext(), new PackagesLoadedCallback() {
                    @Override
                    public void onPackagesLoaded(List<EmojiPackage> loadedPackages) {
                        handleRecommendResult(finalRecommend, loadedPackages);
                    }
                });
            }

            if (recommend != null) {
                // A missing recommend category leaves the previously saved recommend packages in
                // place.
                AppPreferences.getInstance().saveRecommendPackages(recommend);
            }

            // The response timestamp becomes the expiry that fetchRecommendCategories compares
            // with the clock; without one the old expiry stays, so the next call may fetch again.
            if (timestamp != null) {
                AppPreferences.getInstance().saveRecommendExpireTime(timestamp);
            }
        }
    }


    /**
     * Requests the categories only when no request is in flight and the saved expiry is earlier
     * than the current time in milliseconds; otherwise it returns without doing anything.
     */
    public void fetchRecommendCategories() {
        if (requesting) {
            return;
        }

        long expire = AppPreferences.getInstance().getRecommendExpireTime();
        long now = System.currentTimeMillis();
        if (expire < now) {
            requesting = true;
            BQMM.getInstance().getApplicationContext();
            new PresetCategoryApi().fetchRecommendCategories(new ResultCallback<PackageCategory>() {

                @Override
                public void onError(Throwable error) {
                    KJLoger.debug("onError when queryRecommendAndrPreloadCategoryDetail");
                    requesting = false;

                }

                @Override
                public void onSuccess(ApiResult<PackageCategory> result) {
                    // Id 0 marks success. An empty or missing category list is accepted without
                    // starting the worker, so nothing is saved and the expiry does not move.
                    if (result.getId() == 0) {
                        List<PackageCategory> categories = result.getList();
                        if (categories == null || categories.size() <= 0) {
                        } else {
                            // The conversions, the detail request and the saving run on a new
                            // thread instead of inside the callback.
                            new RecommendCategoryThread(result).start();
                        }
                        requesting = false;
                    } else {
                        KJLoger.debug("errorcode ="
                                + result.getId()
                                + " when queryRecommendAndrPreloadCategoryDetail");
                        requesting = false;
                    }
                }

            });
        }
    }

    /**
     * Builds the pending package list and recommend states from the preload details. A shown package
     * that a preload also lists takes its details at once; the list and states wait for
     * commitPendingChanges, but the new order is persisted at once.
     */
    private void handleRecommendResult(List<EmojiPackage> recommend, List<EmojiPackage> loadPackages) {
        if (loadPackages != null && loadPackages.size() > 0) {
            List<EmojiPackage> allSelectPacks = new ArrayList<EmojiPackage>();
            // The pending result is built in this copy, so the live list changes only through the
            // matched entries updated below.
            allSelectPacks.addAll(packages);
            List<String> deletePackageIds = AppPreferences.getInstance().getDeletedPackageIds();
            // Walks the loaded packages from last to first and inserts each new one at index 0, so
            // they end up at the front in their loaded order: loaded [A, B] over shown [P] gives
            // [B, P], then [A, B, P]. Deleted guids are skipped.
            for (int i = loadPackages.size() - 1; i >= 0; i--) {
                Boolean notDeleted = true;
                EmojiPackage ep = loadPackages.get(i);
                if (deletePackageIds != null) {
                    for (String id : deletePackageIds) {
                        if (id.equals(ep.getGuid())) {
                            notDeleted = false;
                            break;
                        }
                    }
                }
                if (notDeleted) {
                    //判断在否已经存在在packages中，如果不存在则以倒序的方式加在列表的第一个position
                    boolean isNew = true;
                    for (EmojiPackage shown : packages) {
                        if (shown.getGuid().equals(ep.getGuid())) {
                            isNew = false;
                            // The preset is listed before it is stored: as after its download, it
                            // takes the preload's stickers, name and icon, and the views and its
                            // tab are told.
                            shown.setEmojis(ep.getEmojis());
                            shown.setName(ep.getName());
                            shown.setChatIcon(ep.getChatIcon());
                            if (BQMMExtensionModule.getInstance() != null) {
                                BQMMExtensionModule.getInstance().refreshFaceTabIcon(ep.getGuid());
                            }
                            // Observers are notified once for each loaded package that matches a
                            // shown one.
                            setChanged();
                            notifyObservers();
                            break;
                        }
                    }
                    if (isNew) {
                        allSelectPacks.add(0, ep);
                    }
                }
            }
            pendingPackages = allSelectPacks;
            saveSelectedGuids(allSelectPacks);
            //根据packages判断 recommendPackages的Downstate
            for (EmojiPackage recommended : recommend) {
                recommended.setDownstate("0");
                for (EmojiPackage selected : allSelectPacks) {
                    if (recommended.getGuid().equals(selected.getGuid())) {
                        recommended.setDownstate("1");
                        break;
                    }
                }
            }
        } else {
            //根据packages判断 recommendPackages的Downstate
            for (EmojiPackage recommended : recommend) {
                recommended.setDownstate("0");
                for (EmojiPackage shown : packages) {
                    if (recommended.getGuid().equals(shown.getGuid())) {
                        recommended.setDownstate("1");
                        break;
                    }
                }
            }
        }
        // The recommend list is held as pending in both branches and replaces the live one at the
        // next commit.
        this.pendingRecommendPackages = recommend;
    }

    /**
     * Persists only the guids, in list order, as the showing package ids; an empty list saves an
     * empty id list.
     */
    private void saveSelectedGuids(List<EmojiPackage> allSelectedPackages) {
        List<String> guids = new ArrayList<String>(allSelectedPackages.size());
        for (EmojiPackage ep : allSelectedPackages) {
            guids.add(ep.getGuid());
        }

        AppPreferences.getInstance().saveShowingPackageIds(guids);
    }

    /**
     * Swaps each pending list that exists into its live field and clears it, notifying observers
     * once if either was swapped. With nothing pending it does nothing.
     */
    public void commitPendingChanges() {
        boolean changed = false;
        if (pendingRecommendPackages != null) {
            recommendPackages = pendingRecommendPackages;
            pendingRecommendPackages = null;
            changed = true;
        }

        if (pendingPackages != null) {
            packages = pendingPackages;
            pendingPackages = null;
            changed = true;
        }
        if (changed) {
            setChanged();
            notifyObservers();
        }
    }

    /**
     * Returns a new list over the same package objects, so callers can reorder it without touching
     * the live list, while changes to a package are shared.
     */
    public List<EmojiPackage> getPackages() {
        return new ArrayList<>(packages);
    }

    /**
     * Yields only recommended packages not yet downloaded. The result is null when no
     * recommendations are held, but an empty list when all are downloaded.
     */
    public List<EmojiPackage> getRecommendPackages() {
        return filterNotDownloaded(recommendPackages);
    }

    /**
     * Keeps entries whose download state is "0" in a new list holding the same objects, so setting
     * a state on a returned entry changes the live recommend list.
     */
    private List<EmojiPackage> filterNotDownloaded(List<EmojiPackage> recommendPackages) {
        if (isNotEmpty(recommendPackages)) {
            List<EmojiPackage> notDownloaded = new ArrayList<>();
            for (int i = 0; i < recommendPackages.size(); i++) {
                if (recommendPackages.get(i).getDownstate().equals("0")) {
                    notDownloaded.add(recommendPackages.get(i));
                }
            }
            return notDownloaded;
        }
        return null;
    }

    private <T> boolean isNotEmpty(List<T> list) {
        return list != null && list.size() > 0;
    }

    /**
     * Makes the caller's list itself the live shown list, then notifies observers and rebuilds all
     * face tabs. If a pending list is waiting, it becomes its entries missing from the new list
     * followed by the new list: pending [A, B, C] and new [C, D] give [A, B, C, D]. That merged
     * order is saved; otherwise the new list's order is saved.
     */
    public void setPackages(List<EmojiPackage> packages) {
        if (pendingPackages != null) {
            List<EmojiPackage> mergedPackages = new ArrayList<>();
            for (int i = 0; i < pendingPackages.size(); i++) {
                EmojiPackage ep = pendingPackages.get(i);
                Boolean inNewList = false;
                for (EmojiPackage newPackage : packages) {
                    if (ep.getGuid().equals(newPackage.getGuid())) {
                        inNewList = true;
                        break;
                    }
                }
                if (!inNewList) {
                    mergedPackages.add(ep);
                }
            }
            mergedPackages.addAll(packages);
            pendingPackages = mergedPackages;
            saveSelectedGuids(mergedPackages);
        } else {
            saveSelectedGuids(packages);
        }
        this.packages = packages;
        setChanged();
        notifyObservers();
        BQMMExtensionModule.getInstance().refreshAllFaceTab();
    }

    private IntentFilter filter;
    private PackageChangeReceiver packageReceiver;
    private LocalBroadcastManager broadcastManager;

    /**
     * Registers a new receiver for the "notification_package" action with the application's local
     * broadcast manager, keeping the manager and receiver for unregisterPackageReceiver.
     */
    public void registerPackageReceiver() {
        filter = new IntentFilter();
        filter.addAction("notification_package");
        packageReceiver = new PackageChangeReceiver();
        broadcastManager = LocalBroadcastManager.getInstance(BQMM.getInstance().getApplicationContext());
        broadcastManager.registerReceiver(packageReceiver, filter);
    }

    /**
     * Does nothing if registration never ran.
     */
    public void unregisterPackageReceiver() {
        if (broadcastManager != null && packageReceiver != null) {
            broadcastManager.unregisterReceiver(packageReceiver);
        }
    }


    /**
     * Applies package changes sent as local broadcasts. Each intent carries a flag extra that must
     * be "1" and an action extra that chooses add, remove, a recommend refetch or the preset;
     * other combinations are ignored.
     */
    private class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("notification_package")) {
                String flag = intent.getStringExtra("notification_package");
                String action = intent.getStringExtra("packagechange_action");

                BQMMExtensionModule bqmmRCModule = BQMMExtensionModule.getInstance();

                if (flag.equals("1") && action.equals("packagechange_action_add")) {
                    EmojiPackage ep = (EmojiPackage) intent.getSerializableExtra("packagechange_package");

                    // The guid of the serialized package wins over the plain content string; with
                    // the content alone, the package is the one its download stored. Without a
                    // package the broadcast is ignored.
                    String content = intent.getStringExtra("packagechange_content");
                    if (ep != null) {
                        content = ep.getGuid();
                    } else if (content != null) {
                        // When several stored packages share the guid, the last one wins, with its
                        // emojis loaded from the store.
                        for (EmojiPackage stored : BQMMCore.getInstance().getEmojiPackages()) {
                            if (content.equals(stored.getGuid())) {
                                ep = stored;
                                ep.setEmojis(BQMMCore.getInstance().getPackageEmojis(content));
                            }
                        }
                    }
                    if (ep == null) {
                        return;
                    }

                    boolean isNeedNotify = false;
                    boolean existsInPackages = false;
                    for (EmojiPackage p1 : packages) {
                        if (p1.getGuid().equals(content)) {
                            existsInPackages = true;
                            // The preset is listed before it is downloaded: it takes the
                            // downloaded stickers, name and icon, and the views and its tab are told.
                            p1.setEmojis(BQMMCore.getInstance().getPackageEmojis(content));
                            p1.setName(ep.getName());
                            p1.setChatIcon(ep.getChatIcon());
                            bqmmRCModule.refreshFaceTabIcon(content);
                            isNeedNotify = true;
                            break;
                        }
                    }
                    // Only a not-yet-downloaded recommendation with this guid is marked
                    // downloaded, so the tab choice below no longer counts it.
                    if (isNotEmpty(recommendPackages)) {
                        for (EmojiPackage p1 : filterNotDownloaded(recommendPackages)) {
                            if (p1.getGuid().equals(content)) {
                                p1.setDownstate("1");
                                isNeedNotify = true;
                                break;
                            }
                        }
                    }

                    // While a visible recommend tab still has entries, the new package's tab goes
                    // at index 1; otherwise the recommend tab is removed and the new one goes at
                    // 0. This runs even when the package was already shown.
                    if (!bqmmRCModule.isHideRecommendTab() && isNotEmpty(filterNotDownloaded(recommendPackages))) {
                        bqmmRCModule.refreshRecommendTab(filterNotDownloaded(recommendPackages));
                        bqmmRCModule.addFaceTab(1,ep);
                    } else {
                        bqmmRCModule.removeRecommendTab();
                        bqmmRCModule.addFaceTab(0,ep);
                    }
                    // A package not yet shown goes to the front of the live list and of any
                    // pending list, where an existing entry with its guid is removed first so it
                    // appears once. The saved order follows the pending list when there is one,
                    // else the live list.
                    if (!existsInPackages) {
                        packages.add(0, ep);
                        isNeedNotify = true;
                        if (pendingPackages != null) {
                            int index = -1;
                            for (int i = 0; i < pendingPackages.size(); i++) {
                                String guid = pendingPackages.get(i).getGuid();
                                if (guid.equals(content)) {
                                    index = i;
                                    break;
                                }
                            }
                            if (index >= 0) {
                                pendingPackages.remove(index);
                            }
                            pendingPackages.add(0, ep);
                            saveSelectedGuids(pendingPackages);
                        } else {
                            saveSelectedGuids(packages);
                        }
                    }
                    if (isNeedNotify) {
                        setChanged();
                        notifyObservers();
                    }
                } else if (flag.equals("1") && action.equals("packagechange_action_remove")) {
                    EmojiPackage ep = (EmojiPackage) intent.getSerializableExtra("packagechange_package");

                    // Removal takes the guid from the serialized package when present, else from
                    // the content string, and returns if neither gives one.
                    String content = intent.getStringExtra("packagechange_content");
                    if (ep != null) {
                        content = ep.getGuid();
                    }
                    if (content == null) {
                        return;
                    }

                    int index = -1;
                    boolean isNeedNotify = false;
                    // Only the first shown entry with the guid is removed.
                    for (int i = 0; i < packages.size(); i++) {
                        String guid = packages.get(i).getGuid();
                        if (guid.equals(content)) {
                            index = i;
                            break;
                        }
                    }
                    if (index >= 0) {
                        packages.remove(index);
                        isNeedNotify = true;
                    }

                    // 如果有推荐表情标记为未下载状态
                    if (isNotEmpty(recommendPackages)) {
                        for (EmojiPackage p : recommendPackages) {
                            if (p.getGuid().equals(content)) {
                                p.setDownstate("0");
                                isNeedNotify = true;
                                break;
                            }
                        }
                    }
                    // The tab step runs on every removal, whether or not the guid was recommended.
                    // Exactly one not-downloaded recommendation calls addRecommendTab, more
                    // refresh the tab with the list, and none remove it.
                    if (isNotEmpty(filterNotDownloaded(recommendPackages))) {
                        if (filterNotDownloaded(recommendPackages).size() == 1) {
                            bqmmRCModule.addRecommendTab();
                        } else {
                            bqmmRCModule.refreshRecommendTab(filterNotDownloaded(recommendPackages));
                        }
                    } else {
                        bqmmRCModule.removeRecommendTab();
                    }

                    if (isNeedNotify) {
                        setChanged();
                        notifyObservers();
                    }
                    // A waiting pending list loses the guid too, so a later commit does not bring
                    // the package back; its order is then saved instead of the live one.
                    if (pendingPackages != null) {
                        int removeIndex = -1;
                        for (int i = 0; i < pendingPackages.size(); i++) {
                            String guid = pendingPackages.get(i).getGuid();
                            if (guid.equals(content)) {
                                removeIndex = i;
                                break;
                            }
                        }
                        if (removeIndex >= 0) {
                            pendingPackages.remove(removeIndex);
                        }
                        saveSelectedGuids(pendingPackages);
                    } else {
                        saveSelectedGuids(packages);
                    }
                    // The face tab is removed by guid even when the package was not in the shown
                    // list.
                    bqmmRCModule.removeFaceTab(content);
                } else if (flag.equals("1") && action.equals("packagechange_action_queryrecommendandpreload")) {
                    // The list is emptied before refetching (it is null when none was stored). The
                    // fetch only runs after the stored expiry, so the list can stay empty until then.
                    recommendPackages = new ArrayList<>();
                    fetchRecommendCategories();
                } else if (flag.equals("1") && action.equals("packagechange_action_add_presetemojipackage")) {
                    // Re-runs the preset check on the live list and saves its order, without
                    // notifying observers.
                    addPresetPackage();
                }
            }
        }
    }

    /**
     * Saves each package and every one of its emojis to the store, last package first, then
     * refreshes emojis once for the whole batch.
     */
    private void savePackages(List<EmojiPackage> list) {
        BQMMCore core = BQMMCore.getInstance();

        for (int i = list.size() - 1; i >= 0; i--) {
            EmojiPackage ep = list.get(i);
            core.saveEmojiPackage(ep);
            for (int j = 0; j < ep.getEmojis().size(); j++) {
                core.saveEmoji(ep.getEmojis().get(j));
            }
        }
        BqmmSdkManager.getInstance().refreshEmojis();

    }

    /**
     * Runs savePackages with the given list on its own thread, so the store writes and the emoji
     * refresh happen off the caller's thread.
     */
    class EmojiSaveThread extends Thread {
        private List<EmojiPackage> packages;

        public EmojiSaveThread(List<EmojiPackage> packages) {
            this.packages = packages;
        }

        @Override
        public void run() {
            super.run();
            savePackages(this.packages);
        }

    }

    /**
     * Receives the converted packages from loadPackageDetails; it is called only for a successful
     * response, never on an error.
     */
    interface PackagesLoadedCallback {
        void onPackagesLoaded(List<EmojiPackage> packages);
    }


    /**
     * Requests the details of the "$"-joined guids and converts them with the given context. On an
     * error or a non-zero id it only logs, so the callback never runs, handleRecommendResult is
     * skipped and no pending lists are set.
     */
    private void loadPackageDetails(String guidsStr, final Context context, final PackagesLoadedCallback callback) {
        new EmoticonPackageListLoader().loadPackages(guidsStr, new ResultCallback<com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage>() {
            @Override
            public void onError(Throwable e) {
                KJLoger.debug("onError when getPackageDetail");
            }

            @Override
            public void onSuccess(ApiResult<com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage> result) {
                if (result.getId() == 0) {
                    List<com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage> emoticonPackages = result.getList();
                    List<EmojiPackage> list = EmojiConverter.convertPackages(context, emoticonPackages, false);
                    // The packages are stored on a separate thread while the same list objects
                    // are handed to the callback.
                    new EmojiSaveThread(list).start();

                    callback.onPackagesLoaded(list);
                } else {
                    KJLoger.debug("errorcode=" + result.getId() + " when getPackageDetail");
                }
            }
        });
    }
}
