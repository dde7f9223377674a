/*
 * Runs HTTP calls on a pool of three worker threads and hands each outcome back on the main
 * thread. A request becomes a Runnable that calls HttpRequestUtil. It packs the response string or
 * the error, together with the caller's callback, into a Message Bundle and sends it to
 * mainHandler. mainHandler then calls onResponse or onError on the main looper. The callback
 * travels inside the Bundle, which is why HttpCallback extends Serializable.
 */
package com.ixdetec.bqmmplugin.rc.sop.api.auth;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class HttpWorker {
    private static HttpWorker instance = null;
    // 线程池相关参数
    private final int cpuCount = Runtime.getRuntime().availableProcessors();

    // 核心线程池的数量，同时能够执行的线程数量  
    private final int corePoolSize = 3;

    // 最大线程池数量，表示当队列满了之后，能够线程池所能容纳的最大线程数  
    private final int maxPoolSize = 3;

    // 线程空闲后的存活时长  
    private final int keepAliveSeconds = 1;

    @SuppressLint("NewApi")
    private final BlockingDeque<Runnable> taskQueue = new LinkedBlockingDeque<>(128);

    private ThreadPoolExecutor executor;

    private HttpWorker() {
        // 利用构造函数进行线程池配置  
        executor = new ThreadPoolExecutor(corePoolSize, corePoolSize, keepAliveSeconds, TimeUnit.SECONDS, taskQueue);
    }

    /**
     * Creates the single shared instance on the first call. Every OpenApiClient queues its
     * requests on this one pool.
     */
    public static HttpWorker getInstance() {
        if (instance == null) {
            instance = new HttpWorker();
        }
        return instance;
    }

    public void requestWithParams(String url, Map<String, String> params, HttpCallback callback) {
        executor.execute(createTask(url, params, true, callback));
    }

    public void requestWithBody(String url, String body, HttpCallback callback) {
        executor.execute(createTask(url, body, false, callback));
    }

    private Runnable createTask(final String url, final Object payload, final boolean isParams, final HttpCallback callback) {
        return new Runnable() {
            @Override
            public void run() {
                // Message.obtain with the handler sets the message target, so sendToTarget at the
                // end delivers the message to the main-looper handler.
                Message msg = Message.obtain(mainHandler);
                Bundle data = new Bundle();
                try {
                    String responseString = isParams ? HttpRequestUtil.executeWithParams(url, (Map<String, String>) payload) : HttpRequestUtil.executeWithBody(url, (String) payload);
                    // A null response string becomes an error with a generic exception, so
                    // onResponse is never called with null.
                    if (responseString != null) {
                        msg.what = MSG_RESPONSE;
                        data.putString(KEY_RESPONSE_STRING, responseString);
                    } else {
                        msg.what = MSG_ERROR;
                        data.putSerializable(KEY_THROWABLE, new Exception("HttpRequest error"));
                    }
                } catch (Exception e) {
                    msg.what = MSG_ERROR;
                    data.putSerializable(KEY_THROWABLE, e);
                }
                // The callback is added on both the success path and the error path, because
                // handleMessage reads it before it branches on msg.what.
                data.putSerializable(KEY_CALLBACK, callback);
                msg.setData(data);
                msg.sendToTarget();
            }
        };
    }

    private final int MSG_RESPONSE = 100;
    private final int MSG_ERROR = 101;
    private final String KEY_RESPONSE_STRING = "response_string";
    private final String KEY_CALLBACK = "response_callback";
    private final String KEY_THROWABLE = "response_throwable";
    @SuppressLint("NewApi")
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            final Bundle data = msg.getData();
            if (data == null) return;
            final HttpCallback callback = (HttpCallback) data.getSerializable(KEY_CALLBACK);
            switch (msg.what) {
                case MSG_RESPONSE:
                    // If the response string is missing, it is delivered as "" rather than null.
                    callback.onResponse(data.getString(KEY_RESPONSE_STRING, ""));
                    break;
                case MSG_ERROR:
                    Throwable throwable = (Throwable) data.getSerializable(KEY_THROWABLE);
                    // An error message that carries no throwable is dropped, and in that case
                    // neither callback method is called.
                    if (throwable != null) {
                        callback.onError(throwable);
                    }
                    break;
            }
        }
    };

    public static interface HttpCallback extends Serializable {
        void onResponse(String response);
        void onError(Throwable t);
    }
}
