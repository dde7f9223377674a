/*
 * Holds the target URL, the query parameters, an optional body and the callback for one request.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.http;

import java.util.Map;

public class HttpRequest {
    protected String url;
    protected HttpExecutor.Callback callback;
    protected Map<String, String> params;
    protected byte[] body;

    /**
     * Copies field references, so the new request shares the same parameter map and body array
     * with the original.
     */
    public HttpRequest(HttpRequest request) {
        this.url = request.url;
        this.params = request.params;
        this.body = request.body;
        this.callback = request.callback;
    }

    public HttpRequest(String url, Map<String, String> params, byte[] body, HttpExecutor.Callback callback) {
        this.url = url;
        this.params = params;
        this.body = body;
        this.callback = callback;
    }
}
