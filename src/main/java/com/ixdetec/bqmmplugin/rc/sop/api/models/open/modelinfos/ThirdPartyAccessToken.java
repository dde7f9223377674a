package com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos;

/**
 * Access token granted through the platform flow, which also carries the app credentials to use.
 */
public class ThirdPartyAccessToken extends AccessToken {

    private String appId;

    private String appSecret;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }
}
