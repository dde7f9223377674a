package com.ixdetec.bqmmplugin.rc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.Emoji;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMMCore;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.LanguageConfig;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiPackageList;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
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

import java.io.File;
import java.util.Arrays;
import java.util.List;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class ExtensionModuleTest {
    private static final String TAG = BQMMExtensionModule.class.getName();
    private Activity activity;

    @Before
    public void setUp() {
        StickerServer.ensureStarted();
        Context context = SdkTestSupport.reset();
        Bundle metaData = new Bundle();
        metaData.putString("RONG_CLOUD_APP_KEY", "stub-rong-app-key");
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = metaData;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Lets the requests an attach started finish here, not in the next test's fresh SDK. */
    @After
    public void drain() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private RongExtension attach(BQMMExtensionModule module, Conversation.ConversationType type) {
        RongExtension extension = new RongExtension(activity, "peer-1", type);
        activity.setContentView(extension);
        module.onAttachedToExtension(extension);
        return extension;
    }

    private static EmojiPackage newPackage(String guid) {
        EmojiPackage pkg = new EmojiPackage();
        pkg.setGuid(guid);
        pkg.setName(guid);
        return pkg;
    }

    private static void savePackage(String guid) {
        BQMMCore.getInstance().saveEmojiPackage(newPackage(guid));
    }

    private static String describe(List<IEmoticonTab> tabs) {
        StringBuilder out = new StringBuilder();
        for (IEmoticonTab tab : tabs) {
            out.append(tab instanceof RecommendEmojiTab ? "recommend"
                    : ((EmojiPackage) org.robolectric.util.ReflectionHelpers.getField(tab, "emojiPackage")).getGuid())
                    .append(' ');
        }
        return out.toString().trim();
    }

    @Test
    public void attachSetsUpThePrivateConversationAndTurnsOffForCustomerService() {
        BQMMExtensionModule module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        RongExtension extension = attach(module, Conversation.ConversationType.PRIVATE);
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
        BQMM.getInstance().getBqmmSendMsgListener().onSendFace(emoji);
        List<io.rong.imlib.model.Message> sent = RongIM.getInstance().getMessages();
        io.rong.imlib.model.Message last = sent.get(sent.size() - 1);
        assertEquals("peer-1", last.getTargetId());
        assertTrue(((EmojiMessage) last.getContent()).getBqmmExtra().contains("\"facetype\""));
        assertEquals("", extension.getInputEditText().getText().toString());

        // The add button opens the sticker store.
        assertNotNull(module.getEmoticonTabs());
        View add = (View) extension.getExtraTabBar().getParent();
        add = ((android.view.ViewGroup) add).getChildAt(0);
        assertEquals(View.VISIBLE, add.getVisibility());
        add.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EmojiPackageList.class.getName(), started.getComponent().getClassName());

        BQMMExtensionModule service = new BQMMExtensionModule();
        attach(service, Conversation.ConversationType.CUSTOMER_SERVICE);
        assertNull(service.getEmoticonTabs());
    }

    @Test
    public void tabsShowRecommendFirstThenPackagesInSavedOrderAndFollowPackageChanges() {
        // State left by an earlier run: two installed packages, their order, and recommendations
        // that are not yet due for a refresh.
        BQMMExtensionModule module = new BQMMExtensionModule();
        BQMM.getInstance().setThirdPartyInitConfig(activity, "YOUR_BQMM_APP_ID", "stub-rong-app-key");
        savePackage("pkg-a");
        savePackage("pkg-b");
        AppPreferences.getInstance().saveShowingPackageIds(Arrays.asList("pkg-b", "pkg-a"));
        AppPreferences.getInstance().saveRecommendPackages(Arrays.asList(newPackage("pkg-dogs"), newPackage("pkg-birds")));
        AppPreferences.getInstance().saveRecommendExpireTime(System.currentTimeMillis() + 3600000L);
        RongExtension extension = attach(module, Conversation.ConversationType.PRIVATE);

        assertEquals("recommend pkg-b pkg-a default_emoji_package", describe(module.getEmoticonTabs()));
        module.setRecommendTabHidden(true);
        assertEquals("pkg-b pkg-a default_emoji_package", describe(module.getEmoticonTabs()));
        module.setRecommendTabHidden(false);
        extension.addEmoticonTabs(module.getEmoticonTabs(), TAG);

        // Downloading one recommended package adds its tab after the recommend tab; downloading
        // the last one drops the recommend tab; removing that one brings the recommend tab back.
        broadcast("packagechange_action_add", "pkg-dogs");
        assertEquals("recommend pkg-dogs pkg-b pkg-a default_emoji_package", describe(extension.getEmoticonTabs(TAG)));
        broadcast("packagechange_action_add", "pkg-birds");
        assertEquals("pkg-birds pkg-dogs pkg-b pkg-a default_emoji_package", describe(extension.getEmoticonTabs(TAG)));
        broadcast("packagechange_action_remove", "pkg-birds");
        assertEquals("recommend pkg-dogs pkg-b pkg-a default_emoji_package", describe(extension.getEmoticonTabs(TAG)));
    }

    private void broadcast(String action, String guid) {
        EmojiPackage pkg = newPackage(guid);
        Intent intent = new Intent("notification_package");
        intent.putExtra("notification_package", "1");
        intent.putExtra("packagechange_action", action);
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
        mixed.setBqmmExtra("{\"txt_msgType\":\"emojitype\",\"msg_data\":[[\"hi \",\"0\"],[\"smile\",\"1\"]]}");
        assertEquals("hi [smile]", provider.getContentSummary(mixed).toString());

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
        String image = SdkTestSupport.touch(new File(activity.getFilesDir(), "row.gif")).getPath();
        emoji.setPathofImage(image);
        emoji.setPathofThumb(image);
        BQMMCore.getInstance().saveEmoji(emoji);
        BQMM.getInstance().getBqmmSendMsgListener().onSendFace(emoji);

        List<io.rong.imlib.model.Message> sent = RongIM.getInstance().getMessages();
        EmojiTextView text = showInRow(sent.get(sent.size() - 1));
        assertEquals("[row_code]", text.getText().toString());
        assertEquals(1, ((Spanned) text.getText()).getSpans(0, text.length(), BQMMAnimatedImageSpan.class).length);
    }

    @Test
    public void aStaticSmallEmojiInAMixedMessageDrawsFromItsThumb() throws Exception {
        BQMMExtensionModule module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        attach(module, Conversation.ConversationType.PRIVATE);
        Emoji emoji = SdkTestSupport.emoji("g-smile", "pkg-small", "smile");
        emoji.setIsEmoji(true);
        emoji.setMainImage("smile.png");
        String image = SdkTestSupport.touch(new File(activity.getFilesDir(), "smile.png")).getPath();
        emoji.setPathofImage(image);
        emoji.setPathofThumb(image);
        BQMMCore.getInstance().saveEmoji(emoji);
        EmojiMessage message = EmojiMessage.obtain("hi [smile]");
        message.setBqmmExtra("{\"txt_msgType\":\"emojitype\",\"msg_data\":[[\"hi \",\"0\"],[\"smile\",\"1\"]]}");

        EmojiTextView text = showInRow(io.rong.imlib.model.Message.obtain("peer-1", Conversation.ConversationType.PRIVATE, message));
        BQMMAnimatedImageSpan span = ((Spanned) text.getText()).getSpans(0, text.length(), BQMMAnimatedImageSpan.class)[0];
        for (int i = 0; i < 100 && ((BitmapDrawable) span.getDrawable()).getBitmap() == null; i++) {
            Thread.sleep(20);
        }
        assertNotNull(((BitmapDrawable) span.getDrawable()).getBitmap());
    }

    /** Views counted in these tests' rows and strips (process-wide logs) do not reach other tests' counts. */
    @After
    public void freshViewLogs() throws InterruptedException {
        if (BQMM.getInstance().getApplicationContext() == null) {
            return; // a test that never set the SDK up counted no views (and the logs need it)
        }
        for (final com.ixdetec.bqmmplugin.rc.sop.log.ChunkedEventLog log : new com.ixdetec.bqmmplugin.rc.sop.log.ChunkedEventLog[]{
                com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EmojiStatistics.gifViewTracker,
                com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.event.EmojiStatistics.stickerViewTracker}) {
            final java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
            // On the logs' own thread, after the views already posted.
            ((android.os.Handler) org.robolectric.util.ReflectionHelpers.getField(log, "handler")).post(new Runnable() {
                public void run() {
                    for (File chunk : ((File) org.robolectric.util.ReflectionHelpers.getField(log, "dir")).listFiles()) {
                        chunk.delete();
                    }
                    org.robolectric.util.ReflectionHelpers.setField(log, "currentChunk", 0L);
                    org.robolectric.util.ReflectionHelpers.setField(log, "flushedUpTo", -1L);
                    org.robolectric.util.ReflectionHelpers.setField(log, "linesInChunk", 0);
                    done.countDown();
                }
            });
            done.await();
        }
    }

    @Test
    public void theGifButtonShowsTrendingTypingSearchesATapSendsAndClearingCloses() throws Exception {
        org.robolectric.util.ReflectionHelpers.setStaticField(
                com.ixdetec.bqmmplugin.rc.bqmmsdk.gif.GifSuggestController.class, "instance", null);
        StickerServer.clearReceived();
        BQMMExtensionModule module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        RongExtension extension = attach(module, Conversation.ConversationType.PRIVATE);
        android.widget.EditText input = extension.getInputEditText();

        // Trending ("p" 1) holds the three trending GIFs; "sleepy" matches one; a tap sends it.
        extension.getExtraTabBar().getChildAt(0).performClick();
        gifStrip(3);
        assertEquals("1", StickerServer.receivedParams("/open-api//trending/").get(0).get("p"));
        input.setText("sleepy");
        ((ViewGroup) gifStrip(1).getChildAt(0)).getChildAt(0).performClick();
        List<io.rong.imlib.model.Message> sent = RongIM.getInstance().getMessages();
        String extra = ((GifMessage) sent.get(sent.size() - 1).getContent()).getBqmmExtra();
        assertTrue(extra, extra.contains("\"webtype\"") && extra.contains("\"gif-sleepy\""));
        assertEquals("", input.getText().toString());

        extension.getExtraTabBar().getChildAt(0).performClick();
        gifStrip(3);
        input.setText("sleepy");
        gifStrip(1);
        input.setText("");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shadowOf(activity.getApplication()).getLatestPopupWindow().isShowing());
    }

    /** Waits until the GIF strip shows the given number of GIFs, laid out. */
    private android.support.v7.widget.RecyclerView gifStrip(int count) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            android.widget.PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
            if (popup != null && popup.isShowing()) {
                android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) ((ViewGroup) popup.getContentView()).getChildAt(0);
                if (list.getAdapter().getItemCount() == count && list.getChildCount() > 0) {
                    return list;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no strip of " + count + " GIFs");
    }

    @Test
    public void tappingAStickerBubbleOpensItsDetailAndABubbleWithAVideoLinkItsVideo() throws Exception {
        BQMMExtensionModule module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        attach(module, Conversation.ConversationType.PRIVATE);
        ((View) sendAndShow("cat_love").getParent()).performClick();
        assertEquals("cat_love", shadowOf(activity).getNextStartedActivity().getStringExtra("Emoji_Detail_Code"));

        GifMessage gif = GifMessage.obtain("[wave hello]");
        gif.setBqmmExtra("{\"txt_msgType\":\"webtype\",\"msg_data\":{\"data_id\":\"gif-wave\",\"w\":160,\"h\":120,"
                + "\"is_gif\":1,\"sticker_url\":\"http://api.example:8081/img/gif/gif-wave.gif\"}}");
        GifMessageItemProvider provider = (GifMessageItemProvider) RongIM.getMessageTemplate(GifMessage.class);
        View row = provider.newView(activity, null);
        provider.bindView(row, 0, gif, null);
        promotionTip(row);
        row.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.ixdetec.bqmmplugin.rc.bqmmsdk.ui.store.EmojiDetail.class.getName(), started.getComponent().getClassName());
        assertEquals("http://api.example:8081/promo/wave.mp4", started.getStringExtra("video_url"));
    }

    @Test
    public void aStickerBubbleShowsItsPromotionTipAndASecondOneAsksTheServerNothing() throws Exception {
        BQMMExtensionModule module = new BQMMExtensionModule();
        module.onInit("stub-rong-app-key");
        attach(module, Conversation.ConversationType.PRIVATE);
        StickerServer.clearReceived();
        ViewGroup tip = promotionTip((View) sendAndShow("cat_hello").getParent());
        assertEquals("Tap here", ((android.widget.TextView) tip.getChildAt(0)).getText().toString());
        promotionTip((View) sendAndShow("cat_hello").getParent());
        assertEquals(1, StickerServer.received("/api/v1/emoji/promotion/codes").size());
    }

    /** Sends the sticker of that code through the module and shows the sent message in a row. */
    private EmojiTextView sendAndShow(String code) throws InterruptedException {
        BQMM.getInstance().getBqmmSendMsgListener().onSendFace(SdkTestSupport.emoji(code, "pkg", code));
        List<io.rong.imlib.model.Message> sent = RongIM.getInstance().getMessages();
        return showInRow(sent.get(sent.size() - 1));
    }

    /** Waits until the bubble shows its promotion tip, and gives the tip. */
    private ViewGroup promotionTip(View bubble) throws InterruptedException {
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
        activity.addContentView(row, new ViewGroup.LayoutParams(-2, -2));
        provider.bindView(row, 0, (EmojiMessage) message.getContent(), new UIMessage(message));
        EmojiTextView text = (EmojiTextView) ((ViewGroup) row).getChildAt(0);
        for (int i = 0; i < 100 && !(text.getText() instanceof Spanned
                && ((Spanned) text.getText()).getSpans(0, text.length(), BQMMAnimatedImageSpan.class).length == 1); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return text;
    }
}
