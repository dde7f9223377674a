/*
 * Switches one activity between content views: the store list, which is built once, and a package
 * page or the "my stickers" list, which are built fresh on each visit. show() records the page on
 * screen so back can return to the list. Server callbacks convert their results, then change views
 * inside runOnUiThread, and a failed load offers a retry. A single download binder and a single
 * preview popup are held at a time. showList and onDestroy release both. Removing a package
 * deletes it locally, records it, and announces it with a local broadcast.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiGridAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiPackageAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.BqmmSdkManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.text.TextStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiPackageManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.EmojiConverter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.DrawableFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.PackageInfoView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.PackageSelectionView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.StickerItemView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.ViewFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.EmojiGridView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.floatview.EmojiListView;
import com.ixdetec.bqmmplugin.rc.sop.api.ads.AdBannerApi;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.category.CategoryApi;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticon2.EmoticonPackageLoader;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.AdBannerInfo;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.PackageCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The sticker store: the list of packages to download, opened with no extras. A tapped package
 * opens its page (cover, download button, stickers with long-press preview); "my stickers" opens
 * the drag-to-sort list of the keyboard's packages. Back returns from a page to the list.
 */
public class EmojiPackageList extends Activity {

    /**
     * Kept for the activity's life, so the list and its loaded packages survive visits to other
     * pages.
     */
    private View listPage;
    /**
     * onBackPressed compares this with listPage to decide between returning to the list and
     * leaving.
     */
    private View shownPage;
    /**
     * Covers the list with a loading or failed state and is hidden once packages arrive.
     */
    private StorePageView listState;
    /**
     * The list adapter's backing data. It is only changed on the UI thread.
     */
    private final List<EmojiPackage> packages = new ArrayList<>();
    private BaseAdapter listAdapter;
    /**
     * Belongs to the package page on screen. It is unbound and cleared when the list comes back.
     */
    private PackageDownloadBinder downloadBinder;
    /**
     * At most one preview is open. Each show dismisses the one before it.
     */
    private PopupWindow previewWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(0xffffffff);
        View header = ViewFactory.createHeaderView(this);
        setHeader(header, TextStrings.storeTitle, TextStrings.myStickers, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyStickers();
            }
        });
        page.addView(header);
        LinearLayout banner = new LinearLayout(this);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setPadding(DensityUtils.dip2px(14), DensityUtils.dip2px(8), DensityUtils.dip2px(14), DensityUtils.dip2px(8));
        // Hidden until a banner arrives, so a failed banner request leaves no empty strip.
        banner.setVisibility(View.GONE);
        page.addView(banner);

        FrameLayout body = new FrameLayout(this);
        ListView listView = new ListView(this);
        listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return packages.size();
            }

            @Override
            public Object getItem(int position) {
                return packages.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused only if it is a StickerItemView.
                StickerItemView row = convertView instanceof StickerItemView ? (StickerItemView) convertView
                        : new StickerItemView(EmojiPackageList.this);
                EmojiPackage emojiPackage = packages.get(position);
                // The grey placeholder shows while the cover loads.
                ImageLoader.with(row.image).placeholder("bqmm_ui_image_bg", 0xffcfcfcf).load(emojiPackage.getCover());
                row.title.setText(emojiPackage.getName());
                row.description.setText(emojiPackage.getDescription());
                return row;
            }
        };
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showPackage(packages.get(position));
            }
        });
        body.addView(listView);
        listState = new StorePageView(this);
        // Added after the list, so the FrameLayout draws the state view on top of it.
        body.addView(listState);
        // Zero height with weight 1 lets the body fill what the header and banner leave.
        page.addView(body, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        listPage = page;
        // Shows the list and sets shownPage before either request starts.
        showList();
        loadPackages();
        loadBanner(banner);
    }

    /**
     * The server's home banner above the list: its name and its packages' covers; a tapped cover
     * opens that package's page. Without a banner the list shows alone.
     */
    private void loadBanner(final LinearLayout banner) {
        new AdBannerApi().getAdBanner("home", new ResultCallback<AdBannerInfo>() {
            @Override
            public void onSuccess(ApiResult<AdBannerInfo> result) {
                final String name = result.getData().getBannerName();
                final List<EmojiPackage> bannerPackages = EmojiConverter.convertPackages(EmojiPackageList.this,
                        result.getData().getEmoticionPackages());
                // The callback may arrive off the UI thread, so the views are built inside
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TextView title = new TextView(EmojiPackageList.this);
                        title.setText(name);
                        title.setTextColor(0xff303030);
                        // Weight 1 lets the title take the free space and pushes the covers to the
                        // right.
                        banner.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                        for (final EmojiPackage emojiPackage : bannerPackages) {
                            ImageView cover = new ImageView(EmojiPackageList.this);
                            ImageLoader.with(cover).placeholder("bqmm_ui_image_bg", 0xffcfcfcf).load(emojiPackage.getCover());
                            cover.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    EventReporter.reportEvent(EventReporter.EventName.clickShopBanner.toString());
                                    showPackage(emojiPackage);
                                }
                            });
                            // Covers are 100 by 50dp, each with a 10dp gap on its left.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(100), DensityUtils.dip2px(50));
                            params.leftMargin = DensityUtils.dip2px(10);
                            banner.addView(cover, params);
                        }
                        banner.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }

    /**
     * The packages of every category the server gives, in order, each once.
     */
    private void loadPackages() {
        listState.showLoading();
        new CategoryApi().getCategories(new ResultCallback<PackageCategory>() {
            @Override
            public void onSuccess(ApiResult<PackageCategory> result) {
                // A non-zero result id is routed to onError, so it shows the retry state.
                if (result.getId() != 0) {
                    onError(new Exception("error code " + result.getId()));
                    return;
                }
                // Categories may come as one object, as a list, or as both. The single object goes
                // first.
                List<PackageCategory> categories = new ArrayList<>();
                if (result.getData() != null) {
                    categories.add(result.getData());
                }
                if (result.getList() != null) {
                    categories.addAll(result.getList());
                }
                final List<EmojiPackage> loaded = new ArrayList<>();
                Set<String> guids = new HashSet<>();
                for (PackageCategory category : categories) {
                    for (EmojiPackage emojiPackage : EmojiConverter.convertPackages(EmojiPackageList.this,
                            category.getEmoticonPackages())) {
                        // HashSet.add returns false for a guid already seen, so the first
                        // appearance keeps its place. For example, categories [p1, p2] and [p2,
                        // p3] give p1, p2, p3.
                        if (guids.add(emojiPackage.getGuid())) {
                            loaded.add(emojiPackage);
                        }
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The list is replaced rather than added to, so a retry never duplicates
                        // rows.
                        packages.clear();
                        packages.addAll(loaded);
                        listAdapter.notifyDataSetChanged();
                        listState.setVisibility(View.GONE);
                    }
                });
                EventReporter.reportEvent(EventReporter.EventName.loadShopPageSuccess.toString());
            }

            @Override
            public void onError(Throwable e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The retry runs loadPackages again, which puts the loading state back.
                        listState.showFailed(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadPackages();
                            }
                        });
                    }
                });
                EventReporter.reportEvent(EventReporter.EventName.loadShopPageFail.toString());
            }
        });
    }

    private void showPackage(final EmojiPackage emojiPackage) {
        final PackageInfoView page = new PackageInfoView(this);
        // A package page header has a title but no action word.
        setHeader(page.headerView, emojiPackage.getName(), null, null);
        ImageLoader.with(page.coverView).placeholder("bqmm_ui_image_bg", 0xffcfcfcf).load(emojiPackage.getCover());
        page.nameView.setText(emojiPackage.getName());
        page.descriptionView.setText(emojiPackage.getDescription());
        // The description is hidden when empty, and the author row below likewise when there is no
        // author name.
        page.descriptionView.setVisibility(TextUtils.isEmpty(emojiPackage.getDescription()) ? View.GONE : View.VISIBLE);
        page.bind(emojiPackage.getAuthorAvatar(), emojiPackage.getAuthorName());
        page.authorLayout.setVisibility(TextUtils.isEmpty(emojiPackage.getAuthorName()) ? View.GONE : View.VISIBLE);
        page.emojiGrid.setNumColumns(4);
        // showList unbinds this binder when the page is left.
        downloadBinder = new PackageDownloadBinder(this, page.downloadButton, emojiPackage,
                EventReporter.EventName.downloadPackageOnPackageDetailPage);
        // The page is shown first, so the loading state of loadEmojis appears on it.
        show(page);
        // Stickers fetched on an earlier visit are reused, because loadEmojis stores them on the
        // package object.
        if (emojiPackage.getEmojis() == null || emojiPackage.getEmojis().isEmpty()) {
            loadEmojis(page, emojiPackage);
        } else {
            showEmojis(page, emojiPackage.getEmojis());
        }
    }

    /**
     * Fetches the package detail for its stickers; the store page covers the package page
     * meanwhile and offers a reload when it fails.
     */
    private void loadEmojis(final PackageInfoView page, final EmojiPackage emojiPackage) {
        page.storeView.showLoading();
        new EmoticonPackageLoader().loadPackage(emojiPackage.getGuid(), new ResultCallback<EmoticonPackage>() {
            @Override
            public void onSuccess(ApiResult<EmoticonPackage> result) {
                if (result.getId() != 0) {
                    onError(new Exception("error code " + result.getId()));
                    return;
                }
                // The package is wrapped in a one-element list for the converter, and only its
                // stickers are kept.
                final List<Emoji> emojis = EmojiConverter.convertPackages(EmojiPackageList.this,
                        Collections.singletonList(result.getData())).get(0).getEmojis();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stored on the same object the store list holds, so reopening this
                        // package from the list skips the fetch.
                        emojiPackage.setEmojis(emojis);
                        page.storeView.setVisibility(View.GONE);
                        showEmojis(page, emojis);
                    }
                });
            }

            @Override
            public void onError(Throwable e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        page.storeView.showFailed(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The retry reloads into the same page and package.
                                loadEmojis(page, emojiPackage);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * A long press previews the sticker above its cell; dragging on previews the others and
     * letting go closes the preview.
     */
    private void showEmojis(final PackageInfoView page, final List<Emoji> emojis) {
        page.emojiGrid.setAdapter(new EmojiGridAdapter(emojis));
        page.emojiGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showPreview(view, emojis.get(position));
                // The grid now follows the finger. Its check-change callback below moves the
                // preview from cell to cell.
                page.emojiGrid.beginDragSelection(position);
                return true;
            }
        });
        page.emojiGrid.setOnCheckChangeListener(new EmojiGridView.CheckChangeListener() {
            @Override
            public void onCheckChanged(int selection) {
                // The old preview always closes. An invalid position, meaning no cell is under the
                // finger, leaves none open.
                dismissPreview();
                if (selection != AdapterView.INVALID_POSITION) {
                    // getChildAt counts only visible children, so the first visible position is
                    // subtracted. For example, with first visible 8 and selection 10, child 2 is
                    // used.
                    showPreview(page.emojiGrid.getChildAt(selection - page.emojiGrid.getFirstVisiblePosition()),
                            emojis.get(selection));
                }
            }
        });
    }

    private void showPreview(View cell, Emoji emoji) {
        dismissPreview();
        ImageView image = new ImageView(this);
        image.setBackgroundDrawable(DrawableFactory.loadAssetDrawable("bqmm_pop_1.9.png", this));
        int padding = DensityUtils.dip2px(10);
        image.setPadding(padding, padding, padding, padding);
        ImageLoader.with(image).load(emoji.getMainImage());
        int size = DensityUtils.dip2px(120);
        // A 120dp square popup.
        previewWindow = new PopupWindow(image, size, size);
        int[] location = new int[2];
        cell.getLocationOnScreen(location);
        // The popup is centred over the cell with its bottom at the cell's top. For example, an
        // 80px cell at x 200 with a 120px popup gives x = 200 - 20 = 180.
        previewWindow.showAtLocation(cell, Gravity.NO_GRAVITY, location[0] - (size - cell.getWidth()) / 2,
                location[1] - size);
    }

    private void dismissPreview() {
        if (previewWindow != null) {
            previewWindow.dismiss();
            // Cleared so that a second dismiss does nothing.
            previewWindow = null;
        }
    }

    /**
     * The keyboard's packages, each with its remove control; "done" keeps the dragged order.
     */
    private void showMyStickers() {
        PackageSelectionView page = new PackageSelectionView(this);
        // The adapter starts from the package manager's current list. getView adds the removal
        // handler to each row it binds.
        final EmojiPackageAdapter adapter = new EmojiPackageAdapter(EmojiPackageManager.getInstance().getPackages(), this) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Captures the adapter, because inside the listener `this` would mean the
                // listener.
                final EmojiPackageAdapter self = this;
                View row = super.getView(position, convertView, parent);
                row.findViewById(0x25000004).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is the one bound to this row. A recycled row is rebound
                        // with its new position.
                        EmojiPackageList.this.removePackage(self, position);
                    }
                });
                return row;
            }
        };
        page.listView.setAdapter(adapter);
        page.listView.setDropListener(new EmojiListView.DropListener() {
            @Override
            public void drop(int from, int to) {
                // The item is read before removal, because removing it shifts the later positions.
                EmojiPackage moved = (EmojiPackage) adapter.getItem(from);
                adapter.removePackage(from);
                adapter.insertPackage(moved, to);
            }
        });
        setHeader(page.headerView, TextStrings.myStickers, TextStrings.done, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only "done" saves the order; back leaves without saving it. Removals do not wait
                // for this, since removePackage applies them at once.
                EmojiPackageManager.getInstance().setPackages(adapter.getPackages());
                showList();
            }
        });
        show(page);
    }

    /**
     * Takes the package off the list and out of the local store with its stickers, records it as
     * deleted (so a removed preset stays away) and tells the package manager, which drops its tab.
     */
    private void removePackage(EmojiPackageAdapter adapter, int position) {
        EmojiPackage removed = (EmojiPackage) adapter.getItem(position);
        // The row leaves the list first, then the package is deleted locally and the stickers
        // refreshed, then the guid is recorded and broadcast.
        adapter.removePackage(position);
        BQMMCore.getInstance().deletePackage(removed);
        BqmmSdkManager.getInstance().refreshEmojis();
        AppPreferences.getInstance().addDeletedPackage(removed.getGuid());
        Intent intent = new Intent("notification_package");
        intent.putExtra("notification_package", "1");
        intent.putExtra("packagechange_action", BQMMConstant.PACKAGECHANGE_ACTION_REMOVE);
        intent.putExtra("packagechange_content", removed.getGuid());
        // Listeners of the "notification_package" action get the remove action and the removed
        // guid.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sets the title of a store header and, when given, a word at its right that acts on a tap.
     */
    private void setHeader(View header, String title, String action, View.OnClickListener actionListener) {
        // The header carries a map from names to view ids in its tag. "headerTitle" must be in it.
        Map<String, Integer> ids = (Map<String, Integer>) header.getTag();
        ((TextView) header.findViewById(ids.get("headerTitle"))).setText(title);
        if (action != null) {
            TextView actionView = new TextView(this);
            actionView.setText(action);
            actionView.setTextColor(0xff36cab6);
            actionView.setGravity(Gravity.CENTER_VERTICAL);
            actionView.setPadding(DensityUtils.dip2px(14), 0, DensityUtils.dip2px(14), 0);
            actionView.setOnClickListener(actionListener);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            // RelativeLayout params pin the word to the header's right edge. The cast below
            // expects the header to be a ViewGroup.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ((ViewGroup) header).addView(actionView, params);
        }
    }

    private void show(View page) {
        // Recorded so onBackPressed can tell the list from other pages.
        shownPage = page;
        setContentView(page);
    }

    private void showList() {
        // Closes a leftover preview and unbinds the package page's binder before the list returns.
        dismissPreview();
        if (downloadBinder != null) {
            downloadBinder.unbind();
            downloadBinder = null;
        }
        show(listPage);
    }

    @Override
    public void onBackPressed() {
        // Back from any page except the list returns to the list. From the list it leaves the
        // activity.
        if (shownPage != listPage) {
            showList();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the popup so it does not outlive the activity.
        dismissPreview();
        if (downloadBinder != null) {
            downloadBinder.unbind();
        }
    }
}
