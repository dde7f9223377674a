package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

/**
 * Another public name of the list callback (not sop.api.auth.ResultCallback).
 */
public interface ResultCallback<T> extends BQMMResultCallback<T> {
}
