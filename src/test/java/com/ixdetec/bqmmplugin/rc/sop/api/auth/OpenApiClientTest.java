package com.ixdetec.bqmmplugin.rc.sop.api.auth;

import static com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.SdkTestSupport.Reply;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;
import com.ixdetec.bqmmplugin.rc.sop.api.emoticon2.EmoticonPackageLoader;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.bqmmplugin.rc.sop.error.ApiException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class OpenApiClientTest {
    private static final String CATS = "/api/v1/package/pkg-cats";
    private Context context;

    @Before
    public void setUp() {
        context = SdkTestSupport.resetWithServer();
    }

    @Test
    public void platformTokenSignedRequestAndReply() throws Exception {
        BQMM.getInstance().setThirdPartyInitConfig(context, SdkTestSupport.PLATFORM_ID, SdkTestSupport.PLATFORM_KEY);
        Reply<EmoticonPackage> reply = load("pkg-cats");
        assertNull(reply.error);
        assertEquals("pkg-cats", reply.result.getData().getGuid());
        assertEquals(4, reply.result.getData().getEmoticons().size());
        assertEquals(SdkTestSupport.PLATFORM_KEY, StickerServer.receivedParams("/api/v1/token/platform").get(0).get("n_key"));
        Map<String, String> sent = StickerServer.receivedParams(CATS).get(0);
        assertEquals("stub-app-id", sent.get("app_id"));
        assertNotNull(sent.get("signature"));
        assertEquals("stub-app-id", AppPreferences.getInstance().getAppId());

        Reply<EmoticonPackage> missing = load("no-such-package");
        assertNotNull(missing.error);
        // The second call reuses the platform token.
        assertEquals(1, StickerServer.receivedParams("/api/v1/token/platform").size());
    }

    @Test
    public void aRefusedTokenIsClearedAndTheCallRepeatedWithANewOne() throws Exception {
        BQMM.getInstance().initConfig(context, "stub-app-id", "stub-app-secret");
        assertNull(load("pkg-cats").error);
        StickerServer.expireAllTokens();

        Reply<EmoticonPackage> reply = load("pkg-cats");
        assertEquals("pkg-cats", reply.result.getData().getGuid());
        List<Map<String, String>> sent = StickerServer.receivedParams(CATS);
        assertEquals(3, sent.size());
        assertEquals(sent.get(0).get("access_token"), sent.get(1).get("access_token"));
        assertNotEquals(sent.get(1).get("access_token"), sent.get(2).get("access_token"));
        assertEquals(2, StickerServer.receivedParams("/api/v1/token").size());
    }

    @Test
    public void aThirtyDayTokenIsKeptForTheNextCall() throws Exception {
        BQMM.getInstance().initConfig(context, "stub-app-id", "stub-app-secret");
        StickerServer.setTokenLifetime(30 * 24 * 3600);
        try {
            assertNull(load("pkg-cats").error);
            assertNull(load("pkg-cats").error);
        } finally {
            StickerServer.setTokenLifetime(0);
        }
        assertEquals(1, StickerServer.receivedParams("/api/v1/token").size());
    }

    @Test
    public void anEmptyTokenIsOneErrorAndNoToken() throws Exception {
        BQMM.getInstance().initConfig(context, "stub-app-id", "stub-app-secret");
        final List<Object> calls = new ArrayList<>();
        StickerServer.setEmptyTokens(true);
        try {
            OpenApiClient client = new OpenApiClient();
            client.fetchAccessToken(new TokenCallback() {
                public void onToken(String accessToken) { calls.add(accessToken); }
                public void onError(Throwable t) { calls.add(t); }
            });
            client.fetchPlatformToken(SdkTestSupport.PLATFORM_ID, SdkTestSupport.PLATFORM_KEY, new PlatformTokenCallback() {
                public void onToken(String accessToken, String appId) { calls.add(accessToken); }
                public void onError(Throwable t) { calls.add(t); }
            });
            waitFor(() -> calls.size() >= 2);
        } finally {
            StickerServer.setEmptyTokens(false);
        }
        assertEquals(2, calls.size());
        assertTrue(calls.get(0) instanceof ApiException && calls.get(1) instanceof ApiException);
    }

    private static Reply<EmoticonPackage> load(String guid) throws InterruptedException {
        Reply<EmoticonPackage> reply = new Reply<>();
        new EmoticonPackageLoader().loadPackage(guid, reply);
        waitFor(reply);
        return reply;
    }
}
