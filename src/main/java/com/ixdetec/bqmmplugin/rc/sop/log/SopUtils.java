package com.ixdetec.bqmmplugin.rc.sop.log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * String helpers of the API client: the empty check and the query builders.
 */
public class SopUtils {

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * "k=v&k=v" with URL-encoded values, for a request URL. Null values are left out.
     */
    public static String buildQuery(Map<String, String> params) {
        return buildQuery(params, false);
    }

    /**
     * With forSigning, the keys are sorted and the values kept raw, giving the string that is
     * signed; otherwise the values are URL-encoded. Null values are left out in both forms.
     */
    public static String buildQuery(Map<String, String> params, boolean forSigning) {
        List<String> keys = new ArrayList<>(params.keySet());
        if (forSigning) {
            Collections.sort(keys);
        }
        StringBuilder query = new StringBuilder();
        for (String key : keys) {
            String value = params.get(key);
            if (value == null) {
                continue;
            }
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(key).append('=').append(forSigning ? value : encode(value));
        }
        return query.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
