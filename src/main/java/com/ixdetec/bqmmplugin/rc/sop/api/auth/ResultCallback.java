package com.ixdetec.bqmmplugin.rc.sop.api.auth;

import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;

/**
 * Receives the parsed result of an API call, or the error that ended it.
 */
public interface ResultCallback<T> {
    void onSuccess(ApiResult<T> result);
    void onError(Throwable e);
}
