/*
 * Shows one package as pages of grids that swipe sideways, with a row of dots that marks the page
 * on screen. The setters are called before the lazy load. createView builds the pager view once
 * and finds its pager and dot group through the id map in the view's tag. lazyLoad then picks the
 * emoji list from the shared map, the unicode table, the package itself or BQMMCore, and either
 * offers a reload or builds one grid per page. Taps and long presses go to the keyboard listener.
 * The two prepare methods move the inner pager to its last or its first page.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ixdetec.bqmmplugin.rc.baseframe.ui.LazyFragment;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiGridAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.EmojiPagerAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EventReporter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.DrawableFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.FailedLoadViewFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.KeyboardViewFactory;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.StickerLoadingView;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEventParam;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Keyboard page of one installed package: pages of sticker or emoji grids. The unicode emoji
 * package is shown here too.
 */
public class FaceFragment extends LazyFragment {

    private EmojiPackage emojiPackage;
    /**
     * Read here but never written. A list loaded by lazyLoad is handed to the face data listener,
     * not stored in this map.
     */
    private Map<String, List<Emoji>> faceData;
    private KeyboardListener keyboardListener;
    private FaceDataListener faceDataListener;
    private PackageDataListener packageDataListener;

    private Context context;
    private View rootView;
    private ViewPager pager;
    private RadioGroup dots;

    public void setPackage(EmojiPackage emojiPackage) {
        this.emojiPackage = emojiPackage;
    }

    /**
     * Emojis already loaded, by package guid.
     */
    public void setFaceData(Map<String, List<Emoji>> faceData) {
        this.faceData = faceData;
    }

    public void setKeyboardListener(KeyboardListener keyboardListener) {
        this.keyboardListener = keyboardListener;
    }

    public void setFaceDataListener(FaceDataListener faceDataListener) {
        this.faceDataListener = faceDataListener;
    }

    public void setPackageDataListener(PackageDataListener packageDataListener) {
        this.packageDataListener = packageDataListener;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cached view is returned so the pages survive view re-creation.
        if (rootView != null) {
            return rootView;
        }
        context = getActivity();
        rootView = KeyboardViewFactory.createPagerView(context);
        // The factory puts a map from names to generated view ids in the view's tag. Both lookups
        // below need the "fragmentChildViewPager" and "fragmentRadioGroup" keys to be in it.
        Map<String, Integer> keyMap = (Map<String, Integer>) rootView.getTag();
        pager = (ViewPager) rootView.findViewById(keyMap.get("fragmentChildViewPager"));
        dots = (RadioGroup) rootView.findViewById(keyMap.get("fragmentRadioGroup"));
        return rootView;
    }

    /**
     * The unicode package (the guid BQMMKeyboard gives it) is built from the emoji table; any
     * other package shows the emojis loaded before, its own, or those in the store.
     */
    @Override
    protected void lazyLoad() {
        String guid = emojiPackage.getGuid();
        // A null map, a missing guid or an empty list all fall through to loading the emojis
        // below.
        List<Emoji> emojis = faceData == null ? null : faceData.get(guid);
        if (emojis == null || emojis.isEmpty()) {
            if (isUnicodePackage()) {
                emojis = EmojiCodeList.buildEmojiList();
            } else {
                // The package's own list wins over the one in BQMMCore's store, which is looked up
                // by guid.
                emojis = emojiPackage.getEmojis() != null ? emojiPackage.getEmojis()
                        : BQMMCore.getInstance().getPackageEmojis(guid);
                // Only lists for non-unicode packages are reported. The unicode table is rebuilt
                // on every load and never handed out.
                if (faceDataListener != null) {
                    faceDataListener.onInitFaceData(guid, emojis);
                }
            }
        }
        // showPages is only reached with a non-empty list, so it always builds at least one page.
        if (emojis.isEmpty()) {
            showReload();
        } else {
            showPages(emojis);
        }
    }

    private boolean isUnicodePackage() {
        return "defatul_unicode_emoji".equals(emojiPackage.getGuid());
    }

    /**
     * A package with no emojis (the default package before its first download) offers to load
     * the default package again.
     */
    private void showReload() {
        View failedView = FailedLoadViewFactory.createFailedLoadView(context);
        Map<String, Integer> keyMap = (Map<String, Integer>) failedView.getTag();
        failedView.findViewById(keyMap.get("failedbutton")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (packageDataListener != null) {
                    packageDataListener.onReloadDefaultPackage();
                }
            }
        });
        // The failed view goes in at index 0 with zero height and weight 1, so it takes the space
        // of the hidden pager.
        pager.setVisibility(View.GONE);
        ((ViewGroup) rootView).addView(failedView, 0, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
    }

    /**
     * Unicode emojis go 20 to a page of 7 columns, the last cell deleting; stickers go 8 to a
     * page of 4 columns.
     */
    private void showPages(List<Emoji> emojis) {
        final boolean unicode = isUnicodePackage();
        int perPage = unicode ? 20 : BQMMConstant.ITEM_PAGE_COUNT;
        // Ceiling division. For example, 45 unicode emojis at 20 per page give (45 + 19) / 20 = 3
        // pages holding 20, 20 and 5.
        int pageCount = (emojis.size() + perPage - 1) / perPage;
        GridView[] grids = new GridView[pageCount];
        final RadioButton[] pointButtons = new RadioButton[pageCount];
        for (int i = 0; i < pageCount; i++) {
            // The slice is copied so that adding the delete cell below never writes into the
            // source list, which may be the cached one.
            final List<Emoji> pageEmojis = new ArrayList<>(emojis.subList(i * perPage,
                    Math.min(emojis.size(), (i + 1) * perPage)));
            GridView grid = new GridView(context);
            // Seven columns fit a unicode page exactly: 20 emojis plus the delete cell make 21
            // cells, or 3 rows. A last page of 5 emojis gets 6 cells in one row.
            grid.setNumColumns(unicode ? 7 : 4);
            grid.setGravity(Gravity.CENTER);
            // A transparent selector hides the grid's default pressed highlight.
            grid.setSelector(new ColorDrawable(0));
            grid.setVerticalScrollBarEnabled(false);
            final BaseAdapter adapter;
            if (unicode) {
                // This marker Emoji is recognised in the click handler by its emo code, not by its
                // position.
                Emoji delete = new Emoji();
                delete.setEmoCode("delete_flag");
                pageEmojis.add(delete);
                adapter = new EmojiAdapter(context, pageEmojis);
            } else {
                adapter = new EmojiGridAdapter(pageEmojis);
            }
            grid.setAdapter(adapter);
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position indexes this page's copy, so on unicode pages the last position
                    // is the delete marker.
                    Emoji emoji = pageEmojis.get(position);
                    if (keyboardListener == null) {
                        return;
                    }
                    if (unicode) {
                        if ("delete_flag".equals(emoji.getEmoCode())) {
                            keyboardListener.onBackspaceClicked();
                        } else {
                            keyboardListener.onTextInput(emoji.getEmoCode());
                        }
                    } else if (id >= 0) {
                        // A negative id is a sticker not on the device yet: it is downloaded.
                        ((StickerLoadingView) view).playPopAnimation();
                        keyboardListener.onEmojiClicked(emoji);
                        BQMMEventParam eventParam = new BQMMEventParam();
                        eventParam.setPackageId(emoji.getPackageId());
                        eventParam.setEmojiId(emoji.getGuid());
                        EventReporter.countEvent(EventReporter.EventName.clickBigEmojiOnKeyboard.toString(), eventParam);
                    } else {
                        ((EmojiGridAdapter) adapter).onStickerClick(position, (StickerLoadingView) view);
                    }
                }
            });
            // Returning true consumes the long press, so no click follows it. Unicode grids get no
            // long-press handler.
            if (!unicode) {
                grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        if (keyboardListener != null) {
                            keyboardListener.onEmojiLongPressed(pageEmojis.get(position));
                        }
                        return true;
                    }
                });
            }
            grids[i] = grid;

            RadioButton radioButton = new RadioButton(context);
            radioButton.setButtonDrawable(DrawableFactory.createPointBackground());
            // The dots only reflect the current page. They cannot be tapped.
            radioButton.setClickable(false);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(BQMMConstant.FacePagePointSize,
                    BQMMConstant.FacePagePointSize);
            // The gap is 10 raw pixels, not density-scaled like the dot size.
            params.leftMargin = 10;
            dots.addView(radioButton, params);
            pointButtons[i] = radioButton;
        }
        // Safe to index 0 because showPages always gets at least one page.
        pointButtons[0].setChecked(true);
        pager.setAdapter(new EmojiPagerAdapter(grids));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The RadioGroup unchecks the previous dot when this one is checked.
                pointButtons[position].setChecked(true);
            }
        });
    }

    @Override
    public String getTitle() {
        return emojiPackage.getName();
    }

    @Override
    public void prepareAsPreviousPage() {
        // The adapter is null until showPages has run, for example while the reload view is shown.
        if (pager != null && pager.getAdapter() != null) {
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        }
    }

    @Override
    public void prepareAsNextPage() {
        if (pager != null) {
            pager.setCurrentItem(0, false);
        }
    }
}
