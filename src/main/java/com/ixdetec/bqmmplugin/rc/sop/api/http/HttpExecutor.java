/*
 * Runs each GET or POST request as a task on one shared cached thread pool, so callers return at
 * once and the request, the response reading and the callback all happen on a pool thread. The two
 * task types differ only in how they configure the connection before HttpTask.run sends it.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.http;

import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP操作执行器
 */
public class HttpExecutor {

    /**
     * A cached pool creates threads on demand and reuses idle ones, so concurrent requests are not
     * queued behind each other.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();

    public static void executeGet(HttpRequest request) {
        Runnable task = new GetTask(request);
        executor.execute(task);
    }

    public static void executePost(HttpRequest request) {
        Runnable task = new PostTask(request);
        executor.execute(task);
    }

    /**
     * Receives the response body on success, or a message on a non-OK status or an I/O error.
     */
    public interface Callback {
        void onSuccess(String data);
        void onFailure(String data);
    }

    private static class GetTask extends HttpTask {

        public GetTask(HttpRequest request) {
            super(request);
        }

        @Override
        protected void configure(HttpURLConnection connection) {
            // No method is set, so HttpURLConnection's default GET is used and only the content
            // type header is added.
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        }
    }

    private static class PostTask extends HttpTask {

        public PostTask(HttpRequest request) {
            super(request);
        }

        @Override
        protected void configure(HttpURLConnection connection) throws ProtocolException {
            // POST with output enabled must be set before HttpTask writes the body, and caching is
            // turned off for the request.
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
        }
    }
}
