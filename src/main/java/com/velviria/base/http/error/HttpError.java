/*
 * Passed to HttpListener.onError. HttpManager fills code with the response status or a negative
 * constant, and the constructor sets msg and message to the same text.
 */
package com.velviria.base.http.error;

/**
 * 请求错误：code 为 HTTP 状态码，网络或解析错误时为负数
 */
public class HttpError {

    public static final int NETWORK_ERROR = -1;
    public static final int PARSE_ERROR = -2;

    public int code;
    public String msg;
    public String message;

    public HttpError(int code, String msg) {
        this.code = code;
        this.msg = msg;
        this.message = msg;
    }

    @Override
    public String toString() {
        return "HttpError{code=" + code + ", msg=" + msg + "}";
    }
}
