/*
 * Drives the example host end to end in one Robolectric test. It starts the sticker server and
 * opens ConversationActivity, then goes through the panel tabs, a package download, a sticker
 * send, a trending GIF send, the store and its package page, and finally KeyboardActivity. Each
 * step waits in settle, which idles the main looper, lays out the current screen and sleeps, round
 * after round, until a condition holds. The field second picks which window layout measures; it
 * stays null until the last section. Results are printed lines and PNGs written by picture.
 */
package com.ixdetec.bqmmplugin.example;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.BQMMExtensionModule;
import com.ixdetec.bqmmplugin.rc.EmojiMessage;
import com.ixdetec.bqmmplugin.rc.EmojiTab;
import com.ixdetec.bqmmplugin.rc.GifMessage;
import com.ixdetec.bqmmplugin.rc.RecommendEmojiTab;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.KeyboardPagerAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiPackageList;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.PackageInfoView;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imlib.model.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import stubserver.StickerServer;

/**
 * Starts the example host under Robolectric against the sticker server stand-in and uses it as a
 * person would: opens the emoticon panel, downloads a recommended package, sends one of its
 * stickers. It prints the tabs and messages shown and writes a PNG of the screen to
 * target/example-screen.png, and of the store's list and a package page beside it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class ExampleRun {
    /**
     * The same key ConversationActivity files the plug-in's tabs under, because its module is a
     * BQMMExtensionModule.
     */
    private static final String TAG = BQMMExtensionModule.class.getName();
    private ConversationActivity activity;
    private KeyboardActivity second;

    /**
     * A one-method check polled by settle and written as anonymous classes in run.
     */
    private interface Condition {
        boolean met();
    }

    /** Lets the main thread and the background work run until the condition holds. */
    private void settle(String what, Condition condition) throws InterruptedException {
        // 300 rounds, each advancing the looper clock 50 ms and sleeping 50 ms, give roughly 15 s
        // of each before the AssertionError.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Adapter-backed views such as GridView and ViewPager only create their children
            // during layout, so the conditions could not see them without this.
            layout();
            if (condition.met()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    private void layout() {
        // Once the second screen exists, only its window is laid out.
        View root = (second != null ? second : activity).getWindow().getDecorView();
        // 1080x1920 is the 360x640 dp screen set in @Config times xxhdpi's factor of 3.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private List<IEmoticonTab> tabs() {
        return activity.getExtension().getEmoticonTabs(TAG);
    }

    private static String name(IEmoticonTab tab) {
        if (tab instanceof RecommendEmojiTab) {
            return "recommended";
        }
        // Other tabs are named by the package in their private emojiPackage field, using its guid
        // when the name is null.
        EmojiPackage pkg = ReflectionHelpers.getField(tab, "emojiPackage");
        return pkg.getName() != null ? pkg.getName() : pkg.getGuid();
    }

    private static View find(View view, Class<?> type, int id) {
        // An id of 0 matches any id, and only shown views count. The search is depth first and
        // returns the first hit in child order.
        if (type.isInstance(view) && (id == 0 || view.getId() == id) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void printTabs() {
        StringBuilder out = new StringBuilder("tabs:");
        for (IEmoticonTab tab : tabs()) {
            // The selected tab gets an asterisk, e.g. "tabs: [recommended*]".
            out.append(" [").append(name(tab)).append(tab == activity.getExtension().getSelectedTab() ? "*" : "").append(']');
        }
        System.out.println(out);
    }

    @Test
    public void run() throws Exception {
        StickerServer.ensureStarted();
        // Native graphics start on this thread, before the plug-in decodes images on its own.
        Bitmap first = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        new Canvas(first);
        // Copies out 4 bytes, the single ARGB_8888 pixel.
        first.copyPixelsToBuffer(ByteBuffer.allocate(4));
        // setup runs create through resume, so onCreate has already attached the module and asked
        // for tabs once.
        activity = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        final RongExtension extension = activity.getExtension();

        // The plug-in fetched its recommendations; the kit asks for the tabs when the panel opens.
        settle("recommended packages", new Condition() {
            public boolean met() {
                // showTabs is called again each round because the first call may come before the
                // fetch; the check wants the recommend tab first in the list.
                activity.showTabs();
                return !tabs().isEmpty() && tabs().get(0) instanceof RecommendEmojiTab;
            }
        });
        printTabs();

        // Download the first recommended package from the recommend tab's page.
        final int before = tabs().size();
        settle("a download button", new Condition() {
            public boolean met() {
                return find(extension, View.class, 385875971) != null;
            }
        });
        // The recommend page lists one package a page: swipe to the last and download it.
        ViewPager pages = (ViewPager) find(extension, ViewPager.class, 0);
        // Jumps without animation to the last page, at index count minus 1, e.g. index 2 of 3
        // pages.
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        layout();
        // Looks for the id waited for above inside the pager's last child view.
        View button = find(pages.getChildAt(pages.getChildCount() - 1), View.class, 385875971);
        System.out.println("downloading the recommended package on page " + pages.getAdapter().getCount());
        button.performClick();
        settle("the downloaded package's tab", new Condition() {
            public boolean met() {
                // Either change counts: more tabs than before, or a first tab that is no longer
                // the recommend tab.
                return tabs().size() > before || !(tabs().get(0) instanceof RecommendEmojiTab);
            }
        });
        printTabs();

        // Open the new package's tab and send its first sticker.
        IEmoticonTab downloaded = null;
        // Keeps the first EmojiTab in list order; later EmojiTabs are passed over.
        for (IEmoticonTab tab : tabs()) {
            if (tab instanceof EmojiTab && downloaded == null) {
                downloaded = tab;
            }
        }
        extension.selectTab(downloaded);
        settle("the package's stickers", new Condition() {
            public boolean met() {
                GridView grid = (GridView) find(extension, GridView.class, 0);
                return grid != null && grid.getChildCount() > 0;
            }
        });
        printTabs();
        GridView grid = (GridView) find(extension, GridView.class, 0);
        // Clicks the grid's item at position 0, its first sticker.
        grid.performItemClick(grid.getChildAt(0), 0, grid.getAdapter().getItemId(0));
        settle("the sent message", new Condition() {
            public boolean met() {
                return activity.getMessageList().getChildCount() > 0;
            }
        });
        // There is nothing to check here: met returns true on its 21st call, so 21 rounds of
        // idling and sleeping pass before moving on.
        settle("the message's sticker", new Condition() {
            private int rounds;

            public boolean met() {
                return ++rounds > 20;
            }
        });

        // The GIF button brings up the trending GIFs above the input; send the first one.
        extension.getExtraTabBar().getChildAt(0).performClick();
        settle("trending GIFs", new Condition() {
            public boolean met() {
                // The shadow application keeps the latest popup. The list only counts once that
                // popup is showing and its RecyclerView has children.
                PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
                RecyclerView list = popup == null || !popup.isShowing() ? null
                        : (RecyclerView) find(popup.getContentView(), RecyclerView.class, 0);
                return list != null && list.getChildCount() > 0;
            }
        });
        RecyclerView gifs = (RecyclerView) find(shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView(),
                RecyclerView.class, 0);
        System.out.println("trending GIFs shown: " + gifs.getAdapter().getItemCount());
        ((ViewGroup) gifs.getChildAt(0)).getChildAt(0).performClick();
        settle("the sent GIF", new Condition() {
            public boolean met() {
                // More than one row, because the sticker already made the first.
                return activity.getMessageList().getChildCount() > 1;
            }
        });
        settle("the GIF's image", new Condition() {
            private int rounds;

            public boolean met() {
                return ++rounds > 20;
            }
        });

        // Any content that is not an EmojiMessage is cast to GifMessage, so another content type
        // would throw here.
        for (Message message : RongIM.getInstance().getMessages()) {
            Object content = message.getContent();
            System.out.println("message to " + message.getTargetId() + " (" + message.getObjectName() + "): "
                    + (content instanceof EmojiMessage
                    ? ((EmojiMessage) content).getBqmmContent() + " " + ((EmojiMessage) content).getBqmmExtra()
                    : ((GifMessage) content).getBqmmContent() + " " + ((GifMessage) content).getBqmmExtra()));
        }
        System.out.println("conversation list shows: " + activity.getSummary());

        // Open the emoticon panel again, as its button in the kit does, for the picture.
        extension.showEmoticonPanel();
        printTabs();

        picture(activity.getWindow().getDecorView(), "target/example-screen.png");

        // The "+" opens the sticker store: its banner, and the page of the banner's first package.
        ((ViewGroup) extension.getExtraTabBar().getParent()).getChildAt(0).performClick();
        ViewGroup store = (ViewGroup) Robolectric.buildActivity(EmojiPackageList.class,
                shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(android.R.id.content);
        // The banner is the second child of the content's first child. Its first child is a title
        // and each further child a package, hence the count minus one printed below.
        final ViewGroup banner = (ViewGroup) ((ViewGroup) store.getChildAt(0)).getChildAt(1);
        settle("the store's banner", new Condition() {
            public boolean met() {
                return banner.getChildCount() > 1;
            }
        });
        System.out.println("store banner: " + ((TextView) banner.getChildAt(0)).getText() + ", "
                + (banner.getChildCount() - 1) + " packages");
        picture(store.getRootView(), "target/example-store.png");
        // The click puts a PackageInfoView at the store's first child, which the next line reads.
        banner.getChildAt(1).performClick();
        final PackageInfoView packagePage = (PackageInfoView) store.getChildAt(0);
        settle("the package page's stickers", new Condition() {
            public boolean met() {
                // Ready once the store view is gone and the sticker grid has items.
                return packagePage.storeView.getVisibility() == View.GONE && packagePage.emojiGrid.getCount() > 0;
            }
        });
        System.out.println("store package page: " + packagePage.nameView.getText() + ": " + packagePage.descriptionView.getText()
                + " by " + ((TextView) packagePage.authorLayout.getChildAt(1)).getText());
        picture(store.getRootView(), "target/example-package-page.png");

        // The second screen: an app's layout with the SDK's keyboard, edit box and send button.
        // Type, add a unicode emoji from its page and send; then send a sticker of the package
        // downloaded above from its page.
        second = Robolectric.buildActivity(KeyboardActivity.class).setup().get();
        // second is set from here on, so settle's layout measures this window instead of the
        // conversation screen.
        View screen = second.getWindow().getDecorView();
        screen.dispatchWindowFocusChanged(true);
        // The keyboard's first child carries, as its tag, a map of view ids by name; it is used
        // for the pager and tab strip below.
        Map<String, Integer> ids = (Map<String, Integer>) ((ViewGroup) screen.findViewWithTag("keyboard")).getChildAt(0).getTag();
        final ViewPager keyboardPages = (ViewPager) screen.findViewById(ids.get("keyboardParentViewPager"));
        // The strip's first child holds one view per tab, which are clicked by page index below.
        ViewGroup keyboardTabs = (ViewGroup) ((ViewGroup) screen.findViewById(ids.get("pagerSlidingTabStrip"))).getChildAt(0);
        KeyboardPagerAdapter keyboardAdapter = (KeyboardPagerAdapter) keyboardPages.getAdapter();
        System.out.println("keyboard tabs: " + keyboardAdapter.getCount());
        second.getEditView().setText("Hi ");
        // Index 3 puts the cursor after "Hi ", so the emoji is inserted after the text.
        second.getEditView().setSelection(3);
        // If package 0 has tab type "0" the page is index 1, otherwise 0. The loop then visits
        // that page and the next, clicking the first key and then send on each.
        int emojiPage = "0".equals(keyboardAdapter.getPackage(0).getTab_type()) ? 1 : 0;
        for (int page : new int[]{emojiPage, emojiPage + 1}) {
            keyboardTabs.getChildAt(page).performClick();
            settle("the keyboard page's grid", new Condition() {
                public boolean met() {
                    return keyboardGrid(keyboardPages) != null && keyboardGrid(keyboardPages).getChildCount() > 0;
                }
            });
            GridView keys = keyboardGrid(keyboardPages);
            keys.performItemClick(keys.getChildAt(0), 0, keys.getAdapter().getItemId(0));
            screen.findViewWithTag("send").performClick();
        }
        // As above, 21 rounds pass before the picture is taken.
        settle("the keyboard page's swipe", new Condition() {
            private int rounds;

            public boolean met() {
                return ++rounds > 20;
            }
        });
        picture(screen, "target/example-keyboard-screen.png");
    }

    /** Lays the screen out at 1080x1920 and writes a PNG of it. */
    private static void picture(View root, String name) throws Exception {
        // Measured again here because settle never lays out the store's window, and this also
        // holds the size at 1080x1920 for the bitmap.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(name);
        // PNG is lossless, so the quality of 100 has no effect on the file.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen: " + new File(name).getAbsolutePath());
    }

    private static GridView keyboardGrid(ViewPager pages) {
        // Asks the fragment for the current page for its view, which is null until the fragment
        // has one, hence the null check.
        View page = ((Fragment) pages.getAdapter().instantiateItem(pages, pages.getCurrentItem())).getView();
        return page == null ? null : (GridView) find(page, GridView.class, 0);
    }
}
