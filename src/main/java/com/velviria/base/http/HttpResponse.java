/*
 * Holds one response's status, headers and body text. isSuccess accepts only 200 to 299, which
 * decides whether HttpManager reports success or an error.
 */
package com.velviria.base.http;

import java.util.List;
import java.util.Map;

/**
 * 服务器响应：状态码、响应头和响应体
 */
public class HttpResponse {

    public final int code;
    public final Map<String, List<String>> headers;
    public final String body;

    public HttpResponse(int code, Map<String, List<String>> headers, String body) {
        this.code = code;
        this.headers = headers;
        this.body = body;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }
}
