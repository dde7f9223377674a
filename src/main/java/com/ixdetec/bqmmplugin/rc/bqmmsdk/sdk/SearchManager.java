package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

/**
 * GIF search manager type held by BQMM.
 */
public interface SearchManager {
}
