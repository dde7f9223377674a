/*
 * Robolectric tests of the chat extension module against the local StickerServer. Each test starts
 * from a reset SDK and an Activity, builds a module, attaches it to a RongExtension for
 * conversation peer-1, and checks what a user sees or sends: emoticon tabs and their order, sent
 * sticker and GIF messages, message row rendering, the GIF search strip and promotion tips. Much
 * of the work runs on background threads, so tests poll with short sleeps while idling the main
 * looper to let posted results land.
 */
package com.ixdetec.bqmmplugin.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.download.EmojiLoader;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.gif.GifSuggestController;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.strings.TextStrings;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.EmojiPackageManager;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.LanguageConfig;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiDetail;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiPackageList;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.views.PackageSelectionView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.AnimatedEmojiView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.BQMMMessageText;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.EmojiTextView;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.widget.gif.BQMMAnimatedImageSpan;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.emoticon.IEmoticonTab;
import io.rong.imkit.model.UIMessage;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class ExtensionModuleTest {
    /**
     * Tag under which tests add and read the module's tabs on the extension.
     */
    private static final String TAG = BQMMExtensionModule.class.getName();
    private Activity activity;

    @Before
    public void setUp() {
        StickerServer.ensureStarted();
        // SdkTestSupport.reset returns the context whose package info gets the metadata next.
        Context context = SdkTestSupport.reset();
        Bundle metaData = new Bundle();
        // Puts RONG_CLOUD_APP_KEY into the app's manifest metadata, where code reading application
        // meta-data finds it; the first test checks that key again as the platform key.
        metaData.putString("RONG_CLOUD_APP_KEY", "stub-rong-app-key");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        // setup() drives the Activity to resumed, so views set as its content are attached and can
        // be shown.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lets the requests an attach started finish here, not in the next test's fresh SDK. */
    @After
    public void drain() throws InterruptedException {
        // About one second in all: each round sleeps 100 ms for worker threads, then runs whatever
        // they posted to the main looper.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private RongExtension attach(BQMMExtensionModule module, Conversation.ConversationType type) {
        // peer-1 is the target id every sent message is checked against.
        RongExtension extension = new RongExtension(activity, "peer-1", type);
        // Set as content so the extension and its children are attached to the window before the
        // module sees it.
        activity.setContentView(extension);
        module.onAttachedToExtension(extension);
        return extension;
    }

    private static EmojiPackage newPackage(String guid) {
        EmojiPackage pkg = new EmojiPackage();
        pkg.setGuid(guid);
        // The guid doubles as the name.
        pkg.setName(guid);
        return pkg;
    }

    private static void savePackage(String guid) {
        BQMMCore.getInstance().saveEmojiPackage(newPackage(guid));
    }

    private static String describe(List<IEmoticonTab> tabs) {
        StringBuilder out = new StringBuilder();
        for (IEmoticonTab tab : tabs) {
            // Tab list as a string: "recommend" for the recommend tab, otherwise the guid of the
            // tab's private emojiPackage field, read by reflection; e.g. "recommend pkg-b pkg-a".
            out.append(tab instanceof RecommendEmojiTab ? "recommend"
                    : ((EmojiPackage) ReflectionHelpers.getField(tab, "emojiPackage")).getGuid())
                    .append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void attachSetsUpThePrivateConversationAndTurnsOffForCustomerService() {
        BQMMExtensionModule module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        RongExtension extension = attach(module, Conversation.ConversationType.PRIVATE);
        // Platform id and key come from onInit; the key is the one passed in.
        assertEquals("YOUR_BQMM_APP_ID", LanguageConfig.getPlatformId());
        assertEquals("stub-rong-app-key", LanguageConfig.getPlatformKey());
        assertNotNull(extension.getInputEditText().getOnFocusChangeListener());

        // The GIF search extra tab closes the panel and brings up the keyboard.
        assertEquals(1, extension.getExtraTabBar().getChildCount());
        extension.getExtraTabBar().getChildAt(0).performClick();
        assertFalse(extension.isExtensionExpanded());
        assertTrue(extension.getInputEditText().hasFocus());

        // The face sender sends the sticker to this conversation and clears the input.
        extension.getInputEditText().setText("typed");
        Emoji emoji = SdkTestSupport.emoji("g1", "pkg-cats", "cat_love");
        // onSendFace is the listener the module registers with BQMM; it sends through RongIM.
        BQMM.getInstance().getBqmmSendMsgListener().onSendFace(emoji);
        // getMessages lists what has been sent; the last entry is the sticker just sent.
        List<io.rong.imlib.model.Message> sent = RongIM.getInstance().getMessages();
        io.rong.imlib.model.Message last = sent.get(sent.size() - 1);
        assertEquals("peer-1", last.getTargetId());
        assertTrue(((EmojiMessage) last.getContent()).getBqmmExtra().contains("\"facetype\""));
        // Sending the sticker also empties the input that held "typed".
        assertEquals("", extension.getInputEditText().getText().toString());

        // The add button opens the sticker store.
        assertNotNull(module.getEmoticonTabs());
        // The add button is found as the first child of the extra tab bar's parent.
        View add = (View) extension.getExtraTabBar().getParent();
        add = ((android.view.ViewGroup) add).getChildAt(0);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        // Robolectric records started intents instead of launching them; the next one is the store
        // list.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmojiPackageList.class.getName(), started.getComponent().getClassName());

        BQMMExtensionModule service = new BQMMExtensionModule();
        // A customer service conversation gets no emoticon tabs at all, so getEmoticonTabs returns
        // null.
        attach(service, Conversation.ConversationType.CUSTOMER_SERVICE);
        assertNull(service.getEmoticonTabs());
    }

    @Test
    public void tabsShowRecommendFirstThenPackagesInSavedOrderAndFollowPackageChanges() {
        // State left by an earlier run: two installed packages, their order, and recommendations
        // that are not yet due for a refresh.
        BQMMExtensionModule module = new BQMMExtensionModule();
        // Configures the SDK directly instead of through onInit, so the saved state below is what
        // the module finds.
        BQMM.getInstance().setThirdPartyInitConfig(activity, "YOUR_BQMM_APP_ID", "stub-rong-app-key");
        savePackage("pkg-a");
        savePackage("pkg-b");
        // Packages were saved as a then b, but the showing order lists b first; the tabs follow
        // this order.
        AppPreferences.getInstance().saveShowingPackageIds(Arrays.asList("pkg-b", "pkg-a"));
        // Two recommended packages not installed; the recommend tab shows while at least one of
        // them is not downloaded.
        AppPreferences.getInstance().saveRecommendPackages(Arrays.asList(newPackage("pkg-dogs"), newPackage("pkg-birds")));
        // 3600000 ms is one hour from now.
        AppPreferences.getInstance().saveRecommendExpireTime(System.currentTimeMillis() + 3600000L);
        RongExtension extension = attach(module, Conversation.ConversationType.PRIVATE);

        // pkg-cats comes last though the test never saved it, as the preset package tab.
        assertEquals("recommend pkg-b pkg-a pkg-cats", describe(module.getEmoticonTabs()));
        // Hiding the recommend tab removes only that entry; showing it again restores the list
        // before the tabs go onto the extension.
        module.setRecommendTabHidden(true);
        assertEquals("pkg-b pkg-a pkg-cats", describe(module.getEmoticonTabs()));
        module.setRecommendTabHidden(false);
        // Tabs go onto the extension under TAG; the broadcasts below change the extension's list,
        // which is read back with the same tag.
        extension.addEmoticonTabs(module.getEmoticonTabs(), TAG);

        // Downloading one recommended package adds its tab after the recommend tab; downloading
        // the last one drops the recommend tab; removing that one brings the recommend tab back.
        broadcast("packagechange_action_add", "pkg-dogs");
        // Each newly added package goes in front of the other packages, just after the recommend
        // tab while that tab is shown.
        assertEquals("recommend pkg-dogs pkg-b pkg-a pkg-cats", describe(extension.getEmoticonTabs(TAG)));
        broadcast("packagechange_action_add", "pkg-birds");
        assertEquals("pkg-birds pkg-dogs pkg-b pkg-a pkg-cats", describe(extension.getEmoticonTabs(TAG)));
        // Removing pkg-birds leaves one recommended package not downloaded again, so the recommend
        // tab returns at the front.
        broadcast("packagechange_action_remove", "pkg-birds");
        assertEquals("recommend pkg-dogs pkg-b pkg-a pkg-cats", describe(extension.getEmoticonTabs(TAG)));

        // With the guid alone, the package is the one its download stored.
        savePackage("pkg-c");
        // This broadcast carries only packagechange_content with the guid and no package object,
        // so the module has to look pkg-c up from what savePackage stored.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("notification_package")
                .putExtra("notification_package", "1").putExtra("packagechange_action", "packagechange_action_add")
                .putExtra("packagechange_content", "pkg-c"));
        // LocalBroadcastManager delivers through the main looper, so idling it runs the receivers
        // before the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("recommend pkg-c pkg-dogs pkg-b pkg-a pkg-cats", describe(extension.getEmoticonTabs(TAG)));
    }

    @Test
    public void removingAPackageInMyStickersDropsItsTabAndKeepsThePresetAway() {
        BQMMExtensionModule module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        RongExtension extension = attach(module, Conversation.ConversationType.PRIVATE);
        extension.addEmoticonTabs(module.getEmoticonTabs(), TAG);
        assertTrue(describe(extension.getEmoticonTabs(TAG)).endsWith("pkg-cats"));

        // The store as the "+" opens it; the last row of "my stickers" is the preset.
        ((ViewGroup) extension.getExtraTabBar().getParent()).getChildAt(0).performClick();
        // The intent that the add button started is used to build and set up the store activity.
        ViewGroup content = (ViewGroup) Robolectric.buildActivity(EmojiPackageList.class,
                shadowOf(activity).getNextStartedActivity()).setup().get().findViewById(android.R.id.content);
        ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).getChildAt(2).performClick();
        // Idling lets the click take effect: the content's first child is then the
        // PackageSelectionView whose rows are read next.
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup rows = ((PackageSelectionView) content.getChildAt(0)).listView;
        // Clicking the view of that id in the last row removes the preset, as the extension's tab
        // list then shows.
        rows.getChildAt(rows.getChildCount() - 1).findViewById(0x25000004).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The extension's own tab list drops pkg-cats at once, without re-adding tabs.
        assertFalse(describe(extension.getEmoticonTabs(TAG)).contains("pkg-cats"));

        // Nor does the preset come back on the next start.
        ReflectionHelpers.setStaticField(EmojiPackageManager.class, "instance", null);
        // The new manager no longer offers the preset.
        assertFalse(describe(module.getEmoticonTabs()).contains("pkg-cats"));
    }

    /**
     * Sends the package-change broadcast with a package object for the guid, then idles the main
     * looper so the receivers run.
     */
    private void broadcast(String action, String guid) {
        EmojiPackage pkg = newPackage(guid);
        Intent intent = new Intent("notification_package");
        intent.putExtra("notification_package", "1");
        intent.putExtra("packagechange_action", action);
        // The package itself travels as an extra, unlike the guid-only broadcast in the tabs test.
        intent.putExtra("packagechange_package", pkg);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initRegistersMessageTypesAndProvidersWhoseSummariesShowText() {
        new BQMMExtensionModule().onInit("stub-rong-app-key");
        assertEquals(EmojiMessage.class, RongIMClient.getMessageType("RCBQMM:EmojiMsg"));
        assertEquals(GifMessage.class, RongIMClient.getMessageType("RCBQMM:GifMsg"));
        assertTrue(RongIM.getMessageTemplate(GifMessage.class) instanceof GifMessageItemProvider);
        EmojiMessageItemProvider provider = (EmojiMessageItemProvider) RongIM.getMessageTemplate(EmojiMessage.class);

        EmojiMessage mixed = EmojiMessage.obtain("hi [smile]");
        // The summary puts the second pair's text in brackets after the first pair's text, giving
        // the same string as the plain content.
        mixed.setBqmmExtra("{\"txt_msgType\":\"emojitype\",\"msg_data\":[[\"hi \",\"0\"],[\"smile\",\"1\"]]}");
        assertEquals("hi [smile]", provider.getContentSummary(mixed).toString());

        // 250 characters of plain text give a 100-character summary.
        char[] longText = new char[250];
        Arrays.fill(longText, 'x');
        EmojiMessage plain = EmojiMessage.obtain(new String(longText));
        assertEquals(100, provider.getContentSummary(plain).length());
    }

    @Test
    public void aSentStickerShowsAsTheStickerInItsRow() throws Exception {
        BQMMExtensionModule module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        attach(module, Conversation.ConversationType.PRIVATE);
        Emoji emoji = SdkTestSupport.emoji("g-row", "pkg-row", "row_code");
        // The same file path serves as both image and thumb.
        String image = SdkTestSupport.touch(new File(activity.getFilesDir(), "row.gif")).getPath();
        emoji.setPathofImage(image);
        emoji.setPathofThumb(image);
        // Saved before sending so the row can find the emoji by its code.
        BQMMCore.getInstance().saveEmoji(emoji);
        BQMM.getInstance().getBqmmSendMsgListener().onSendFace(emoji);

        List<io.rong.imlib.model.Message> sent = RongIM.getInstance().getMessages();
        // The last sent message is bound into a fresh row.
        EmojiTextView text = showInRow(sent.get(sent.size() - 1));
        // The row shows the code in brackets with one animated span over it.
        assertEquals("[row_code]", text.getText().toString());
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), BQMMAnimatedImageSpan.class).length);
    }

    @Test
    public void aStaticSmallEmojiInAMixedMessageDrawsFromItsThumb() throws Exception {
        BQMMExtensionModule module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        attach(module, Conversation.ConversationType.PRIVATE);
        Emoji emoji = SdkTestSupport.emoji("g-smile", "pkg-small", "smile");
        // Marked as a small emoji with a png main image, unlike the sticker tests.
        emoji.setIsEmoji(true);
        emoji.setMainImage("smile.png");
        String image = SdkTestSupport.touch(new File(activity.getFilesDir(), "smile.png")).getPath();
        emoji.setPathofImage(image);
        emoji.setPathofThumb(image);
        BQMMCore.getInstance().saveEmoji(emoji);
        EmojiMessage message = EmojiMessage.obtain("hi [smile]");
        // Same mixed extra as in the summary test; the bracketed smile is the emoji saved above.
        message.setBqmmExtra("{\"txt_msgType\":\"emojitype\",\"msg_data\":[[\"hi \",\"0\"],[\"smile\",\"1\"]]}");

        // Wrapped as a private message to peer-1 without sending it.
        EmojiTextView text = showInRow(io.rong.imlib.model.Message.obtain("peer-1", Conversation.ConversationType.PRIVATE, message));
        // The first animated span is the one for smile.
        BQMMAnimatedImageSpan span = ((Spanned) text.getText()).getSpans(0, text.length(), BQMMAnimatedImageSpan.class)[0];
        // The bitmap arrives from a background load; the loop polls up to 100 times 20 ms, about 2
        // s, before the final assert.
        for (int i = 0; i < 100 && ((BitmapDrawable) span.getDrawable()).getBitmap() == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(((BitmapDrawable) span.getDrawable()).getBitmap());
    }

    @Test
    public void tappingAStickerInAPackageTabSendsItAndCountsTheClick() throws Exception {
        BQMMExtensionModule module = new BQMMExtensionModule();
        // No onInit and no saved recommendations, so pkg-tab leads the tab list.
        BQMM.getInstance().setThirdPartyInitConfig(activity, "YOUR_BQMM_APP_ID", "stub-rong-app-key");
        savePackage("pkg-tab");
        Emoji emoji = SdkTestSupport.emoji("g-tab", "pkg-tab", "tab_code");
        String image = SdkTestSupport.touch(new File(activity.getFilesDir(), "tab.png")).getPath();
        emoji.setPathofImage(image);
        emoji.setPathofThumb(image);
        BQMMCore.getInstance().saveEmoji(emoji);
        RongExtension extension = attach(module, Conversation.ConversationType.PRIVATE);
        List<IEmoticonTab> tabs = module.getEmoticonTabs();
        extension.addEmoticonTabs(tabs, TAG);
        assertTrue(describe(tabs).startsWith("pkg-tab"));
        // Selecting the tab makes the extension show its sticker grid.
        extension.selectTab(tabs.get(0));

        final GridView[] grid = new GridView[1];
        // Polls until the selected tab's grid is laid out with at least one cell; the array lets
        // the anonymous class hand the grid back.
        SdkTestSupport.waitFor(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                grid[0] = (GridView) shown(GridView.class, 0);
                return grid[0] != null && grid[0].getChildCount() > 0;
            }
        });
        // performItemClick on the first cell sends that sticker to peer-1.
        grid[0].performItemClick(grid[0].getChildAt(0), 0, grid[0].getAdapter().getItemId(0));
        List<io.rong.imlib.model.Message> sent = RongIM.getInstance().getMessages();
        EmojiMessage message = (EmojiMessage) sent.get(sent.size() - 1).getContent();
        assertEquals("peer-1", sent.get(sent.size() - 1).getTargetId());
        // The extra names the sticker by its code only.
        assertEquals("{\"txt_msgType\":\"facetype\",\"msg_data\":[[\"tab_code\",\"2\"]]}", message.getBqmmExtra());
        // The tap is also recorded as an event, found at the head of the list read back.
        assertEquals("clickBigEmojiOnKeyboard", BQMMCore.getInstance().getEvents(10).get(0).getEvent_title());
    }

    @Test
    public void theRecommendTabDownloadsOnlyOnlineAndTheDownloadGetsItsOwnTab() throws Exception {
        final BQMMExtensionModule module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        final RongExtension extension = attach(module, Conversation.ConversationType.PRIVATE);
        // The recommend tab appears only once the module has recommendations, so the test waits
        // for it before adding tabs.
        SdkTestSupport.waitFor(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                return module.getEmoticonTabs().get(0) instanceof RecommendEmojiTab;
            }
        });
        extension.addEmoticonTabs(module.getEmoticonTabs(), TAG);
        // The first tab under TAG is the recommend tab waited for above.
        extension.selectTab(extension.getEmoticonTabs(TAG).get(0));
        SdkTestSupport.waitFor(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                // Waits until a shown Button with that id exists on the recommend page.
                return shown(Button.class, 385875971) != null;
            }
        });
        // The last recommended package is not preloaded.
        ViewPager pages = (ViewPager) shown(ViewPager.class, 0);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1, false);
        // Result unused: the call lays the screen out again so the page just made current gets its
        // views.
        shown(View.class, 0);
        // Looks in the pager's last child; the one-slot array lets the wait below read the button.
        final Button[] button = {(Button) find(pages.getChildAt(pages.getChildCount() - 1), Button.class, 385875971)};
        ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
        // The current network info is kept so it can be put back after the offline click.
        NetworkInfo online = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network: the download click must show the network error toast and keep the
        // button's download text.
        network.setActiveNetworkInfo(null);
        button[0].performClick();
        // Robolectric's ShadowToast keeps the text of the latest toast.
        assertEquals(TextStrings.networkErrorText, ShadowToast.getTextOfLatestToast());
        assertEquals(TextStrings.downloadText, button[0].getText().toString());

        network.setActiveNetworkInfo(online);
        button[0].performClick();
        // Back online, the click downloads; the wait ends when the button reads as downloaded.
        SdkTestSupport.waitFor(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                return TextStrings.downloadedText.equals(button[0].getText().toString());
            }
        });
        // The downloaded package, pkg-birds, leads the tab list.
        assertTrue(describe(extension.getEmoticonTabs(TAG)).startsWith("pkg-birds"));
    }

    @Test
    public void thePresetTabShowsItsIconAndStickersOnceItsPackageIsDownloaded() throws Exception {
        BQMMExtensionModule module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        final RongExtension extension = attach(module, Conversation.ConversationType.PRIVATE);
        List<IEmoticonTab> tabs = module.getEmoticonTabs();
        extension.addEmoticonTabs(tabs, TAG);
        assertTrue(describe(tabs).endsWith("pkg-cats"));
        final IEmoticonTab preset = tabs.get(tabs.size() - 1);
        // The preset's tab icon before download; the wait below compares by identity, so any new
        // drawable ends it.
        final Drawable notDownloaded = presetIcon(extension, preset);

        // The package is built from its guid alone.
        EmojiLoader.getInstance().downloadPackage(newPackage("pkg-cats"));
        SdkTestSupport.waitFor(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                return presetIcon(extension, preset) != notDownloaded;
            }
        });
        // Only after the icon changed is the tab selected, so the grid is built from the
        // downloaded package.
        extension.selectTab(preset);
        SdkTestSupport.waitFor(new SdkTestSupport.Condition() {
            @Override
            public boolean met() {
                GridView grid = (GridView) shown(GridView.class, 0);
                // The downloaded preset shows four stickers in its grid.
                return grid != null && grid.getChildCount() == 4;
            }
        });
    }

    private static Drawable presetIcon(RongExtension extension, IEmoticonTab preset) {
        // Tab bar children follow the order of the tabs under TAG, so the preset's index in that
        // list picks its icon view.
        return ((ImageView) extension.getTabBar().getChildAt(extension.getEmoticonTabs(TAG).indexOf(preset))).getDrawable();
    }

    /** Lays the screen out and finds a shown view of that type (and id, unless 0). */
    private View shown(Class<?> type, int id) {
        // The decor view is the root of everything on screen, the extension set as content
        // included.
        View root = activity.getWindow().getDecorView();
        // Exact 1080 x 1920 specs, then a layout at that size, so adapter views such as GridView
        // and ViewPager create their children before the search.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return find(root, type, id);
    }

    private static View find(View view, Class<?> type, int id) {
        // isShown is false if this view or any ancestor is not visible or it is not attached, so
        // hidden matches are skipped; a match is taken before its children are searched.
        if (type.isInstance(view) && (id == 0 || view.getId() == id) && view.isShown()) {
            return view;
        }
        // Depth-first, first child first; the instanceof check makes the loop do nothing for plain
        // views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theGifButtonShowsTrendingTypingSearchesATapSendsAndClearingCloses() throws Exception {
        // Clearing the GIF controller's static instance gives this test a fresh controller.
        ReflectionHelpers.setStaticField(GifSuggestController.class, "instance", null);
        // Forgets the requests the server saw, so the counts below cover this test only.
        StickerServer.clearReceived();
        BQMMExtensionModule module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        RongExtension extension = attach(module, Conversation.ConversationType.PRIVATE);
        // The input whose text drives the GIF search.
        EditText input = extension.getInputEditText();

        // Trending ("p" 1) holds the three trending GIFs; "sleepy" matches one; a tap sends it.
        extension.getExtraTabBar().getChildAt(0).performClick();
        // gifStrip(3) waits for the strip to show three GIFs, the trending page.
        gifStrip(3);
        assertEquals("1", StickerServer.receivedParams("/open-api/trending/").get(0).get("p"));
        // Typing sleepy narrows the strip to one GIF; the first child of its first item is what
        // the tap hits.
        input.setText("sleepy");
        ((ViewGroup) gifStrip(1).getChildAt(0)).getChildAt(0).performClick();
        List<io.rong.imlib.model.Message> sent = RongIM.getInstance().getMessages();
        String extra = ((GifMessage) sent.get(sent.size() - 1).getContent()).getBqmmExtra();
        // The extra is passed as the failure text, so a mismatch shows the whole JSON.
        assertTrue(extra, extra.contains("\"webtype\"") && extra.contains("\"gif-sleepy\""));
        // Sending the GIF empties the input as well.
        assertEquals("", input.getText().toString());

        // Second round: open the strip, search, then clear the input, which closes the popup.
        extension.getExtraTabBar().getChildAt(0).performClick();
        gifStrip(3);
        input.setText("sleepy");
        gifStrip(1);
        // The idle after clearing lets the close run before the check.
        input.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());

        // Cleared before the trending page comes: that page no longer opens the strip.
        int asked = StickerServer.received("/open-api/trending/").size();
        extension.getExtraTabBar().getChildAt(0).performClick();
        // Half a second of looper time lets the click go out before the input is cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        input.setText("");
        // Runs at least 20 rounds and then on until a trending request beyond the earlier count is
        // seen, so its reply has had time to come.
        for (int i = 0; i < 20 || StickerServer.received("/open-api/trending/").size() == asked; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Waits until the GIF strip shows the given number of GIFs, laid out. */
    private RecyclerView gifStrip(int count) throws InterruptedException {
        // Up to 200 rounds, each 50 ms of looper time and 20 ms of real sleep, about 4 s of wall
        // time, before failing.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Robolectric tracks the latest PopupWindow shown in the application; the strip lives
            // in it.
            PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                // The popup's content has the strip as its first child.
                RecyclerView list = (RecyclerView) ((ViewGroup) popup.getContentView()).getChildAt(0);
                // The item count alone is not enough; at least one child must be laid out so
                // callers can click it.
                if (list.getAdapter().getItemCount() == count && list.getChildCount() > 0) {
                    return list;
                }
            }
            Thread.sleep(20);
        }
        // Failing here names the count it waited for.
        throw new AssertionError("no strip of " + count + " GIFs");
    }

    @Test
    public void tappingAStickerBubbleOpensItsDetailAndABubbleWithAVideoLinkItsVideo() throws Exception {
        BQMMExtensionModule module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        attach(module, Conversation.ConversationType.PRIVATE);
        ((View) sendAndShow("cat_love").getParent()).performClick();
        // Clicking the sticker bubble starts an activity whose intent carries the sticker code
        // under Emoji_Detail_Code.
        assertEquals("cat_love", shadowOf(activity).getNextStartedActivity().getStringExtra("Emoji_Detail_Code"));

        GifMessage gif = GifMessage.obtain("[wave hello]");
        // webtype extra: a GIF with its data_id, w, h, is_gif and sticker_url on the StickerServer
        // host.
        gif.setBqmmExtra("{\"txt_msgType\":\"webtype\",\"msg_data\":{\"data_id\":\"gif-wave\",\"w\":160,\"h\":120,"
                + "\"is_gif\":1,\"sticker_url\":\"http://api.example:8081/img/gif/gif-wave.gif\"}}");
        GifMessageItemProvider provider = (GifMessageItemProvider) RongIM.getMessageTemplate(GifMessage.class);
        // A row made and bound by the GIF provider directly, outside any list.
        View row = provider.newView(activity, null);
        provider.bindView(row, 0, gif, null);
        promotionTip(row);
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmojiDetail.class.getName(), started.getComponent().getClassName());
        // The video URL is not in the message extra; it comes from the server.
        assertEquals("http://api.example:8081/promo/wave.mp4", started.getStringExtra("video_url"));
    }

    @Test
    public void aStickerBubbleShowsItsPromotionTipAndASecondOneAsksTheServerNothing() throws Exception {
        BQMMExtensionModule module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        attach(module, Conversation.ConversationType.PRIVATE);
        // Cleared after attach, so only requests made for the two bubbles below are counted.
        StickerServer.clearReceived();
        // The bubble's parent is the row passed to promotionTip.
        ViewGroup tip = promotionTip((View) sendAndShow("cat_hello").getParent());
        assertEquals("Tap here", ((TextView) tip.getChildAt(0)).getText().toString());
        promotionTip((View) sendAndShow("cat_hello").getParent());
        // Two bubbles of the same code, one promotion request: the second bubble is served without
        // asking again.
        assertEquals(1, StickerServer.received("/api/v1/emoji/promotion/codes").size());
    }

    @Test
    public void aRowReusedForTextGetsItsBubbleBackAndNothingOfTheEarlierGif() throws Exception {
        BQMMExtensionModule module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        attach(module, Conversation.ConversationType.PRIVATE);
        EmojiMessageItemProvider provider = (EmojiMessageItemProvider) RongIM.getMessageTemplate(EmojiMessage.class);
        // The same row is bound twice, as a list would reuse it.
        View row = provider.newView(activity, null);
        // A background of its own, so the test can check that the text binding leaves the row with
        // a background.
        row.setBackgroundColor(0xFFDDEEFF);
        EmojiMessage gif = EmojiMessage.obtain("[wave hello]");
        gif.setBqmmExtra("{\"txt_msgType\":\"webtype\",\"msg_data\":{\"data_id\":\"gif-wave\",\"w\":160,\"h\":120,"
                + "\"is_gif\":1,\"sticker_url\":\"http://api.example:8081/img/gif/gif-wave.gif\"}}");
        // The GIF binding starts an asynchronous lookup; the text binding right after must win
        // over its late result.
        provider.bindView(row, 0, gif, null);
        provider.bindView(row, 0, EmojiMessage.obtain("hi"), null);
        // Waits until the GIF's links are stored, a sign the lookup has finished, then idles so
        // any late UI update would have landed.
        SdkTestSupport.waitFor(new SdkTestSupport.Condition() {
            public boolean met() {
                List<?> links = BQMMCore.getInstance().queryLinks(2, "gif-wave");
                return links != null && links.size() > 0;
            }
        });
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(row.getBackground());
        // The third child, the tip, stays gone, and a click starts nothing.
        assertEquals(View.GONE, ((ViewGroup) row).getChildAt(2).getVisibility());
        row.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void aGifViewReboundBeforeItsLoadEndsKeepsItsNewGif() throws Exception {
        BQMMExtensionModule module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        attach(module, Conversation.ConversationType.PRIVATE);
        // Used alone, not inside a message row.
        AnimatedEmojiView view = new AnimatedEmojiView(activity);
        String url = "http://api.example:8081/img/gif/";
        view.showMainSticker("gif-dance", url + "gif-dance.gif", 80, 80, true);
        // Waits until gif-dance is stored, so the third call finds it without a download.
        waitForGif("gif-dance");
        // gif-wave is not stored yet, so this call starts a load that is still running when
        // gif-dance is shown again.
        view.showMainSticker("gif-wave", url + "gif-wave.gif", 80, 80, true);
        view.showMainSticker("gif-dance", url + "gif-dance.gif", 80, 80, true);
        // The text the third call set, kept to compare by identity.
        CharSequence shown = view.getText();
        waitForGif("gif-wave");
        // Grace time plus a looper idle, so a late result of the wave load would have landed.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // Same object: the late gif-wave result did not replace what the third call showed.
        assertSame(shown, view.getText());
    }

    private static void waitForGif(final String guid) throws InterruptedException {
        SdkTestSupport.waitFor(new SdkTestSupport.Condition() {
            public boolean met() {
                // A stored value for the guid under websticker_main_package marks the GIF as
                // downloaded.
                return AppPreferences.getInstance().getGifValue("websticker_main_package", guid) != null;
            }
        });
    }

    @Test
    public void aBubbleTakesATextThemeAndItsTipColoursUnderATurkishLocale() {
        BQMMExtensionModule module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        attach(module, Conversation.ConversationType.PRIVATE);
        Locale locale = Locale.getDefault();
        // Turkish stays the default only inside try; finally puts the earlier locale back so other
        // tests are unaffected.
        Locale.setDefault(new Locale("tr"));
        try {
            BQMMMessageText bubble = (BQMMMessageText) RongIM.getMessageTemplate(EmojiMessage.class).newView(activity, null);
            // 5 px first, so the 16 sp expected below can only come from the theme applied next.
            bubble.setTextSize(TypedValue.COMPLEX_UNIT_PX, 5);
            bubble.setTextTheme(com.ixdetec.bqmmplugin.R.style.BQMMMessageText);
            // Expected size is 16 sp in pixels for the test display, within half a pixel.
            assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, activity.getResources().getDisplayMetrics()),
                    ((TextView) bubble.getChildAt(0)).getTextSize(), 0.5f);
            assertEquals(0xFF999999, ((TextView) ((ViewGroup) bubble.getChildAt(2)).getChildAt(0)).getCurrentTextColor());
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** Sends the sticker of that code through the module and shows the sent message in a row. */
    private EmojiTextView sendAndShow(String code) throws InterruptedException {
        // The code doubles as the emoji guid, under package pkg.
        BQMM.getInstance().getBqmmSendMsgListener().onSendFace(SdkTestSupport.emoji(code, "pkg", code));
        List<io.rong.imlib.model.Message> sent = RongIM.getInstance().getMessages();
        return showInRow(sent.get(sent.size() - 1));
    }

    /** Waits until the bubble shows its promotion tip, and gives the tip. */
    private ViewGroup promotionTip(View bubble) throws InterruptedException {
        // The tip is the bubble's third child.
        final View tip = ((ViewGroup) bubble).getChildAt(2);
        SdkTestSupport.waitFor(new SdkTestSupport.Condition() {
            public boolean met() {
                return tip.getVisibility() == View.VISIBLE;
            }
        });
        return (ViewGroup) tip;
    }

    /** Binds the message to a new row of its provider, shown, and waits until it shows one sticker. */
    private EmojiTextView showInRow(io.rong.imlib.model.Message message) throws InterruptedException {
        EmojiMessageItemProvider provider = (EmojiMessageItemProvider) RongIM.getMessageTemplate(EmojiMessage.class);
        View row = provider.newView(activity, null);
        // Added to the activity so the row is attached and can load and show its content.
        activity.addContentView(row, new ViewGroup.LayoutParams(-2, -2));
        // UIMessage wraps the message as the provider's bind expects.
        provider.bindView(row, 0, (EmojiMessage) message.getContent(), new UIMessage(message));
        // The first child of the row is the text view that shows the message.
        EmojiTextView text = (EmojiTextView) ((ViewGroup) row).getChildAt(0);
        // Polls up to 100 times 20 ms until exactly one animated span is set, then returns the
        // text view even if none came; callers assert on it.
        for (int i = 0; i < 100 && !(text.getText() instanceof Spanned
                && ((Spanned) text.getText()).getSpans(0, text.length(), BQMMAnimatedImageSpan.class).length == 1); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return text;
    }
}
