package com.ixdetec.bqmmplugin.rc.sop.api.auth;

/**
 * Receives the access token and app id of the platform flow, or the error that ended the request.
 */
public interface PlatformTokenCallback {
    void onToken(String accessToken, String appId);
    void onError(Throwable t);
}
