/*
 * Fetches several emoticon packages in one request by appending a guid string to the batch path,
 * then turns the raw response into an ApiResult whose list holds one EmoticonPackage per entry of
 * "data_list". The response callback parses the reply, validates it with isValid and reports to
 * the caller's callback once. That call is onSuccess for a valid result, and onError for a JSON
 * failure, a missing list, or a transport error passed through from the inherited client.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.emoticon2;

import com.ixdetec.bqmmplugin.rc.sop.api.auth.OpenApiClient;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.HttpResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 在线表情包列表加载器
 */
public class EmoticonPackageListLoader extends OpenApiClient {

    /**
     * 根据guid加载表情包列表
     * @param guids 表情包guid列表
     * @param callback 回调接口
     */
    public void loadPackages(String guids, final ResultCallback<EmoticonPackage> callback) {
        // Adapts the raw HttpResult callback to the typed ResultCallback, so a JSONException from
        // parsing goes to onError instead of escaping the callback.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                try {
                    ApiResult<EmoticonPackage> apiResult = parseResponse(result);

                    // Only a non-null list counts as valid, so an empty "data_list" array still
                    // succeeds with an empty list.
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

        get("/package/batch/" + guids, responseCallback);
    }

    /**
     * Protected, so a subclass can tighten what counts as a usable batch response.
     */
    protected Boolean isValid(ApiResult<EmoticonPackage> apiResult) {
        return apiResult.getList() != null;
    }

    private ApiResult<EmoticonPackage> parseResponse(HttpResult result) throws JSONException {
        ApiResult<EmoticonPackage> apiResult = new ApiResult<>();
        apiResult.setId(result.getCode());
        apiResult.setMessage(result.getMessage());

        // A single "data" object, when present and not JSON null, is kept alongside the list.
        JSONObject jsonObject = new JSONObject(result.getData());
        if (!jsonObject.isNull("data")) {
            JSONObject data = jsonObject.getJSONObject("data");
            apiResult.setData(EmoticonPackage.fromJSON(data));
        }

        // optJSONArray yields null when "data_list" is absent or not an array, which makes
        // parsePackageList return null and the result invalid.
        JSONArray dataList = jsonObject.optJSONArray("data_list");
        apiResult.setList(parsePackageList(dataList));

        return apiResult;
    }

    private List<EmoticonPackage> parsePackageList(JSONArray jsonArray) throws JSONException {
        if (jsonArray == null) {
            return null;
        }

        List<EmoticonPackage> packageList = new ArrayList<>();
        // getJSONObject throws if an element is not an object, which fails the whole batch instead
        // of skipping that entry.
        for (int i = 0; i < jsonArray.length(); i++) {
            EmoticonPackage emoticonPackage = EmoticonPackage.fromJSON(jsonArray.getJSONObject(i));
            packageList.add(emoticonPackage);
        }

        return packageList;
    }

}
