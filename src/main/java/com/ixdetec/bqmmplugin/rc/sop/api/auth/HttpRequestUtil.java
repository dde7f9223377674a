/*
 * Sends one blocking request per call and reads the reply as UTF-8 text. executeWithParams does a
 * GET with the params in the URL; executeWithBody does a POST of a body with its byte length. Both
 * read through readResponse and disconnect in finally, whether a body was read or an exception was
 * thrown.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.auth;

import com.ixdetec.bqmmplugin.rc.sop.log.SopUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * Blocking HTTP calls of the API client. Each returns the response body of an HTTP 200 reply and
 * null for any other status.
 */
public class HttpRequestUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * GET with the params URL-encoded into the query string.
     */
    public static String executeWithParams(String url, Map<String, String> params) throws IOException {
        // GET is the connection's default method. An empty map still leaves a trailing '?' on the
        // URL.
        HttpURLConnection connection = (HttpURLConnection) new URL(url + "?" + SopUtils.buildQuery(params)).openConnection();
        try {
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            return readResponse(connection);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * POST of a JSON body to a URL that already carries its query string.
     */
    public static String executeWithBody(String url, String body) throws IOException {
        // Encoded once up front so Content-Length counts bytes, not chars: "é" is one char but two
        // bytes.
        byte[] bytes = body.getBytes(UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            connection.setRequestProperty("Content-Length", String.valueOf(bytes.length));
            OutputStream outputStream = connection.getOutputStream();
            try {
                outputStream.write(bytes);
            } finally {
                outputStream.close();
            }
            return readResponse(connection);
        } finally {
            connection.disconnect();
        }
    }

    private static String readResponse(HttpURLConnection connection) throws IOException {
        // Any status but 200, other 2xx codes included, returns null without reading the body; a
        // failed connection surfaces as IOException here.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        StringBuilder data = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), UTF_8));
        try {
            String line;
            // readLine drops line breaks, so a multi-line body comes back joined without them.
            while ((line = reader.readLine()) != null) {
                data.append(line);
            }
        } finally {
            reader.close();
        }
        return data.toString();
    }
}
