/*
 * Checks that BQMM's configuration calls write through to where other code reads them. These
 * places are LanguageConfig for ids, keys, region and language, BQMMConstant for the edit mode,
 * and AppPreferences for keyword and recommendation expiry. Each test starts from
 * SdkTestSupport.reset. Some run the main looper through Robolectric's shadow before asserting, so
 * any work posted to it is done.
 */
package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.EmojiPackage;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BQMMConfigTest {
    private Context context;

    @Before
    public void setUp() {
        context = SdkTestSupport.reset();
    }

    @Test
    public void initLeavesSettingsReadableAndStoreUsable() {
        // With a user id, initConfig fills app id, secret and uid, sets the provider to "sdk", and
        // points the session at BQMMConstant.APP_URL.
        BQMM.getInstance().initConfig(context, "app-1", "secret-1", "user-1");
        assertEquals("app-1", LanguageConfig.getAppId());
        assertEquals("secret-1", LanguageConfig.getAppSecret());
        assertEquals("user-1", LanguageConfig.getAppUid());
        assertEquals("sdk", LanguageConfig.getProvider());
        assertEquals(BQMMConstant.APP_URL, LanguageConfig.getAuthSession().getHost());
        EmojiPackage saved = new EmojiPackage();
        saved.setGuid("p1");
        BQMMCore.getInstance().saveEmojiPackage(saved);
        AppPreferences.getInstance().saveEmojiKeywords("Hi", Arrays.asList(SdkTestSupport.emoji("e1", "p1", "c1")));
        AppPreferences.getInstance().saveEmojiKeywordExpireTime(3600 * 1000L);

        // setThirdPartyInitConfig drops the saved keywords and moves the keyword expiry into the
        // past. It sets the platform id and key and keeps the stored packages.
        BQMM.getInstance().setThirdPartyInitConfig(context, "platform-1", "key-1");
        assertNull(AppPreferences.getInstance().getEmojiKeywords("hi"));
        assertTrue(AppPreferences.getInstance().getEmojiKeywordExpireTime() < System.currentTimeMillis());
        assertEquals("platform-1", LanguageConfig.getPlatformId());
        assertEquals("key-1", LanguageConfig.getPlatformKey());
        assertEquals("p1", BQMMCore.getInstance().getEmojiPackages().get(0).getGuid());
    }

    @Test
    public void settersTakeEffectWhereRead() {
        BQMM bqmm = BQMM.getInstance();
        bqmm.setThirdPartyInitConfig(context, "platform-1", "key-1");
        bqmm.setRegion(BQMM.REGION_CONSTANTS.OTHERS);
        bqmm.setAppUserID("user-2");
        bqmm.setMode(BQMMConstant.BQMM_CM);
        // OTHERS is read back as "-1".
        assertEquals("-1", LanguageConfig.getRegion());
        assertEquals("user-2", LanguageConfig.getAppUid());
        // setMode changes the static field BQMMConstant.BQMM_EDITTYPE.
        assertEquals("bqmm_cm", BQMMConstant.BQMM_EDITTYPE);

        EmojiPackageManager manager = EmojiPackageManager.getInstance();
        // Before the language changes, the manager already lists the preset package pkg-cats
        // first.
        assertEquals("pkg-cats", manager.getPackages().get(0).getGuid());
        bqmm.setLanguage(BQMM.LANGUAGE_CONSTANTS.EN);
        // Runs pending main-looper work before the language is read back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("English", LanguageConfig.getCurrentLanguage());
        // The English preset is the same package: it is not listed twice.
        assertEquals(1, manager.getPackages().size());
    }

    @Test
    public void anotherAppIdResetsRecommendExpiryAndAsksForRecommendations() {
        BQMM.getInstance().initConfig(context, "app-1", "secret-1");
        AppPreferences prefs = AppPreferences.getInstance();
        prefs.saveAppId("app-1");
        // Saved as 3600 * 1000 ms, the expiry still reads more than a minute ahead after the same
        // id is set again below.
        prefs.saveRecommendExpireTime(3600 * 1000L);
        final List<String> actions = new ArrayList<>();
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                actions.add(intent.getStringExtra("packagechange_action"));
            }
        }, new IntentFilter("notification_package"));

        // The same app id as saved sends no broadcast and leaves the expiry as it was.
        BQMM.getInstance().initConfig(context, "app-1", "secret-1");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(actions.isEmpty());
        assertTrue(prefs.getRecommendExpireTime() > System.currentTimeMillis() + 60000);

        // The package manager exists before the app id changes.
        EmojiPackageManager.getInstance();
        // A different app id sends exactly one queryrecommendandpreload broadcast and moves the
        // expiry to now or earlier.
        BQMM.getInstance().initConfig(context, "app-2", "secret-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[packagechange_action_queryrecommendandpreload]", actions.toString());
        assertTrue(prefs.getRecommendExpireTime() <= System.currentTimeMillis());
    }
}
