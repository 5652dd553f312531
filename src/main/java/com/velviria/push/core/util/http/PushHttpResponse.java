/*
 * Holds a status code and body. isSuccess is true only for 2xx, so 204 passes while 304 and -1
 * fail.
 */
package com.velviria.push.core.util.http;

/**
 * 推送服务器响应；网络错误时 code 为 -1
 */
public class PushHttpResponse {

    public int code;
    public String body;

    public PushHttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public boolean isSuccess() {
        return code >= 200 && code < 300;
    }
}
