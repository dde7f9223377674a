/*
 * Drives the BQMM keyboard, edit view and send button through Robolectric. showKeyboard resets the
 * SDK and builds an activity with the three views, then registers them with BQMM. Every listener
 * callback is recorded as a string in events, so one list assertion checks both what happened and
 * in what order. The tests cover five things: one page and one tab per package, with a page added
 * when a package is downloaded; the reload button on the default page; sending and clearing from
 * the send button; deleting and sizing in the edit view; and the keyword popup together with
 * destroy. The helpers page, grid, click and idle reach the inner views of the current
 * FaceFragment and run looper work.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.ixdetec.bqmmplugin.rc.BQMMExtensionModule;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.KeyboardPagerAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.IBqmmSendMessageListener;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMEditView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMSendButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class BQMMKeyboardTest {
    /**
     * Each callback appends one string in arrival order; the assertions compare the list's
     * toString.
     */
    private final List<String> events = new ArrayList<>();

    private BQMMKeyboard keyboard;
    private BQMMEditView editView;
    private BQMMSendButton sendButton;
    private ViewPager pager;

    /** A screen as an app has it: keyboard, edit view and send button registered with BQMM. */
    private void showKeyboard(boolean unicode) throws Exception {
        // The server is started for package downloads, but its request log is not cleared here.
        StickerServer.ensureStarted();
        Context context = SdkTestSupport.reset();
        BQMM.getInstance().initConfig(context, "stub-app-id", "stub-app-secret");
        // The flag decides the first page. When true, it is the unicode emoji grid; when false, it
        // is a reload view, as the reload test shows.
        BQMM.getInstance().setUnicodeEmojiTabEnabled(unicode);
        // Constructed only for what its constructor sets up; the instance is not kept.
        new BQMMExtensionModule();
        // setup takes the activity through create, start and resume, so views can be attached to
        // it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout screen = new LinearLayout(activity);
        editView = new BQMMEditView(activity);
        sendButton = new BQMMSendButton(activity);
        keyboard = new BQMMKeyboard(activity);
        screen.addView(editView);
        screen.addView(sendButton);
        screen.addView(keyboard);
        activity.setContentView(screen);
        // The views are registered with BQMM before initKeyboard runs below.
        BQMM.getInstance().setKeyboard(keyboard, null);
        BQMM.getInstance().setEditView(editView);
        BQMM.getInstance().setSendButton(sendButton);
        BQMM.getInstance().setBqmmSendMsgListener(new IBqmmSendMessageListener() {
            public void onSendFace(Emoji emoji) { events.add("face " + emoji.getEmoCode()); }
            public void onSendMixedMessage(List<Object> content, boolean emojis) {
                StringBuilder sent = new StringBuilder();
                for (Object part : content) {
                    // Renders emojis as <code> and text as is, then appends the flag. For example,
                    // "hi " followed by cat_ok with the flag true gives "hi <cat_ok> true".
                    sent.append(part instanceof Emoji ? "<" + ((Emoji) part).getEmoCode() + ">" : part);
                }
                events.add(sent + " " + emojis);
            }
        });
        // The keyboard is created in code rather than inflated, so onFinishInflate is called by
        // hand after initKeyboard.
        keyboard.initKeyboard();
        keyboard.onFinishInflate();
        // Robolectric gives views no window focus; the keyboard gets it as on a device.
        keyboard.onWindowFocusChanged(true);
        keyboard.setKeyBoardListener(new KeyboardListener() {
            public void onEmojiClicked(Emoji emoji) { events.add("emoji " + emoji.getEmoCode()); }
            public void onEmojiLongPressed(Emoji emoji) { events.add("long " + emoji.getEmoCode()); }
            public void onBackspaceClicked() { events.add("backspace"); }
            public void onTextInput(String text) { events.add("text " + text); }
        });
        // Runs the work that setup posted before any views are looked up.
        idle();
        // The first child's tag maps view names to ids, and views are found through that map.
        Map<String, Integer> ids = (Map<String, Integer>) keyboard.getChildAt(0).getTag();
        pager = (ViewPager) keyboard.findViewById(ids.get("keyboardParentViewPager"));
    }

    @Test
    public void keyboardHasAPagePerPackageAndAddsADownloadedOne() throws Exception {
        showKeyboard(true);
        Map<String, Integer> ids = (Map<String, Integer>) keyboard.getChildAt(0).getTag();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) keyboard.findViewById(ids.get("pagerSlidingTabStrip"))).getChildAt(0);
        KeyboardPagerAdapter adapter = (KeyboardPagerAdapter) pager.getAdapter();

        // The unicode emoji page (it stands in for the default package): 20 emojis and backspace.
        assertEquals(1, adapter.getCount());
        // Exactly one tab, matching the single page.
        assertEquals(1, tabs.getChildCount());
        GridView grid = grid(pager);
        // 21 items: 20 emojis plus the backspace cell at position 20.
        assertEquals(21, grid.getAdapter().getCount());
        // Position 20 is backspace and position 0 is the first emoji, so the two events arrive in
        // that order.
        click(grid, 20);
        click(grid, 0);
        assertEquals("[backspace, text \uD83D\uDE04]", events.toString());

        EmojiPackage dogs = new EmojiPackage();
        dogs.setGuid("pkg-dogs");
        // Downloads pkg-dogs from the server, then idles up to 400 times (at least 20 s of sleeps)
        // until the adapter shows a second page.
        EmojiLoader.getInstance().downloadPackage(dogs);
        for (int i = 0; i < 400 && adapter.getCount() < 2; i++) {
            idle();
        }
        assertEquals(2, adapter.getCount());
        assertEquals(2, tabs.getChildCount());
        // Clicking the second tab moves the pager to the dogs page.
        tabs.getChildAt(1).performClick();
        idle();
        grid = grid(pager);
        // pkg-dogs has four stickers, so its grid has four items.
        assertEquals(4, grid.getAdapter().getCount());
        click(grid, 1);
        // Index 2, because the two events from the unicode page come first.
        assertEquals("emoji dog_thanks", events.get(2));
    }

    @Test
    public void reloadOnTheDefaultPageDownloadsThePresetAndShowsItsStickers() throws Exception {
        showKeyboard(false);
        // With the unicode tab off, the default page begins with a reload view. After its button
        // is clicked, the loop waits until that slot holds the inner ViewPager of stickers.
        View reload = page(pager).getChildAt(0);
        reload.findViewById(((Map<String, Integer>) reload.getTag()).get("failedbutton")).performClick();
        for (int i = 0; i < 400 && !(page(pager).getChildAt(0) instanceof ViewPager); i++) {
            idle();
        }
        // The downloaded preset shows four stickers.
        assertEquals(4, grid(pager).getAdapter().getCount());
    }

    @Test
    public void sendButtonSendsTheBoxAndClearsItUnlessClearedByHand() throws Exception {
        showKeyboard(true);
        // A click with an empty box sends nothing, so events is still empty before the next send.
        sendButton.performClick();
        editView.setText("hi ");
        // Putting the cursor after "hi " makes the face go in after the text.
        editView.setSelection(3);
        editView.addFace(SdkTestSupport.emoji("cat-ok", "pkg-cats", "cat_ok"));
        sendButton.performClick();
        // The flag is true because the message contains an emoji, and the box is cleared after
        // sending.
        assertEquals("[hi <cat_ok> true]", events.toString());
        assertEquals("", editView.getText().toString());
        // While manual clearing is on, the text stays in the box, and the flag is false because
        // "kept" has no emoji. The flag is reset straight after, so later code does not see it.
        BQMM.getInstance().setIsManualClearBQMMEditView(true);
        editView.setText("kept");
        sendButton.performClick();
        BQMM.getInstance().setIsManualClearBQMMEditView(false);
        assertEquals("[hi <cat_ok> true, kept false]", events.toString());
        assertEquals("kept", editView.getText().toString());
    }

    @Test
    public void theEditViewDeletesOneCopyOfAnEmojiAndSizesSmallOnesByItsEmojiSize() throws Exception {
        Context context = SdkTestSupport.reset();
        BQMM.getInstance().initConfig(context, "stub-app-id", "stub-app-secret");
        BQMMEditView edit = new BQMMEditView(context);
        Emoji face = SdkTestSupport.emoji("cat-ok", "pkg-cats", "cat_ok");
        // Two copies of the face are added; one deleteEmoji call removes only the last copy, which
        // leaves the first shown as its bracketed code.
        edit.addFace(face);
        edit.addFace(face);
        edit.deleteEmoji();
        assertEquals("[cat_ok]", edit.getText().toString());

        Emoji smile = SdkTestSupport.emoji("g-smile", "pkg-small", "smile");
        // Marked as a small emoji with a real thumb file, so addEmoji can build an image span from
        // it.
        smile.setIsEmoji(true);
        smile.setPathofThumb(SdkTestSupport.touch(new File(context.getFilesDir(), "smile.png")).getPath());
        BQMMCore.getInstance().saveEmoji(smile);
        // The 33 px size set here becomes the width of the span's drawable.
        edit.setBQMMEditViewEmojiSize(TypedValue.COMPLEX_UNIT_PX, 33);
        edit.addEmoji(smile);
        ImageSpan[] spans = edit.getText().getSpans(0, edit.length(), ImageSpan.class);
        assertEquals(33, spans[0].getDrawable().getBounds().width());
    }

    @Test
    public void keywordPopupSendsATappedStickerAndDestroyDropsTheSendListener() throws Exception {
        showKeyboard(true);
        BQMM.getInstance().load();
        // The popup needs stored keywords, so the test waits until load has saved the entry for
        // "hello".
        for (int i = 0; i < 400 && AppPreferences.getInstance().getEmojiKeywords("hello") == null; i++) {
            idle();
        }
        editView.setText("hello");
        BQMM.getInstance().startShortcutPopupWindow("hello", editView);
        ViewGroup stickers = null;
        // Keeps idling until the latest popup exists and its first sticker has a click listener.
        // The sticker row sits two levels below the popup's content view.
        for (int i = 0; i < 400 && (stickers == null || !stickers.getChildAt(0).hasOnClickListeners()); i++) {
            idle();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            stickers = popup == null ? null : (ViewGroup) ((ViewGroup) popup.getContentView()).getChildAt(0);
            stickers = stickers == null ? null : (ViewGroup) stickers.getChildAt(0);
        }
        stickers.getChildAt(0).performClick();
        // Tapping the sticker sends it as a face and empties the edit box.
        assertEquals("[face cat_hello]", events.toString());
        assertEquals("", editView.getText().toString());
        BQMM.getInstance().destroy();
        // After destroy, the send listener is cleared.
        assertNull(BQMM.getInstance().getBqmmSendMsgListener());
    }

    private static ViewGroup page(ViewPager pager) {
        // instantiateItem returns the fragment for the current page; its root view holds that
        // page's content.
        return (ViewGroup) ((FaceFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
    }

    private static GridView grid(ViewPager pager) {
        // The page's first child is an inner ViewPager, and the first child of that is the current
        // grid.
        ViewPager inner = (ViewPager) page(pager).getChildAt(0);
        return (GridView) inner.getChildAt(0);
    }

    private static void click(GridView grid, int position) {
        // The grid creates no child views until it is measured and laid out. Without this,
        // getChildAt returns null and the click has no view.
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 800);
        grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
    }

    private static void idle() throws InterruptedException {
        // The 50 ms sleep lets background threads post their results, and idle then runs them on
        // the main looper.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
