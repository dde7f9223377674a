/*
 * Looks up many emoticons at once by POSTing their codes, and maps the JSON reply into an
 * ApiResult of Emoticon for a ResultCallback. fetchEmoticons wraps the code list in a
 * BatchQueryRequest. The response handler passes the body to parseResponse, which reads "data"
 * with parseEmoticon and "data_list" with parseEmoticons, and each emoticon's tags go through
 * parseTags. isValidResult then picks onSuccess or onError, and transport errors are forwarded
 * unchanged.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.emoticon;

import com.ixdetec.bqmmplugin.rc.sop.api.auth.OpenApiClient;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResponseCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.auth.ResultCallback;
import com.ixdetec.bqmmplugin.rc.sop.api.models.ApiResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.HttpResult;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.forms.BatchQueryRequest;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Emoticon;
import com.ixdetec.bqmmplugin.rc.sop.api.models.open.modelinfos.Tags;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmoticonBatchApi extends OpenApiClient {
    /**
     * The code list is set on the request as given and sent by the inherited postJson to the fixed
     * path. The reply's code is copied into the result but never checked, so success depends only
     * on the parsed content.
     */
    public void fetchEmoticons(List<String> codeList, final ResultCallback<Emoticon> callback) {
        ResponseCallback responseCallback = new ResponseCallback() {
            @Override
            public void onSuccess(HttpResult response) {

                try{
                    ApiResult<Emoticon> result = parseResponse(response);
                    // Only results that pass isValidResult reach onSuccess; anything else,
                    // including a parse error, goes to onError.
                    if (isValidResult(result)) {
                        callback.onSuccess(result);
                    }
                    else{
                        // For example, a body whose "data" is JSON null and whose "data_list" is
                        // an empty array ends here.
                        callback.onError(new Exception("response is empty or not right"));
                    }
                }
                catch (JSONException e){
                    callback.onError(e);
                }

            }

            @Override
            public void onError(Throwable e) {
                callback.onError(e);
            }
        };

        String path = "/emoji/codes";
        BatchQueryRequest request = new BatchQueryRequest();
        request.setCodes(codeList);
        postJson(path, request, responseCallback);
    }

    /**
     * True if the single emoticon has a guid or the list has any entry. Because guid is optional
     * in parseEmoticon, a single emoticon without one is rejected, while a list of such emoticons
     * is still accepted.
     */
    protected Boolean isValidResult(ApiResult<Emoticon> result) {
        Emoticon emoticon = result.getData();
        List<Emoticon> emoticons = result.getList();
        if(emoticon!=null&&emoticon.getGuid()!=null) return true;
        else if(emoticons!=null&&!emoticons.isEmpty()) return true;
        else return false;
    }

    private ApiResult<Emoticon> parseResponse(HttpResult response) throws JSONException {
        ApiResult<Emoticon> result = new ApiResult<>();
        result.setId(response.getCode());
        result.setMessage(response.getMessage());

        // Both keys are read only when present and not JSON null. When "data_list" is present it
        // must be an array, or getJSONArray throws and the caller receives onError.
        JSONObject json = new JSONObject(response.getData());
        JSONObject dataElem = null;
        JSONArray dataList = null;
        if (!json.isNull("data")) dataElem = json.getJSONObject("data");
        if (!json.isNull("data_list")) dataList = json.getJSONArray("data_list");
        result.setData(parseEmoticon(dataElem));
        result.setList(parseEmoticons(dataList));
        return result;
    }

    /**
     * Keeps the server's order; each element must be a JSON object, or getJSONObject throws.
     */
    private List<Emoticon> parseEmoticons(JSONArray array) throws JSONException {
        if(array==null) return null;
        List<Emoticon> emoticons = new ArrayList<>();

        for (int i=0; i<array.length(); i++) {
            JSONObject elem = array.getJSONObject(i);
            emoticons.add(parseEmoticon(elem));
        }
        return emoticons;
    }

    /**
     * emo_text, emo_code and thumbail are required, and a missing one throws JSONException, which
     * fails the whole batch. guid, main_image, tags, package_id and is_emoji call their setters
     * only when present and not JSON null.
     */
    private Emoticon parseEmoticon(JSONObject elem) throws JSONException {
        if (elem == null) {
            return null;
        }
        Emoticon emoticon = new Emoticon();
        if(!elem.isNull("guid"))
            emoticon.setGuid(elem.getString("guid"));
        emoticon.setEmoText(elem.getString("emo_text"));
        emoticon.setEmoCode(elem.getString("emo_code"));
        emoticon.setThumbnail(elem.getString("thumbail"));
        if (!elem.isNull("main_image")) emoticon.setMainImage(elem.getString("main_image"));
        if (!elem.isNull("tags"))
            if(elem.get("tags")!=null)
                emoticon.setTags(parseTags(elem.getJSONArray("tags")));

        if (!elem.isNull("package_id"))
            if(elem.get("package_id")!=null)
                emoticon.setPackage_id(elem.getString("package_id"));

        if (!elem.isNull("is_emoji"))
            emoticon.isEmoji(elem.getBoolean("is_emoji"));

        return emoticon;
    }

    /**
     * Every tag object needs both guid and label; a missing one throws JSONException and fails the
     * entire response, not just that emoticon.
     */
    private List<Tags> parseTags(JSONArray tags) throws JSONException {
        if (tags == null) return null;

        List<Tags> tagsList = new ArrayList<>();
        for (int i = 0; i < tags.length(); i++) {
            JSONObject elem = tags.getJSONObject(i);
            Tags tag = new Tags();
            tag.setGuid(elem.getString("guid"));
            tag.setLabel(elem.getString("label"));
            tagsList.add(tag);
        }
        return tagsList;
    }
}
