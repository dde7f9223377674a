/*
 * Holds an API session's settings (host, client id and secret, version) and one TokenHolder that
 * keeps the access token and its expiry time in AppPreferences. saveToken writes both values.
 * getToken reloads them from preferences on every call and hides a token whose expiry has passed.
 * clearToken drops the token, so the next fetch asks the server for a new one.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.auth;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.PreferenceUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;

public abstract class AuthSession {
    protected TokenHolder tokenHolder = new TokenHolder();
    protected String host;
    protected String clientId;
    protected String clientSecret;
    protected String version;
    
    public AuthSession(String host, String clientId, String clientSecret) {
        // When no version is given, the session uses "v1", and callers join that value into
        // request URLs as the path segment.
        this(host, clientId, clientSecret, "v1");
    }

    public AuthSession(String host, String clientId, String clientSecret, String version) {
        this.host = host;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.version = version;
    }

    final public class TokenHolder {
        private String token;
        private long expiresAt;

        public void saveToken(String token, int expiresIn) {
            this.token = token;
            // 有效期不小于7天时按1天计，并提前1分钟过期
            long t = expiresIn * 1000L < 7 * 24 * 3600 * 1000 ? expiresIn * 1000L : 24 * 3600 * 1000;
            // Worked: expiresIn 7200 gives 7,200,000 ms, which is under the 604,800,000 ms week,
            // so expiresAt = now + 7,140,000. Worked: expiresIn 2,592,000 (30 days) is capped to
            // 86,400,000 ms, so expiresAt = now + 86,340,000.
            expiresAt = System.currentTimeMillis() + t - 60000;

            AppPreferences.getInstance().saveToken(token);
            AppPreferences.getInstance().saveTokenExpireTime(expiresAt);
        }

        /**
         * Both fields are overwritten from preferences, so a token saved in an earlier run is
         * picked up. Once expiresAt is in the past this returns null, which makes callers request
         * a fresh token.
         */
        public String getToken() {
            token = AppPreferences.getInstance().getToken();
            expiresAt = AppPreferences.getInstance().getTokenExpireTime();
            if (expiresAt < System.currentTimeMillis()) {
                return null;
            }
            return token;
        }
        public void clearToken() {
            // Removes only the stored token (key "token" of the "accessToken" preference) and the
            // in-memory token; the stored expiry time is left as is.
            PreferenceUtils.put(BQMM.getInstance().getApplicationContext(), "accessToken", "token", null);
            token = null;
        }
    }
}
