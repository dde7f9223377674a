/*
 * Fetches promotion links for one emoticon code by POSTing it as a one-element batch, and hands
 * the parsed PromotionLink list to a ResultCallback. Success requires the reply code to equal
 * ResultCodes.SUCCESS and "data_list" to be present. Every other outcome, including a JSON parse
 * failure, becomes one generic error.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.emoticon;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.PromotionLink;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.OpenApiClient;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.HttpResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ResultCodes;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BatchQueryRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionLinkApi extends OpenApiClient {

    /**
     * Shared instance, created when the class is loaded.
     */
    public static final PromotionLinkApi INSTANCE = new PromotionLinkApi();

    /**
     * The single code is wrapped in a one-element list because BatchQueryRequest takes its codes
     * as a list.
     */
    public void fetchPromotionLinks(final String codeForQuery, final ResultCallback<PromotionLink> callback) {
        List<String> codeList = new ArrayList<>(1);
        codeList.add(codeForQuery);

        //build request with code.
        BatchQueryRequest request = new BatchQueryRequest();
        request.setCodes(codeList);

        postJson("/emoji/promotion/codes", request, new ResponseCallback() {
            @Override
            public void onSuccess(HttpResult response) {
                try {
                    ApiResult<PromotionLink> result =
                            new ApiResult<>(response.getCode(), response.getMessage());
                    if (result.getId().intValue()==ResultCodes.SUCCESS) { //only a zero code is read as success.
                        JSONObject json = new JSONObject(response.getData());
                        if (!json.isNull("data_list")) {
                            JSONArray array = json.getJSONArray("data_list");
                            List<PromotionLink> links = new ArrayList<>(array.length());
                            for (int i = 0; i < array.length(); i ++) {
                                // Each link is built from its JSON object together with the
                                // queried code and the constant 1.
                                links.add(PromotionLink.fromJSON(array.getJSONObject(i), codeForQuery, 1));
                            }
                            result.setList(links);
                            // An empty "data_list" still reaches onSuccess, here with an empty
                            // list.
                            callback.onSuccess(result);
                            // Without this return, control would fall through to the generic
                            // onError below after onSuccess.
                            return;
                        }
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                // Reached on a non-success code, a missing or JSON-null "data_list", or a
                // JSONException, which is only printed. The caller therefore sees this one
                // message, not the cause.
                callback.onError(new Exception("Error while fetching promotion codes."));

            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }
        });
    }
}
