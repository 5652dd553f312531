/*
 * Thin wrapper over the HttpManager that created it. request queues a call through
 * HttpManager.execute, with or without a tag, and cancel drops the pending calls carrying that
 * tag.
 */
package com.velviria.base.http;

/**
 * HttpManager.getHelper 返回的请求助手
 */
public class HttpHelper {

    private final HttpManager manager;

    HttpHelper(HttpManager manager) {
        this.manager = manager;
    }

    public <T> void request(HttpRequest request, HttpListener<T> listener, Object tag) {
        manager.execute(request, listener, tag);
    }

    public <T> void request(HttpRequest request, HttpListener<T> listener) {
        manager.execute(request, listener, null);
    }

    public void cancel(Object tag) {
        manager.cancel(tag);
    }
}
