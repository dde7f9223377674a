/*
 * One keyboard tab showing the emojis of a single EmojiPackage, plugged into the host emoticon
 * board through IEmoticonTab. For the tab icon it returns the package's cached chat icon, or a
 * shared default asset while it starts an async load whose result is pushed back through
 * BQMMExtensionModule.refreshTabIcon. obtainTabPager builds the pager view once and calls
 * loadEmojis. That method fetches the emojis on a worker thread and posts them to a WeakHandler,
 * which passes them to the BQMM keyboard and to showPage. showPage splits them into 4-column grids
 * of 8, with one indicator dot per page. A tap sends a face message, and a long press or drag
 * selection shows a popup preview through onCheckChanged.
 */
package com.ixdetec.bqmmplugin.rc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.DensityUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiGridAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiPagerAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMMessageHelper;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.ImageLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.DrawableFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.KeyboardViewFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.EmojiGridView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.EmojiTextView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.StickerLoadingView;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

import io.rong.imkit.emoticon.IEmoticonTab;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * The type Face tab.
 */
public class EmojiTab implements EmojiGridView.CheckChangeListener, IEmoticonTab {

    // 表情数据加载完成的消息标识
    private static final int MSG_EMOJIS_LOADED = 74599;

    /**
     * Set by obtainTabPager. showPage and showPreview build views with it, so obtainTabPager must
     * run before either.
     */
    private Context context;
    private View pagerView;
    private ViewPager viewPager;
    private LinearLayout radioGroup;
    private int pageCount;

    /**
     * Kept current by the page change listener. onCheckChanged uses it to pick the grid and emoji
     * list of the visible page.
     */
    private int currentPage = 0;
    /**
     * Stays null until showPage first receives a non-empty list. It doubles as the flag for
     * whether pages were built, checked by obtainTabPager and showPage.
     */
    private GridView[] gridViews;
    private RadioButton[] pointButtons;
    /**
     * Static, so every tab shares one decoded default icon.
     */
    private static Drawable defaultTabIcon;
    private EmojiPackage emojiPackage;
    private List<Emoji> emojis;
    /**
     * Holds the emoji sublist of each page, at the same index as gridViews.
     */
    private List<List<Emoji>> pageList = new ArrayList<List<Emoji>>();
    /**
     * Only the most recently shown preview is kept. dismissPreview closes just this one.
     */
    private PopupWindow popupWindow;

    /**
     * new Handler() binds to the Looper of the thread constructing the tab, so loaded emojis are
     * handled on that thread.
     */
    private Handler handler = new WeakHandler(this);

    /**
     * The weak reference means a pending message does not keep the tab alive. If the tab is
     * collected first, the message is dropped.
     */
    private static class WeakHandler extends Handler {
        WeakReference<EmojiTab> owner;

        WeakHandler(EmojiTab tab) {
            owner = new WeakReference<EmojiTab>(tab);
        }

        public void handleMessage(Message msg) {
            EmojiTab tab = owner.get();
            if (tab != null) {
                switch (msg.what) {
                    case MSG_EMOJIS_LOADED:
                        // A null obj means the package returned no list, and nothing is shown.
                        if (msg.obj != null) {
                            List<Emoji> stickers = (List<Emoji>) msg.obj;
                            // The keyboard is told about the package's emojis, keyed by the
                            // package guid, before the pages are drawn.
                            if (BQMM.getInstance().getKeyboard() != null && tab.emojiPackage != null) {
                                BQMM.getInstance()
                                        .getKeyboard()
                                        .onInitFaceData(tab.emojiPackage.getGuid(), stickers);
                            }
                            tab.showPage(stickers);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Instantiates a new Face tab.
     *
     * @param bqmmPackage a BQMM package whose Emojis to be displayed in the tab.
     */
    public EmojiTab(EmojiPackage bqmmPackage) {
        this.emojiPackage = bqmmPackage;
    }

    @Override
    public Drawable obtainTabDrawable(Context context) {
        // Decoded once from assets. If opening the asset fails, the icon stays null and a later
        // call tries again.
        if (defaultTabIcon == null) {
            AssetManager assetManager = context.getResources().getAssets();
            InputStream is = null;
            try {
                is = assetManager.open("bqmm_default_not_download_chaticon.png");
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                defaultTabIcon = new BitmapDrawable(context.getResources(), bitmap);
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
        }

        // A cached chat icon is returned at once. On a cache miss, the default icon is returned
        // for now and a load is started. Every call during a miss starts another load.
        if (!TextUtils.isEmpty(emojiPackage.getChatIcon())) {
            Drawable drawable = ImageLoader.getCachedDrawable(emojiPackage.getChatIcon());
            if (drawable != null) {
                return drawable;
            } else {
                ImageLoader.loadDrawable(emojiPackage.getChatIcon(), "STORAGE", 10,
                        new ImageLoader.LoadCallback() {
                            @Override
                            public void onFailed() {
                            }

                            @Override
                            public void onLoaded(Drawable drawable) {
                                // EmojiTab.this tells the module which tab's icon to replace once
                                // the download finishes.
                                BQMMExtensionModule.getInstance().refreshTabIcon(
                                        EmojiTab.this, drawable);
                            }
                        });
            }
        }
        return defaultTabIcon;
    }

    @Override
    public void onTableSelected(int position) {

    }

    @Override
    public View obtainTabPager(Context context) {
        // The context is replaced on every call, including when the existing pager is reused.
        this.context = context;
        // The pager view is built only once and then reused on every call. Its pages are loaded
        // again while it has none (the preset package before its download).
        if (pagerView != null) {
            if (gridViews == null) {
                loadEmojis();
            }
            return pagerView;
        }

        // This local shadows the field until it is stored below, so the early-return check above
        // only sees a fully built view.
        View pagerView = KeyboardViewFactory.createPagerView(context);
        // The factory's tag is a map from names to the view ids of the inner ViewPager and dot
        // container.
        @SuppressWarnings("unchecked")
        Map<String, Object> pagerMap = (Map<String, Object>) pagerView.getTag();
        viewPager = (ViewPager) pagerView
                .findViewById((Integer) pagerMap.get("fragmentChildViewPager"));
        radioGroup = (LinearLayout) pagerView.findViewById((Integer) pagerMap.get("fragmentRadioGroup"));

        // The view is stored before loading, so later calls reuse it even if the emojis arrive
        // afterwards.
        this.pagerView = pagerView;
        loadEmojis();
        return pagerView;
    }

    @Override
    public void onCheckChanged(int selection) {
        // INVALID_POSITION arrives when the drag selection has no item, and the preview is only
        // closed.
        if (selection == AdapterView.INVALID_POSITION) {
            dismissPreview();
        } else {
            // selection serves both as the child index in the current page's grid and as the index
            // into that page's emoji list.
            View selectedView = gridViews[currentPage].getChildAt(selection);
            // The old popup is closed first so that only one preview is on screen as the selection
            // moves.
            dismissPreview();
            showPreview(selectedView, selection, pageList.get(currentPage));
        }
    }

    protected void showPage(List<Emoji> stickers) {
        // On an empty result gridViews stays null, so the next obtainTabPager call tries loading
        // again.
        if (stickers == null || stickers.size() <= 0) {
            return;
        }

        // Pages are built only once. Later calls with a new list leave the existing pages
        // untouched.
        if (null == gridViews) {
            // 按每页8个表情计算总页数
            int count = stickers.size();
            // Ceiling division by 8. For example, 19 emojis gives 19 % 8 = 3, so 19 / 8 + 1 = 3
            // pages.
            pageCount = (count % 8 == 0 ? count / 8 : count / 8 + 1);
            gridViews = new GridView[pageCount];
            pointButtons = new RadioButton[pageCount];

            for (int i = 0; i < pageCount; i++) {
                int startIndex = i * 8;
                // The last page is cut at count. For 19 emojis, page 2 runs from 16 to min(24, 19)
                // = 19, which is 3 emojis.
                int endIndex = startIndex + 8 > count ? count : startIndex + 8;

                // subList returns a view backed by stickers, not a copy.
                final List<Emoji> pageEmojis = stickers.subList(startIndex, endIndex);

                final EmojiGridView gridView = new EmojiGridView(context);
                final EmojiGridAdapter adapter = new EmojiGridAdapter(pageEmojis);
                gridView.setAdapter(adapter);
                // Four columns give two rows of four per page. showPreview depends on this when it
                // uses which % 4 as the column.
                gridView.setNumColumns(4);
                gridView.setBackgroundColor(0);
                gridView.setHorizontalSpacing(1);
                gridView.setVerticalSpacing(1);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setCacheColorHint(0);
                gridView.setVerticalScrollBarEnabled(false);
                // Drag-selection changes in this grid come back to this tab through
                // onCheckChanged.
                gridView.setOnCheckChangeListener(this);
                gridView.setPadding(5, 0, 5, 0);
                gridView.setSelector(new ColorDrawable(0));

                FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                layoutParam.gravity = Gravity.CENTER;
                gridView.setLayoutParams(layoutParam);
                gridView.setGravity(Gravity.CENTER);
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (view instanceof StickerLoadingView) //判断是否是StickerLoadingView
                        {
                            StickerLoadingView stickerLoadingView = (StickerLoadingView) view;
                            // A non-negative id lets the emoji be sent at once as a "facetype"
                            // message, which the message item providers draw without a bubble.
                            // Otherwise the click goes back to the adapter together with the item
                            // view.
                            if (id >= 0)
                            {
                                stickerLoadingView.playPopAnimation();
                                JSONArray faceMessageData = BQMMMessageHelper.getFaceMessageData(pageEmojis.get(position));
                                BQMMExtensionModule.getInstance().sendFaceText(
                                        BQMMMessageHelper.getFaceMessageString(pageEmojis.get(position)),
                                        faceMessageData, "facetype");

                                BQMMEventParam eventParam = new BQMMEventParam();
                                eventParam.setPackageId(pageEmojis.get(position).getPackageId());
                                eventParam.setEmojiId(pageEmojis.get(position).getGuid());
                                // The click is counted after the message is sent, with the emoji's
                                // package id and guid.
                                EventReporter.countEvent(EventReporter.EventName.clickBigEmojiOnKeyboard.toString(), eventParam);
                            } else {
                                adapter.onStickerClick(position, stickerLoadingView);
                            }
                        }
                    }
                });

                gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> adapterView, View view,
                                                   int position, long l) {
                        // The preview appears before drag selection starts, so later moves replace
                        // it through onCheckChanged. Returning true marks the long press as
                        // handled.
                        showPreview(view, position, pageEmojis);
                        gridView.beginDragSelection(position);
                        return true;
                    }
                });

                gridViews[i] = gridView;
                pageList.add(pageEmojis);
                RadioButton radioButton = new RadioButton(context);

                // With a single page, the dot gets no background. The button drawable below is set
                // in both cases.
                if (pageCount > 1) {
                    radioButton
                            .setBackgroundDrawable(DrawableFactory.createPointBackground());
                    radioButton.setClickable(false);
                }
                radioButton.setButtonDrawable(DrawableFactory.createPointBackground());

                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        BQMMConstant.FacePagePointSize,
                        BQMMConstant.FacePagePointSize);
                params.leftMargin = 10;
                radioGroup.addView(radioButton, params);
                pointButtons[i] = radioButton;
            }

            // Checks the dot matching the pager's current item, before the adapter is attached.
            pointButtons[viewPager.getCurrentItem()].setChecked(true);
            EmojiPagerAdapter pagerAdapter = new EmojiPagerAdapter(
                    gridViews);
            viewPager.setAdapter(pagerAdapter);
            viewPager
                    .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageSelected(int index) {
                            // Keeps the checked dot and currentPage in step with the visible page.
                            // onCheckChanged relies on currentPage.
                            pointButtons[index].setChecked(true);
                            currentPage = index;
                        }

                        @Override
                        public void onPageScrolled(int arg0, float arg1, int arg2) {
                        }

                        @Override
                        public void onPageScrollStateChanged(int arg0) {
                        }
                    });
        }
    }

    protected void loadEmojis() {
        if (emojiPackage == null) {
            return;
        }
        // Reuses an in-memory list when one is present. Otherwise the emojis are fetched off the
        // calling thread.
        if (emojis != null && emojis.size() > 0) //显示全部表情
        {
            showPage(emojis);
        } else {
            // Each call that reaches here starts a new thread. The result reaches showPage only
            // through the handler.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (emojiPackage == null) {
                        return;
                    }

                    Message message = new Message();
                    message.what = MSG_EMOJIS_LOADED;
                    // May be null, in which case the handler ignores the message.
                    message.obj = emojiPackage.getEmojis();
                    handler.sendMessage(message);
                }
            }).start();
        }
    }

    /**
     * Shows a popup preview of the emoji above the given item view.
     *
     * @param view  the item view
     * @param which the position of the emoji in the list
     * @param list  the emojis of the current page
     */
    @SuppressLint("NewApi")
    private void showPreview(View view, int which, List<Emoji> list) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setBackgroundDrawable(DrawableFactory
                .loadAssetDrawable(
                        "bqmm_pop_1.9.png",
                        context));
        // The padding is 5dp on three sides and 15dp at the bottom.
        linearLayout
                .setPadding(
                        DensityUtils
                                .dip2px(5.0F),
                        DensityUtils
                                .dip2px(5.0F),
                        DensityUtils
                                .dip2px(5.0F),
                        DensityUtils
                                .dip2px(15.0F));

        EmojiTextView emojiTextView = new EmojiTextView(context);
        emojiTextView.setStickerSize(
                DensityUtils.dip2px(90.0F));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        emojiTextView.setLayoutParams(params);

        JSONArray msgData = new JSONArray();
        JSONArray emojiData = new JSONArray();
        // Builds a one-entry msg_data array holding the emoji code and the marker "2", which is
        // the format setFaceMessage reads.
        emojiData.put(list.get(which).getEmoCode());
        emojiData.put("2");
        msgData.put(emojiData);
        emojiTextView.setFaceMessage(msgData);
        linearLayout.addView(emojiTextView);

        // A 120dp square popup. It does not take focus and is set to react to touches outside it.
        popupWindow = new PopupWindow(linearLayout,
                DensityUtils.dip2px(120.0F),
                DensityUtils.dip2px(120.0F));
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(true);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // The column comes from which % 4. Column 0 aligns the popup's left edge with the item and
        // column 3 aligns its right edge; middle columns are centered. For example, with a 240px
        // popup over an 80px item, the centered x is location[0] - (240 - 80) / 2 = location[0] -
        // 80. The popup always sits its own height above the item.
        if (which % 4 == 0) {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                    location[0], location[1] - popupWindow.getHeight());
        } else if (which % 4 == 3) {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY,
                    location[0] - (popupWindow.getWidth() - view.getWidth()),
                    location[1] - popupWindow.getHeight());
        } else {
            popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] - (popupWindow.getWidth() - view.getWidth()) / 2,
                    location[1] - popupWindow.getHeight());
        }

        BQMMEventParam eventParam = new BQMMEventParam();
        eventParam.setPackageId(list.get(which).getPackageId());
        eventParam.setEmojiId(list.get(which).getGuid());
        // The long-press event is counted on every call, including each selection change during a
        // drag.
        EventReporter.countEvent(EventReporter.EventName.longPressBigEmojiOnKeyboard.toString(), eventParam);
    }

    private void dismissPreview() {
        // Safe to call before any preview exists. Dismissing an already closed popup is harmless.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }


}
