package com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk;

import java.util.List;

/**
 * Result of a list request: the items, or an error message.
 */
public interface ListCallback<T> {
    void onSuccess(List<T> list);

    void onError(String error);
}
