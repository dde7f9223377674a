/*
 * Requests promotion data for a single code by posting a JSON body with a one-element "codes"
 * array, then builds a PromotionLink from the first entry of "data_list". A shared INSTANCE is
 * exposed. A response leads to onPromotion when an entry is found, and to onError otherwise.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.http;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.PromotionLink;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionApi extends OpenApi {

    public static final PromotionApi INSTANCE = new PromotionApi();

    public void fetchPromotion(final String code, final PromotionCallback callback) {
        JSONArray codes = new JSONArray();
        codes.put(code);

        JSONObject body = new JSONObject();
        try {
            body.put("codes", codes);

            // Null params makes sign supply only the common parameters, and the body bytes use the
            // platform default charset.
            post("/emoji/promotion/codes", null, body.toString().getBytes(), new HttpExecutor.Callback() {
                @Override
                public void onSuccess(String data) {
                    try {
                        JSONObject object = new JSONObject(data);
                        if (!object.isNull("data_list")) {
                            JSONArray codeList = object.getJSONArray("data_list");
                            if (codeList.length() > 0) {
                                JSONObject codeJson = codeList.getJSONObject(0);

                                // The requested code and the constant 2 are passed to
                                // PromotionLink.fromJSON together with the entry.
                                PromotionLink link = PromotionLink.fromJSON(codeJson, code, 2);

                                callback.onPromotion(link);
                                // Returning here skips the shared onError below, which handles
                                // every other case: a missing or empty list, or a JSON error.
                                return;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    callback.onError("Fetching promotion code failed.");
                }

                @Override
                public void onFailure(String data) {
                    // The transport's own message is not forwarded, so the caller only gets a
                    // fixed string.
                    callback.onError("Error occurred when fetching promotion code failed.");
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onError("JSON error.");
        }
    }

    public interface PromotionCallback {
        void onPromotion(PromotionLink link);
        void onError(String error);
    }

}
