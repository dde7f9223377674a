package com.ixdetec.bqmmplugin.rc.bqmmsdk.download;

/**
 * SDK-wide emoji state kept in memory.
 */
public class BqmmSdkManager {
    private static BqmmSdkManager instance;

    public static synchronized BqmmSdkManager getInstance() {
        if (instance == null) {
            instance = new BqmmSdkManager();
        }
        return instance;
    }

    /**
     * Safe to call more than once.
     */
    public void initialize() {
        throw new UnsupportedOperationException("not written yet");
    }

    public void refreshEmojis() {
        throw new UnsupportedOperationException("not written yet");
    }
}
