package com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos;

/**
 * Access token granted by the server, with its lifetime in seconds.
 */
public class AccessToken {

    private String accessToken;

    private Integer expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public Integer getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(Integer expiresIn) {
        this.expiresIn = expiresIn;
    }
}
