/*
 * Base for the static API calls. get and post prefix the path with the fixed host, sign the
 * parameters and hand an HttpRequest to HttpExecutor, so the work runs on a background thread.
 * Signing adds the common app and device parameters, then an upper-case MD5 hex digest of the URL
 * followed by the sorted key=value pairs.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.http;

import android.text.TextUtils;

import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.BQMM;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.sdk.LanguageConfig;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppUtils;
import com.ixdetec.bqmmplugin.rc.bqmmsdk.utils.AppPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Open API 基类
 */
public class OpenApi {

    private static final String HOST = "http://api.example:8081/open-api";

    public static void get(String path, Map<String, String> params, HttpExecutor.Callback callback) {
        try {
            // The signature covers the host plus path without any query string, while the signed
            // map becomes the query parameters.
            HttpRequest request = new HttpRequest(HOST + path, sign(HOST + path, params), null, callback);
            HttpExecutor.executeGet(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    public static void post(String path, Map<String, String> params, byte[] body, HttpExecutor.Callback callback) {
        try {
            HttpRequest request = new HttpRequest(HOST + path, sign(HOST + path, params), body, callback);
            HttpExecutor.executePost(request);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }

    // Adds the common parameters and an MD5 signature over the URL and the sorted parameters
    private static Map<String, String> sign(String url, Map<String, String> params) throws NoSuchAlgorithmException {
        // A null map is replaced, so requests without their own parameters, such as the promotion
        // post, still carry the common set; otherwise the caller's map is filled in place and
        // returned.
        if (params == null) {
            params = new HashMap<>();
        }

        // The millisecond timestamp makes the signature differ between requests, even when all
        // other parameters are identical.
        params.put("timestamp", String.valueOf(System.currentTimeMillis()));
        params.put("app_id", AppPreferences.getInstance().getAppId());
        params.put("ssl_res", "true");

        String appName = AppUtils.getAppName(BQMM.getInstance().getApplicationContext());
        if (appName != null)
            params.put("app_name", appName);

        params.put("package_name", BQMM.getInstance().getApplicationContext().getPackageName());
        params.put("device_no", LanguageConfig.getDeviceNo());

        // Removes any existing signature key before sorting, so an earlier signature is never part
        // of the signed string.
        params.remove("signature");

        List<String> keys = new ArrayList<>();
        keys.addAll(params.keySet());
        // Keys are sorted in natural String order, so for the keys "p", "app_id" and "size" the
        // string begins "app_id=...&p=...&size=..." whatever the insertion order.
        Collections.sort(keys);

        List<String> keyValues = new ArrayList<>();
        for (String key : keys) {
            // Values are joined raw, so the signature covers the unencoded values, while HttpTask
            // sends encoded ones.
            keyValues.add(key + "=" + params.get(key));
        }

        // The digest input is the URL directly followed by the pairs, with no separator between
        // them.
        params.put("signature", md5(url + TextUtils.join("&",keyValues)).toUpperCase());
        return params;
    }

    /**
     * Returns 32 lower-case hex digits, which the caller upper-cases.
     */
    private static String md5(String string) {
        byte[] hash;

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            // getBytes without an argument encodes with the platform default charset.
            digest.update(string.getBytes());
            hash = digest.digest();
        } catch (Throwable tr) {
            throw rethrow(tr);
        }

        // Each byte yields two hex digits, high nibble first, so the byte 0x3A gives "3" and then
        // "a".
        StringBuilder hex = new StringBuilder(hash.length << 1);
        for (byte element : hash) {
            hex.append(Character.forDigit((element & 0xF0) >> 4, 16));
            hex.append(Character.forDigit((element & 0x0F), 16));
        }
        return hex.toString();
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is unchecked and erased, so the original throwable, checked or not, propagates
        // unchanged; the RuntimeException return type only lets callers write "throw
        // rethrow(...)".
        throw (T) thrown;
    }
}
