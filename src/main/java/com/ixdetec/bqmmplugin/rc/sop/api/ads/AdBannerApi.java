/*
 * Fetches one ad banner by its code from the open API and turns the JSON reply into an
 * AdBannerInfo for the caller. getAdBanner sends a GET through the inherited get method with a
 * ResponseCallback. When the reply arrives, parseResponse builds the model from the "data" object,
 * isValid checks it, and only then does the caller's callback get the result. JSON parse failures,
 * incomplete banners and transport errors all reach the caller through onError.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.ads;

import com.ixdetec.bqmmplugin.rc.sop.api.auth.OpenApiClient;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.HttpResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.AdBannerInfo;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.EmoticonPackage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdBannerApi extends OpenApiClient {

    public void getAdBanner(final String code, final ResultCallback<AdBannerInfo> callback) {
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(HttpResult response) {
                try {
                    final ApiResult<AdBannerInfo> result = parseResponse(response);
                    // A reply that parses but lacks data, guid or package list is still turned
                    // into an error, so onSuccess only sees banners with those three set.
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

        // The code is concatenated into the path as given, so code "home" requests
        // "/ad_banner/home".
        final String path = "/ad_banner/" + code;
        get(path, responseCallback);
    }

    private Boolean isValid(ApiResult<AdBannerInfo> result) {
        final AdBannerInfo advert = result.getData();

        if (advert == null || advert.getGuid() == null || advert.getEmoticionPackages() == null) {
            return false;
        }
        return true;
    }

    private ApiResult<AdBannerInfo> parseResponse(HttpResult response) throws JSONException {
        final ApiResult<AdBannerInfo> result = new ApiResult<>();
        result.setId(response.getCode());
        result.setMessage(response.getMessage());

        final JSONObject json = new JSONObject(response.getData());
        // isNull is true both for a missing "data" key and for an explicit JSON null; either way
        // the data becomes null, and isValid then rejects the reply.
        final JSONObject objectJson = json.isNull("data")? null
                : json.getJSONObject("data");

        result.setData(parseBannerInfo(objectJson));

        return result;
    }

    /**
     * The keys guid, banner_name, emoticion_packages and code are required, because getString and
     * getJSONArray throw JSONException when they are missing, which fails the whole parse.
     * isActive, createtime and updatetime are optional and stay unset when absent or null.
     */
    private static AdBannerInfo parseBannerInfo(JSONObject json) throws JSONException {
        if (json == null) return null;
        final AdBannerInfo bannerInfo = new AdBannerInfo();
        bannerInfo.setGuid(json.getString("guid"));
        bannerInfo.setBannerName(json.getString("banner_name"));
        bannerInfo.setEmoticionPackages(parseEmoticonPackages(json.getJSONArray("emoticion_packages")));
        bannerInfo.setCodeField(json.getString("code"));

        if (!json.isNull("isActive")) {
            bannerInfo.setIsActive(json.getBoolean("isActive"));
        }

        if (!json.isNull("createtime")) {
            // The number is handed straight to Date, which reads it as milliseconds since the
            // epoch, so 1000 becomes one second past it.
            bannerInfo.setCreatetime(new Date(json.getLong("createtime")));
        }

        if (!json.isNull("updatetime")) {
            bannerInfo.setUpdatetime(new Date(json.getLong("updatetime")));
        }

        return bannerInfo;
    }

    /**
     * Keeps array order with one EmoticonPackage per element. An empty array yields an empty,
     * non-null list, which still passes isValid.
     */
    private static List<EmoticonPackage> parseEmoticonPackages(JSONArray array) throws JSONException {
        if(array == null) return null;
        final List<EmoticonPackage> packages = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            final EmoticonPackage item = EmoticonPackage
                    .fromJSON(array.getJSONObject(i));
            packages.add(item);
        }
        return packages;
    }
}
