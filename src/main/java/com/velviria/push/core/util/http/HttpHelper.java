/*
 * Sends a PushHttpRequest as GET or POST through HttpManager on a new daemon thread for each call.
 * It hands a PushHttpResponse to the callback on the main looper. Callers therefore never block,
 * and the callback may touch views.
 */
package com.velviria.push.core.util.http;

import android.os.Handler;
import android.os.Looper;

import com.velviria.base.http.HttpManager;
import com.velviria.base.http.HttpRequest;
import com.velviria.base.http.HttpResponse;

import java.io.IOException;
import java.util.Map;

/**
 * 推送服务器的请求：后台线程执行(经 HttpManager，遵循其主机改向)，结果在主线程回调
 */
public class HttpHelper {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static abstract class ResponseCallback {
        protected abstract void onResponse(PushHttpResponse response);
    }

    public static void sendPost(PushHttpRequest request, ResponseCallback callback) {
        send(request, HttpRequest.POST, callback);
    }

    public static void sendGet(PushHttpRequest request, ResponseCallback callback) {
        send(request, HttpRequest.GET, callback);
    }

    private static void send(PushHttpRequest request, int method, final ResponseCallback callback) {
        // The request is built on the calling thread, so params added to the PushHttpRequest after
        // send returns are not sent.
        HttpRequest.Builder builder = new HttpRequest.Builder(request.url).setMethod(method).setRetryPolicy(10000, 1, 1.0f);
        for (Map.Entry<String, String> e : request.params.entrySet()) {
            builder.addParam(e.getKey(), e.getValue());
        }
        final HttpRequest req = builder.build();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                PushHttpResponse result;
                try {
                    HttpResponse response = HttpManager.perform(req, null);
                    result = new PushHttpResponse(response.code, response.body);
                } catch (IOException e) {
                    // An IOException becomes code -1 with a null body. Other exceptions are not
                    // caught, so the thread ends and the callback never runs.
                    result = new PushHttpResponse(-1, null);
                }
                final PushHttpResponse done = result;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null callback is allowed, and the result is then discarded.
                        if (callback != null) {
                            callback.onResponse(done);
                        }
                    }
                });
            }
        }, "push-http");
        // A daemon thread does not keep the process from exiting.
        t.setDaemon(true);
        t.start();
    }
}
