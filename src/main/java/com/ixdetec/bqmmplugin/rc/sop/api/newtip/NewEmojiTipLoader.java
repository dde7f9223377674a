/*
 * Asks the server whether new emoji packages exist by calling a fixed path, reads the count and
 * its timestamp from the "data" object, and reports a NewEmojiTip to the caller's callback. The
 * result is accepted only when "data" was present. JSON errors, including a missing field inside
 * "data", and transport errors reach onError.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.newtip;

import com.ixdetec.bqmmplugin.rc.sop.api.auth.OpenApiClient;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.HttpResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.NewEmojiTip;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新的表情包提示加载
 */
public class NewEmojiTipLoader extends OpenApiClient {

    /**
     * 检测是否有更新表情包
     * @param callback 回调接口
     */
    public void checkNew(final ResultCallback<NewEmojiTip> callback) {
        // Wraps the caller's typed callback and runs the parsing inside it, so each response leads
        // to a single callback call.
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(HttpResult result) {
                try {
                    ApiResult<NewEmojiTip> apiResult = parseResponse(result);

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

        get("/checkpackage/new", responseCallback);
    }

    /**
     * Private, unlike isValid in the other loaders, so a subclass cannot change this rule.
     */
    private Boolean isValid(ApiResult<NewEmojiTip> apiResult) {
        NewEmojiTip newEmojiTip = apiResult.getData();
        if (newEmojiTip == null) {
            return false;
        }

        return true;
    }

    private ApiResult<NewEmojiTip> parseResponse(HttpResult result) throws JSONException {
        ApiResult<NewEmojiTip> apiResult = new ApiResult<>();
        apiResult.setId(result.getCode());
        apiResult.setMessage(result.getMessage());

        JSONObject jsonObject = new JSONObject(result.getData());
        JSONObject data = null;
        // A missing or JSON-null "data" leaves this null, which parseNewEmojiTip turns into a null
        // tip that isValid then rejects.
        if (!jsonObject.isNull("data")) {
            data = jsonObject.getJSONObject("data");
        }

        apiResult.setData(parseNewEmojiTip(data));

        return apiResult;
    }

    private NewEmojiTip parseNewEmojiTip(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null)
            return null;

        NewEmojiTip newEmojiTip = new NewEmojiTip();
        // Both keys are required: getInt and getString throw when either is missing, which fails
        // the whole check.
        newEmojiTip.setNewEmojiCount(jsonObject.getInt("newEmojiCount"));
        newEmojiTip.setNewEmojiCountTimestamp(jsonObject.getString("newEmojiCountTimestamp"));

        return newEmojiTip;
    }

}
