package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

/**
 * Public name of the list callback taken by BQMM's GIF methods.
 */
public interface BQMMResultCallback<T> extends ListCallback<T> {
}
