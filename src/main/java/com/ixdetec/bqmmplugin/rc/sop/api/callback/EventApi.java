/*
 * Sends a caller-supplied list of BQMMEvent records to the open API's "/callback/events" endpoint,
 * tagged with the SDK mode. reportEvents builds the EventRequest and hands it to postEvents.
 * postEvents posts the request as JSON through the inherited postJson and checks the reply with
 * parseResponse and isValid before calling the caller's callback.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.callback;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.resourceutil.BQMMConstant;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.OpenApiClient;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.HttpResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BQMMEvent;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.EventRequest;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EventApi  extends OpenApiClient {

    /**
     * 事件回调
     */
    public static void reportEvents(List<BQMMEvent> events, ResultCallback<String> callback) {

        EventApi eventApi = new EventApi();
        EventRequest request = new EventRequest();
        // The mode is "im" only when BQMM_EDITTYPE equals BQMM_IM; any other value sends "remark".
        request.setSdk_mode(BQMMConstant.BQMM_EDITTYPE==BQMMConstant.BQMM_IM?"im":"remark");
        request.setEvents(events);
        eventApi.postEvents(request, callback);
    }

    /**
     * Any non-null "data" string, even an empty one, is treated as an accepted reply.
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
        // isNull covers both an absent key and an explicit null. In either case the data stays
        // null and the reply becomes an error.
        result.setData(json.isNull("data")? null
                : json.getString("data"));

        return result;
    }

    public void postEvents(EventRequest eventRequest, final ResultCallback<String> callback) {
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

        postJson("/callback/events", eventRequest, responseCallback);
    }
}
