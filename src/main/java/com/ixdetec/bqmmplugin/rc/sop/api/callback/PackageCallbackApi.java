/*
 * Tells the open API about an action on one emoticon package by posting to a per-package callback
 * path. reportPackage is the public entry point; it calls the private postPackageAction with a
 * callback that only logs. postPackageAction sends the action in a parameter map through the
 * inherited postJsonWith. It then runs the reply through parseResponse and isValid before the
 * callback sees it.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.callback;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.OpenApiClient;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.HttpResult;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PackageCallbackApi  extends OpenApiClient {
    /**
     * 表情包回调
     */
    public static void reportPackage(String packageId, final String action) {
        PackageCallbackApi packageCallbackApi = new PackageCallbackApi();
        packageCallbackApi.postPackageAction(packageId, action, new ResultCallback<String>() {
            @Override
            public void onSuccess(ApiResult<String> response) {
                KJLoger.debug("BQMMSDK packageCallback:"+action+response.getId()+" success");
            }
            @Override
            public void onError(Throwable throwable) {
                KJLoger.debug("BQMMSDK packageCallback:Show error");
            }
        });
    }

    /**
     * Any non-null "data" string passes, whatever its content.
     */
    private Boolean isValid(ApiResult<String> result) {
        if(result.getData() == null)
            return false;
        return true;
    }

    private ApiResult<String> parseResponse(HttpResult response) throws JSONException {
        final ApiResult<String> result = new ApiResult<>();
        result.setId(response.getCode());
        result.setMessage(response.getMessage());

        final JSONObject json = new JSONObject(response.getData());
        // A missing or null "data" leaves the data null, so isValid rejects the reply.
        result.setData(json.isNull("data") ?
                null :
                json.getString("data"));
        return result;
    }

    /**
     * 表情包操作回调
     * @param packageId 表情包id
     * @param action 操作
     * @param callback 结果回调
     */
    private void postPackageAction(String packageId, String action, final ResultCallback<String>callback) {
        // The action travels in this map as the params argument, while the body argument is an
        // empty string.
        Map<String, String> postParams=new HashMap<>();
        postParams.put("action", action);
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(HttpResult response) {
                try {
                    final ApiResult<String> result = parseResponse(response);
                    if(!isValid(result)) {
                        callback.onError(new Exception("response is empty or not right"));
                        return;
                    }
                    callback.onSuccess(result);
                } catch (JSONException ex) {
                    callback.onError(ex);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        };
        // The package id is concatenated into the path, so id "p1" posts to
        // "/callback/package/p1".
        postJsonWith("/callback/package/" + packageId, "",postParams, responseCallback);
    }
}
