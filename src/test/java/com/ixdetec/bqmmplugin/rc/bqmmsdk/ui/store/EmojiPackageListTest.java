package com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.BQMMExtensionModule;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.ChineseResources;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.EnglishResources;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.text.TextStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiPackageManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.PackageInfoView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.PackageSelectionView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.StickerItemView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.floatview.EmojiListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class EmojiPackageListTest {

    @Test
    public void storeListsTheServersPackagesAndOpensOneWithItsStickers() throws Exception {
        StickerServer.ensureStarted();
        Context context = SdkTestSupport.reset();
        BQMM.getInstance().initConfig(context, "stub-app-id", "stub-app-secret");
        EmojiPackageList activity = Robolectric.buildActivity(EmojiPackageList.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ListView list = find(content, ListView.class);
        waitFor(list, 3);
        // Every category's packages, in order, each once.
        assertEquals("Cats Dogs Birds", title(list, 0) + " " + title(list, 1) + " " + title(list, 2));
        StickerItemView row = (StickerItemView) list.getAdapter().getView(1, null, list);
        assertEquals("Dogs that woof, wag and thank you.", row.description.getText().toString());

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        PackageInfoView page = (PackageInfoView) content.getChildAt(0);
        assertEquals("Dogs", page.nameView.getText().toString());
        assertEquals("Dogs that woof, wag and thank you.", page.descriptionView.getText().toString());
        assertEquals("Rex Barker", find(page.authorLayout, TextView.class).getText().toString());
        assertEquals(TextStrings.download, page.downloadButton.getText().toString());
        waitFor(page.emojiGrid, 4);
        assertEquals(View.GONE, page.storeView.getVisibility());

        page.downloadButton.performClick();
        for (int i = 0; i < 400 && !TextStrings.downloaded.equals(page.downloadButton.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(TextStrings.downloaded, page.downloadButton.getText().toString());
        assertEquals(false, page.downloadButton.isEnabled());

        activity.onBackPressed();
        assertSame(list, find(content, ListView.class));
    }

    @Test
    public void storeShowsTheBannerWhosePackageOpensItsPage() throws Exception {
        StickerServer.ensureStarted();
        Context context = SdkTestSupport.reset();
        BQMM.getInstance().initConfig(context, "stub-app-id", "stub-app-secret");
        EmojiPackageList activity = Robolectric.buildActivity(EmojiPackageList.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ViewGroup banner = (ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
        for (int i = 0; i < 400 && banner.getChildCount() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Summer picks", ((TextView) banner.getChildAt(0)).getText().toString());
        banner.getChildAt(2).performClick();
        assertEquals("Birds", ((PackageInfoView) content.getChildAt(0)).nameView.getText().toString());
    }

    @Test
    public void aStoreOpenedAfterSwitchingToEnglishAndBackShowsChinese() {
        Context context = SdkTestSupport.reset();
        BQMM.getInstance().initConfig(context, "stub-app-id", "stub-app-secret");
        BQMM.getInstance().setLanguage(BQMM.LANGUAGE_CONSTANTS.EN);
        assertEquals(new EnglishResources().myStickers, myStickersText());
        BQMM.getInstance().setLanguage(BQMM.LANGUAGE_CONSTANTS.CH);
        assertEquals(new ChineseResources().myStickers, myStickersText());
    }

    private static String myStickersText() {
        EmojiPackageList activity = Robolectric.buildActivity(EmojiPackageList.class).setup().get();
        ViewGroup page = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return ((TextView) ((ViewGroup) page.getChildAt(0)).getChildAt(2)).getText().toString();
    }

    @Test
    public void myStickersKeepsTheOrderARowIsDraggedTo() throws Exception {
        Context context = SdkTestSupport.reset();
        BQMM.getInstance().initConfig(context, "stub-app-id", "stub-app-secret");
        new BQMMExtensionModule();
        for (String guid : new String[]{"pkg-a", "pkg-b"}) {
            EmojiPackage emojiPackage = new EmojiPackage();
            emojiPackage.setGuid(guid);
            emojiPackage.setName(guid);
            BQMMCore.getInstance().saveEmojiPackage(emojiPackage);
        }
        String before = guids(EmojiPackageManager.getInstance().getPackages());
        EmojiPackageList activity = Robolectric.buildActivity(EmojiPackageList.class).setup().get();
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(2).performClick();
        PackageSelectionView page = (PackageSelectionView) content.getChildAt(0);
        shadowOf(Looper.getMainLooper()).idle();

        // Row 0 is dragged by its handle onto the last row; a touch elsewhere on a row drags nothing.
        EmojiListView list = page.listView;
        drag(list, list.getChildAt(0).findViewById(0x25000005), list.getChildAt(2));
        drag(list, list.getChildAt(0).findViewById(0x25000002), list.getChildAt(1));
        ((ViewGroup) page.headerView).getChildAt(2).performClick();
        String[] order = before.split(" ");
        assertEquals(order[1] + " " + order[2] + " " + order[0], guids(EmojiPackageManager.getInstance().getPackages()));
        assertEquals(false, content.getChildAt(0) instanceof PackageSelectionView);
    }

    private static void drag(EmojiListView list, View from, View to) {
        int[] listAt = new int[2];
        int[] fromAt = new int[2];
        int[] toAt = new int[2];
        list.getLocationInWindow(listAt);
        from.getLocationInWindow(fromAt);
        to.getLocationInWindow(toAt);
        float x = fromAt[0] - listAt[0] + from.getWidth() / 2f;
        float y = fromAt[1] - listAt[1] + from.getHeight() / 2f;
        float toY = toAt[1] - listAt[1] + to.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, toY, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x, toY, 0));
    }

    private static String guids(List<EmojiPackage> packages) {
        StringBuilder guids = new StringBuilder();
        for (EmojiPackage emojiPackage : packages) {
            guids.append(guids.length() > 0 ? " " : "").append(emojiPackage.getGuid());
        }
        return guids.toString();
    }

    static void waitFor(android.widget.AdapterView<?> view, int count) throws InterruptedException {
        for (int i = 0; i < 400 && (view.getAdapter() == null || view.getAdapter().getCount() != count); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, view.getAdapter().getCount());
    }

    private static String title(ListView list, int position) {
        return ((StickerItemView) list.getAdapter().getView(position, null, list)).title.getText().toString();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
