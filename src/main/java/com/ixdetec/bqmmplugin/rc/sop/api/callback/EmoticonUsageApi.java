/*
 * Reports how emoticons were used by posting a batch of usage records to the open API's
 * "/callback/emojis" endpoint. reportUsage turns each Emoticon into an EmoticionUsage that carries
 * the shared action, wraps them in one request and calls postUsages. postUsages sends the request
 * through the inherited postJson and passes the reply through parseResponse and isValid before the
 * callback sees it. reportUsage's own callback only writes debug logs.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.callback;

import com.ixdetec.bqmmplugin.rc.baseframe.utils.KJLoger;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.OpenApiClient;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.HttpResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.EmoticionUsage;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.EmoticionUsageRequest;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmoticonUsageApi extends OpenApiClient {

    /**
     * 表情使用回调
     */
    public static void reportUsage(final String action, List<Emoticon> emoticons) {

        EmoticonUsageApi emoticonUsageApi = new EmoticonUsageApi();
        EmoticionUsageRequest request = new EmoticionUsageRequest();
        List<EmoticionUsage> usages = new ArrayList<>();
        // Each record copies guid, text and package id from the emoticon at the same index and
        // shares the one action. For example, two emoticons reported with action A give two
        // records, both marked A.
        for (int i = 0;i<emoticons.size();i++) {
            EmoticionUsage usage = new EmoticionUsage();
            usage.setEmojiId(emoticons.get(i).getGuid());
            usage.setAction(action);
            usage.setEmojiText(emoticons.get(i).getEmoText());
            usage.setPackage_id(emoticons.get(i).getPackage_id());
            usages.add(usage);
        }
        request.setUsages(usages);
        emoticonUsageApi.postUsages(request, new ResultCallback<String>() {
            @Override
            public void onSuccess(ApiResult<String> response) {
                KJLoger.debug("BQMMSDK EmojiCallback:"+action+" success;detailed: "+response.getData());
            }

            @Override
            public void onError(Throwable throwable) {
                KJLoger.debug("BQMMSDK EmojiCallback:"+action+" error  "+throwable.getMessage());
            }
        });
    }
    /**
     * Any non-null "data" string counts as success, including an empty one; its content is not
     * inspected.
     */
    private Boolean isValid(ApiResult<String> result) {
        if(result.getData() == null)
            return false;
        return true;
    }

    private ApiResult<String> parseResponse(HttpResult response) throws JSONException
    {
        final ApiResult<String> result = new ApiResult<>();
        result.setId(response.getCode());
        result.setMessage(response.getMessage());

        final JSONObject json = new JSONObject(response.getData());
        // A missing or null "data" leaves the data null, so isValid turns an otherwise well-formed
        // reply into an error.
        result.setData(json.isNull("data")? null
                : json.getString("data"));

        return result;
    }

    public void postUsages(
            EmoticionUsageRequest emoticonUsageRequest,
            final ResultCallback<String> callback) {
        final ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(HttpResult response) {
                try {
                    final ApiResult<String> result = parseResponse(response);
                    if (!isValid(result)) {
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

        // JSON parse failures, missing data and transport errors all end in callback.onError. Only
        // a reply with non-null data reaches onSuccess.
        postJson("/callback/emojis", emoticonUsageRequest, responseCallback);
    }
}
