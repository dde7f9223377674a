/*
 * Fetches a category by its code from the open API's "/category/code/{code}" endpoint and turns
 * the reply into PackageCategory models. getCategoryByCode issues a GET. On reply, parseResponse
 * reads the "data" object and the optional "data_list" array, and isValid checks that at least one
 * holds content. The result or an error then goes to the caller's callback. parseCategory builds a
 * category with its packages, and parseCategories applies it to each list element.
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

public class CategoryCodeApi extends OpenApiClient {
    /**
     * The code is appended as given. "hot" requests "/category/code/hot", and "recommend" gives
     * the same path RecommendCategoryApi uses.
     */
    public void getCategoryByCode(String categoryCode, final ResultCallback<PackageCategory> callback) {
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(HttpResult response) {
                try {
                    final ApiResult<PackageCategory> result = parseResponse(response);
                    if(!isValid(result)) {
                        callback.onError(new Exception("response is empty or not right"));
                        return;
                    }

                    callback.onSuccess(result);
                } catch (JSONException ex) {
                    // Parse failures, such as a missing required key in any category, reach the
                    // caller as onError rather than as a partial result.
                    callback.onError(ex);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                callback.onError(throwable);
            }
        };

        final String path = "/category/code/" + categoryCode;
        get(path, responseCallback);
    }

    private ApiResult<PackageCategory> parseResponse(HttpResult response) throws JSONException {
        final ApiResult<PackageCategory> result = new ApiResult<>();
        result.setId(response.getCode());
        result.setMessage(response.getMessage());

        final JSONObject json = new JSONObject(response.getData());
        // A missing or null "data" yields null data, not an error. A reply can then still pass on
        // its list alone.
        final JSONObject objectJson = json.isNull("data")? null
                : json.getJSONObject("data");

        result.setData(parseCategory(objectJson));
        // "data_list" is optional: optJSONArray returns null when it is absent or not an array.
        result.setList(parseCategories(json.optJSONArray("data_list")));
        return result;
    }

    /**
     * Rejects only when data has no guid and the list is null or empty. Tracing: data with a guid
     * and no list gives true; null data with one listed category gives true; data with a null guid
     * and an empty list gives false.
     */
    protected Boolean isValid(ApiResult<PackageCategory> result) {
        PackageCategory category = result.getData();
        List<PackageCategory> categories = result.getList();

        if((category == null || category.getGuid() == null) && (categories == null || categories.isEmpty())) {
            return false;
        }
        return true;

    }

    /**
     * Requires guid, category_name, emoticion_packages and code; a missing key throws
     * JSONException. isActive and region are set only when present and non-null.
     */
    private PackageCategory parseCategory(JSONObject json) throws JSONException {
        if (json == null) return null;

        final PackageCategory category = new PackageCategory();
        category.setGuid(json.getString("guid"));
        category.setCategoryName(json.getString("category_name"));
        category.setEmoticonPackages(parseEmoticonPackages(json.getJSONArray("emoticion_packages")));
        category.setCodeField(json.getString("code"));

        if (!json.isNull("isActive") && json.get("isActive") != null) {
            category.setIsActive(json.getBoolean("isActive"));
        }

        if (!json.isNull("region") && json.get("region") != null) {
            category.setRegion(json.getString("region"));
        }

        return category;
    }

    private List<PackageCategory> parseCategories(JSONArray array) throws JSONException {
        if (array == null) return null;
        final List<PackageCategory> categories = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // A null or non-object element makes getJSONObject throw, so the whole reply fails
            // instead of skipping that entry.
            categories.add(parseCategory(array.getJSONObject(i)));
        }
        return categories;
    }

    /**
     * Builds one EmoticonPackage per element in array order. An empty array yields an empty list.
     */
    private List<EmoticonPackage> parseEmoticonPackages(JSONArray array) throws JSONException {
        if (array == null) return null;
        final List<EmoticonPackage> packages = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            final EmoticonPackage item = EmoticonPackage
                    .fromJSON(array.getJSONObject(i));
            packages.add(item);
        }
        return packages;
    }
}
