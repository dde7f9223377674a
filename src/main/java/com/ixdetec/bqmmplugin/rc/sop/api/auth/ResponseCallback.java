/*
 * Receives a parsed API result, or the error that ended the request.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.auth;

import com.ixdetec.bqmmplugin.rc.sop.api.models.HttpResult;

public interface ResponseCallback {
    void onSuccess(HttpResult response);
    void onError(Throwable t);
}
