/*
 * Performs one HTTP exchange synchronously when run. It encodes the parameters into the query
 * string, opens the connection, lets the subclass configure it, writes any body, reads the reply
 * and reports through the callback. The callback is called at most once, and the connection is
 * disconnected in every case.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.http;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * HTTP操作执行任务
 */
public abstract class HttpTask extends HttpRequest implements Runnable {

    public HttpTask(HttpRequest request) {
        super(request);
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        try {
            if (params != null) {
                // Append parameters to URL
                List<String> pairs = new ArrayList<>();
                for (String key : params.keySet()) {
                    // Each value is URL-encoded as UTF-8 with "+" turned into "%20", so the
                    // keyword "a b" is sent as "a%20b"; keys are appended without encoding.
                    pairs.add(key + "=" + URLEncoder.encode(params.get(key),"UTF-8").replace("+", "%20"));
                }

                // The query string is appended to the url field itself, which the next line reads
                // back through this.url because the local variable shadows the field.
                url += "?" + TextUtils.join("&", pairs);
            }
            URL url = new URL(this.url);
            connection = (HttpURLConnection) url.openConnection();

            // Configure the connection
            configure(connection);

            // Content-Length is set before getOutputStream because request properties cannot be
            // changed once the stream has been opened.
            if (body != null) {
                // Write the body with output stream
                connection.setRequestProperty("Content-Length", String.valueOf(body.length));
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(body);
                outputStream.close();
            }

            // Read the response
            int responseCode = connection.getResponseCode();
            // Only status 200 counts as success; any other code, including other 2xx codes, goes
            // to onFailure with the number in the message.
            if (responseCode == HttpURLConnection.HTTP_OK) {
                StringBuilder data = new StringBuilder();

                BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                String line;
                // readLine drops line terminators, so a body with several lines arrives joined
                // into one, and the reader decodes with the platform default charset.
                while ((line = reader.readLine()) != null) {
                    data.append(line);
                }
                reader.close();

                if (callback != null) {
                    callback.onSuccess(data.toString());
                }
            } else {
                if (callback != null) {
                    callback.onFailure("Post failed with error code " + responseCode);
                }
            }
        } catch (IOException e) {
            // Covers failures while connecting, writing and reading, and reports the exception's
            // text.
            if (callback != null) {
                callback.onFailure(e.toString());
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Called after the connection is opened and before the body is written, so subclasses set the
     * method and headers here.
     */
    protected abstract void configure(HttpURLConnection connection) throws ProtocolException;
}
