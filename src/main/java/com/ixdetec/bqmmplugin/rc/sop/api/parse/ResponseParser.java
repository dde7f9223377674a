/*
 * Turns a raw JSON body into an HttpResult that carries the "error_code", the "message" and the
 * whole body text for later parsing.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.parse;

import com.ixdetec.bqmmplugin.rc.sop.api.models.HttpResult;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应结果解析器
 */
public class ResponseParser {

    public static HttpResult parseResponse(String data) throws JSONException {
        // An empty body yields null instead of a result, so callers must check for null.
        if (data.isEmpty()) {
            return null;
        }

        HttpResult result = new HttpResult();

        JSONObject jsonObject = new JSONObject(data);
        if (!jsonObject.isNull("error_code"))
            result.setCode(jsonObject.getInt("error_code"));
        if (!jsonObject.isNull("message"))
            result.setMessage(jsonObject.getString("message"));
        // The full body is kept so that each loader can parse "data" and its other fields itself.
        result.setData(data);

        return result;
    }

}
