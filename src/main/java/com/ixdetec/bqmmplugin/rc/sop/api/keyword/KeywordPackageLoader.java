/*
 * Loads one keyword package by id through the inherited client, parses the "data" object field by
 * field into a KeywordPackage, and reports to the caller's callback. A result is accepted whenever
 * a "data" object was present, and "expires_in", when given, is stored as the result's timestamp.
 * JSON errors and transport errors go to onError.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.keyword;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.KeywordPackage;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.OpenApiClient;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

public class KeywordPackageLoader extends OpenApiClient {

    /**
     * The id is appended to the path as it is, with no encoding.
     */
    public void load(String keywordPackageId, final ResultCallback<KeywordPackage> callback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                try {
                    ApiResult<KeywordPackage> apiResult = parseResponse(result);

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

        get("/keyword/load/" + keywordPackageId, responseCallback);
    }

    /**
     * Accepts any parsed package, even one whose fields were all absent, since only null data is
     * rejected.
     */
    protected Boolean isValid(ApiResult<KeywordPackage> apiResult) {
        KeywordPackage keywordPackage = apiResult.getData();
        if (keywordPackage == null) {
            return false;
        }

        return true;
    }

    private ApiResult<KeywordPackage> parseResponse(HttpResult result) throws JSONException {
        ApiResult<KeywordPackage> apiResult = new ApiResult<>();
        apiResult.setId(result.getCode());
        apiResult.setMessage(result.getMessage());

        JSONObject jsonObject = new JSONObject(result.getData());
        JSONObject data = null;
        if (!jsonObject.isNull("data")) {
            data = jsonObject.getJSONObject("data");
        }

        apiResult.setData(parseKeywordPackage(data));

        // Stored through setTimestamp exactly as received, with no conversion done here.
        if (!jsonObject.isNull("expires_in"))
            apiResult.setTimestamp(jsonObject.getLong("expires_in"));

        return apiResult;
    }

    private KeywordPackage parseKeywordPackage(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null)
            return null;

        KeywordPackage keywordPackage = new KeywordPackage();
        // Each field is copied only when it is present and not JSON null, so absent fields are
        // left unset on the package.
        if (!jsonObject.isNull("base_url") && jsonObject.get("base_url") != null)
            keywordPackage.setBaseUrl(jsonObject.getString("base_url"));
        if (!jsonObject.isNull("update") && jsonObject.get("update") != null)
            keywordPackage.setUpdate(jsonObject.getString("update"));
        // An empty-string "data_list" is skipped; any other value must be a JSON object, kept as
        // its serialized text, and an array or other type throws and fails the load.
        if (!jsonObject.isNull("data_list") && jsonObject.get("data_list") != null && !jsonObject.get("data_list").equals(""))
            keywordPackage.setDataList(jsonObject.getJSONObject("data_list").toString());

        return keywordPackage;
    }
}
