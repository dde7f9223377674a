package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.keyboard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.ixdetec.bqmmplugin.rc.BQMMExtensionModule;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.adapter.KeyboardPagerAdapter;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class BQMMKeyboardTest {
    private final List<String> events = new ArrayList<>();

    @Test
    public void keyboardHasAPagePerPackageAndAddsADownloadedOne() throws Exception {
        StickerServer.ensureStarted();
        Context context = SdkTestSupport.reset();
        BQMM.getInstance().initConfig(context, "stub-app-id", "stub-app-secret");
        new BQMMExtensionModule();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BQMMKeyboard keyboard = new BQMMKeyboard(activity);
        activity.setContentView(keyboard);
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
        idle();
        Map<String, Integer> ids = (Map<String, Integer>) keyboard.getChildAt(0).getTag();
        ViewPager pager = (ViewPager) keyboard.findViewById(ids.get("keyboardParentViewPager"));
        ViewGroup tabs = (ViewGroup) ((ViewGroup) keyboard.findViewById(ids.get("pagerSlidingTabStrip"))).getChildAt(0);
        KeyboardPagerAdapter adapter = (KeyboardPagerAdapter) pager.getAdapter();

        // The unicode emoji page (it stands in for the default package): 20 emojis and backspace.
        assertEquals(1, adapter.getCount());
        assertEquals(1, tabs.getChildCount());
        GridView grid = grid(pager);
        assertEquals(21, grid.getAdapter().getCount());
        click(grid, 20);
        click(grid, 0);
        assertEquals("[backspace, text \uD83D\uDE04]", events.toString());

        EmojiPackage cats = new EmojiPackage();
        cats.setGuid("pkg-cats");
        EmojiLoader.getInstance().downloadPackage(cats);
        for (int i = 0; i < 400 && adapter.getCount() < 2; i++) {
            idle();
        }
        assertEquals(2, adapter.getCount());
        assertEquals(2, tabs.getChildCount());
        tabs.getChildAt(1).performClick();
        idle();
        grid = grid(pager);
        assertEquals(4, grid.getAdapter().getCount());
        click(grid, 1);
        assertEquals("emoji cat_love", events.get(2));
    }

    private static GridView grid(ViewPager pager) {
        View page = ((FaceFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem())).getView();
        ViewPager inner = (ViewPager) ((ViewGroup) page).getChildAt(0);
        return (GridView) inner.getChildAt(0);
    }

    private static void click(GridView grid, int position) {
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 800);
        grid.performItemClick(grid.getChildAt(position), position, grid.getAdapter().getItemId(position));
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
