/*
 * Concrete AuthSession using the default version "v1", which exposes its host, version and
 * TokenHolder through getters.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.auth;

public class SdkAuthSession extends AuthSession {
    public SdkAuthSession(String host, String clientId, String clientSecret) {
        super(host, clientId, clientSecret);
    }

    public TokenHolder getTokenHolder() {
        return tokenHolder;
    }

    public String getVersion() {
        return version;
    }

    public String getHost() {
        return host;
    }
}
