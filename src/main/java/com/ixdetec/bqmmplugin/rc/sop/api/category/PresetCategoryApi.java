/*
 * Fetches the recommended preset categories with a GET request and turns the JSON reply into an
 * ApiResult of PackageCategory for a ResultCallback. The response handler runs parseResponse. It
 * fills one category from "data" and a list from "data_list" through parseCategory, whose package
 * arrays go to parsePackages. isValidResult then chooses between the caller's onSuccess and
 * onError. Transport failures and JSONExceptions raised during parsing both end in the caller's
 * onError.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.category;

import com.ixdetec.bqmmplugin.rc.sop.api.auth.OpenApiClient;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.HttpResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.PackageCategory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresetCategoryApi extends OpenApiClient {

    /**
     * No arguments are sent: the fixed path goes through the inherited get, and the raw
     * ResponseCallback is adapted to the caller's typed callback. The reply's code is stored in
     * the result but never checked, so only the parsed content decides success.
     */
    public void fetchRecommendCategories(final ResultCallback<PackageCategory> callback) {
        String path = "/category/code/recommend$preloads";
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(HttpResult response) {
                try{
                    ApiResult<PackageCategory> result = parseResponse(response);
                    if (isValidResult(result)) {
                        callback.onSuccess(result);
                    }
                    else{
                        // Reached, for example, when "data" is JSON null and "data_list" is
                        // missing or an empty array.
                        callback.onError(new Exception("response is empty or not right"));
                    }
                }
                catch (JSONException e){
                    // A category missing a required key such as "guid" or "code" makes getString
                    // throw, so one bad category fails the whole response here.
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }
        };

        get(path, responseCallback);
    }

    /**
     * A result is usable if the single category has a guid or the list has at least one entry;
     * list entries themselves are not inspected. Being protected, the rule can be overridden by a
     * subclass.
     */
    protected Boolean isValidResult(ApiResult<PackageCategory> result) {
        PackageCategory category = result.getData();
        List<PackageCategory> categories = result.getList();
        return (category != null && category.getGuid()!=null) || (categories != null && !categories.isEmpty());
    }

    /**
     * Copies the transport code and message first, then reads the body as a JSON object; a body
     * that is not a JSON object throws JSONException here.
     */
    private ApiResult<PackageCategory> parseResponse(HttpResult response) throws JSONException {
        ApiResult<PackageCategory> result = new ApiResult<>();
        result.setId(response.getCode());
        result.setMessage(response.getMessage());

        JSONObject jsonObj = new JSONObject(response.getData());
        JSONObject dataElem = null;
        if (!jsonObj.isNull("data"))
            dataElem = jsonObj.getJSONObject("data");

        result.setData(parseCategory(dataElem));
        // optJSONArray yields null when "data_list" is absent or not an array, so parseCategories
        // returns null instead of throwing.
        result.setList(parseCategories(jsonObj.optJSONArray("data_list")));

        // expires_in is optional; when present and not JSON null its long value becomes the
        // result's timestamp.
        if(!jsonObj.isNull("expires_in")){
            result.setTimestamp(Long.valueOf(jsonObj.getLong("expires_in")));
        }
        return result;
    }

    /**
     * guid, category_name, emoticion_packages and code are required, because getString and
     * getJSONArray throw JSONException when a key is missing. isActive and region are set only
     * when present and not JSON null.
     */
    private PackageCategory parseCategory(JSONObject elem) throws JSONException {
        if (elem == null)
            return null;

        PackageCategory model = new PackageCategory();
        model.setGuid(elem.getString("guid"));
        model.setCategoryName(elem.getString("category_name"));
        model.setEmoticonPackages(parsePackages(elem.getJSONArray("emoticion_packages")));
        model.setCodeField(elem.getString("code"));

        if (!elem.isNull("isActive")){
            if(elem.get("isActive")!=null)
                model.setIsActive(elem.getBoolean("isActive"));
        }

        if (!elem.isNull("region")){
            if(elem.get("region")!=null)
                model.setRegion(elem.getString("region"));
        }

        return model;
    }

    /**
     * Keeps the array's order. Every element must be a JSON object or getJSONObject throws. An
     * empty array gives an empty list, which isValidResult treats as unusable.
     */
    private List<PackageCategory> parseCategories(JSONArray arrays) throws JSONException {
        if (arrays == null)
            return null;

        List<PackageCategory> models = new ArrayList<>();
        for (int i = 0; i < arrays.length(); i++) {
            JSONObject item = arrays.getJSONObject(i);
            models.add(parseCategory(item));
        }
        return models;
    }

    /**
     * Each package object is handed to EmoticonPackage.fromJSON, so the package format is decided
     * there, not in this class.
     */
    private List<EmoticonPackage> parsePackages(JSONArray arrays) throws JSONException {
        if (arrays == null)
            return null;

        List<EmoticonPackage> models = new ArrayList<>();
        for (int i = 0; i < arrays.length(); i++) {
            JSONObject item = arrays.getJSONObject(i);
            models.add(EmoticonPackage.fromJSON(item));
        }
        return models;
    }
}
