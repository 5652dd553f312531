package com.velviria.base.http;

import com.velviria.base.http.error.HttpError;

/**
 * 请求回调：结果在主线程回调，先 onResponse，再 onSuccess 或 onError，最后 onFinish
 */
public interface HttpListener<T> {

    /**
     * With HttpManager, the runtime type of result follows T, or is String when T cannot be read.
     */
    void onSuccess(T result);

    void onError(HttpError error);

    void onFinish();

    void onResponse(HttpResponse response);
}
