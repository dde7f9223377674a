/*
 * Loads one emoticon package by guid. The inherited client fetches the package path plus the guid,
 * parseResponse builds an ApiResult from the "data" object, and isValid decides whether the
 * caller's callback gets onSuccess or onError. Parse failures and transport errors are also
 * forwarded to onError.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.emoticon2;

import com.ixdetec.bqmmplugin.rc.sop.api.auth.OpenApiClient;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.HttpResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表情包信息加载器
 */
public class EmoticonPackageLoader extends OpenApiClient {

    /**
     * 根据guid加载表情包信息
     * @param guid 表情包guid
     * @param callback 回调接口
     */
    public void loadPackage(String guid, final ResultCallback<EmoticonPackage> callback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                try {
                    ApiResult<EmoticonPackage> apiResult = parseResponse(result);
                    // A response that is valid JSON can still fail here if the package or its guid
                    // is missing.
                    if (isValid(apiResult)) {
                        callback.onSuccess(apiResult);
                    } else {
                        callback.onError(new Exception("response is empty or not right"));
                    }
                } catch (JSONException e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        };

        get("/package/" + guid, responseCallback);
    }

    /**
     * Requires both a parsed package and a non-null guid, which is stricter than the list loader's
     * check on the list alone.
     */
    protected Boolean isValid(ApiResult<EmoticonPackage> apiResult) {
        EmoticonPackage emoticonPackage = apiResult.getData();
        if (emoticonPackage == null || emoticonPackage.getGuid() == null) {
            return false;
        }

        return true;
    }

    private ApiResult<EmoticonPackage> parseResponse(HttpResult result) throws JSONException {
        ApiResult<EmoticonPackage> apiResult = new ApiResult<>();
        apiResult.setId(result.getCode());
        apiResult.setMessage(result.getMessage());

        JSONObject jsonObject = new JSONObject(result.getData());
        // Stays null when "data" is missing or JSON null, so fromJSON is then called with null,
        // and isValid rejects any result that has no package or no guid.
        JSONObject data = null;
        if (!jsonObject.isNull("data")) {
            data = jsonObject.getJSONObject("data");
        }

        apiResult.setData(EmoticonPackage.fromJSON(data));

        return apiResult;
    }
}
