package com.ixdetec.bqmmplugin.rc.sop.api.auth;

/**
 * Receives the access token of the plain flow, or the error that ended the request.
 */
public interface TokenCallback {
    void onToken(String accessToken);
    void onError(Throwable t);
}
