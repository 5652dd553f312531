/*
 * Adapter over HttpListener that leaves only onSuccess abstract and makes the other three
 * callbacks no-ops. HttpManager reads its type argument to choose parsing.
 */
package com.velviria.base.http;

import com.velviria.base.http.error.HttpError;

/**
 * 只需实现 onSuccess 的回调；T 为 String、JSONObject 或 JSONArray，按子类的泛型参数解析响应体
 */
public abstract class HttpCallback<T> implements HttpListener<T> {

    @Override
    public abstract void onSuccess(T result);

    @Override
    public void onError(HttpError error) {
    }

    @Override
    public void onFinish() {
    }

    @Override
    public void onResponse(HttpResponse response) {
    }
}
