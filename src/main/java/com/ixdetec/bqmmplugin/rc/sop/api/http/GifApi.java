/*
 * Static calls to two GIF listing endpoints, keyword search and trending. Each builds a query map
 * with page and size, sends it through the inherited signed get, and turns the "emojis" array into
 * BQMMGif objects for a ListCallback. Both handlers parse the same way: a parsed list goes to
 * onSuccess, while a JSON error or a non-OK response goes to onError as a string. The callbacks
 * run on the executor thread that performed the request, not on the caller's thread.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.http;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.bean.BQMMGif;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.ListCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GifApi extends OpenApi {

    public static void searchEmojis(String keyword, int page, int size, final ListCallback<BQMMGif> callback) {
        // These entries become query parameters, and sign adds the common parameters and the
        // signature to this same map before HttpTask encodes it into the URL.
        Map<String, String> params = new HashMap<>();
        params.put("q", keyword);
        params.put("p", String.valueOf(page));
        params.put("size", String.valueOf(size));

        get("/emojis/net/search/", params, new HttpExecutor.Callback() {
            @Override
            public void onSuccess(String data) {
                ListResponse<BQMMGif> response = new ListResponse<>();
                try {
                    JSONObject object = new JSONObject(data);
                    // getJSONArray throws when "emojis" is missing, so a body without it reaches
                    // onError rather than producing an empty list.
                    response.setData(parseGifs(object.getJSONArray("emojis")));
                    // getInt throws if "count" is missing or not numeric, so that key is required
                    // even though only the list is delivered.
                    response.setCode(object.getInt("count"));

                    callback.onSuccess(response.getData());
                } catch (JSONException e){
                    e.printStackTrace();
                    callback.onError(e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String data) {
                callback.onError(data);
            }
        });
    }

    /**
     * Same flow as searchEmojis against the trending path, with no keyword parameter.
     */
    public static void trending(int page, int size, final ListCallback<BQMMGif> callback) {
        Map<String, String> params = new HashMap<>();
        params.put("p", String.valueOf(page));
        params.put("size", String.valueOf(size));

        get("/trending/", params, new HttpExecutor.Callback() {
            @Override
            public void onSuccess(String data) {
                ListResponse<BQMMGif> response = new ListResponse<>();
                try {
                    JSONObject object = new JSONObject(data);
                    response.setData(parseGifs(object.getJSONArray("emojis")));
                    response.setCode(object.getInt("count"));

                    callback.onSuccess(response.getData());
                } catch (JSONException e){
                    e.printStackTrace();
                    callback.onError(e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String data) {
                callback.onError(data);
            }
        });
    }

    /**
     * Returns an empty list rather than null when given null, and an element that is not an object
     * throws and fails the whole page.
     */
    private static List<BQMMGif> parseGifs(JSONArray jsonArray) throws JSONException {
        List<BQMMGif> gifList = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                BQMMGif gif = new BQMMGif(jsonArray.getJSONObject(i));
                gifList.add(gif);
            }
        }

        return gifList;
    }

}
