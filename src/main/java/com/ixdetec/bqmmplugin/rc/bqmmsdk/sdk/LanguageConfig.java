package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import android.content.Context;
import android.provider.Settings;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.PreferenceUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.SdkAuthSession;

import java.util.UUID;

/**
 * Global SDK settings, set through BQMM and read by the API clients.
 */
public class LanguageConfig {
    private static String appId;
    private static String appSecret;
    private static String platformId;
    private static String platformKey;
    private static String appUid;
    /**
     * "Chinese" or "English".
     */
    private static String languageCode;
    /**
     * "+86" or "-1".
     */
    private static String regionCode;
    /**
     * Sent as the "provider" parameter.
     */
    private static String source;
    private static String appVersion;
    private static String deviceModel;
    private static SdkAuthSession authSession;

    public static void setAppCredentials(String id, String secret) {
        appId = id;
        appSecret = secret;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static void setPlatformCredentials(String id, String key) {
        platformId = id;
        platformKey = key;
    }

    public static String getPlatformId() {
        return platformId;
    }

    public static String getPlatformKey() {
        return platformKey;
    }

    public static void setAppUid(String uid) {
        appUid = uid;
    }

    public static String getAppUid() {
        return appUid;
    }

    public static void setLanguageCode(String language) {
        languageCode = language;
    }

    public static String getCurrentLanguage() {
        return languageCode;
    }

    public static void setRegionCode(String region) {
        regionCode = region;
    }

    public static String getRegion() {
        return regionCode;
    }

    public static void setSource(String value) {
        source = value;
    }

    public static String getProvider() {
        return source;
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static void setDeviceModel(String model) {
        deviceModel = model;
    }

    /**
     * The device's Android id; where the platform gives none, an id made once and kept in the
     * SDK's preferences. Null before BQMM has a context.
     */
    public static synchronized String getDeviceNo() {
        Context context = BQMM.getInstance().getApplicationContext();
        if (context == null) {
            return null;
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null) {
            id = PreferenceUtils.getString(context, "bqmm_device", "device_no");
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                PreferenceUtils.put(context, "bqmm_device", "device_no", id);
            }
        }
        return id;
    }

    public static String getOs() {
        return "android";
    }

    /**
     * The one shared session. Its appId slot carries the API host (OpenApiClient reads it as the
     * host), its version the path.
     */
    public static synchronized SdkAuthSession getAuthSession() {
        if (authSession == null) {
            authSession = new SdkAuthSession(BQMMConstant.APP_URL, appId, appSecret);
        }
        return authSession;
    }
}
