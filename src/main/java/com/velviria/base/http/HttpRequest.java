/*
 * Describes one request as an immutable value built through Builder. The builder collects the
 * address, method, content type, form parameters and retry policy. build() copies the parameters,
 * so later builder changes do not reach requests already built.
 */
package com.velviria.base.http;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 一次请求：地址、方法(0 GET, 1 POST)、表单参数、超时与重试
 */
public class HttpRequest {

    public static final int GET = 0;
    /**
     * HttpManager sends POST only for this value; anything else goes as GET.
     */
    public static final int POST = 1;

    private final String url;
    private final int method;
    private final String contentType;
    private final Map<String, String> params;
    private final int timeoutMs;
    private final int retries;
    private final float backoff;

    private HttpRequest(Builder builder) {
        this.url = builder.url;
        this.method = builder.method;
        this.contentType = builder.contentType;
        // A LinkedHashMap copy keeps insertion order, which becomes the order of the encoded
        // parameters. The wrapper rejects changes.
        this.params = Collections.unmodifiableMap(new LinkedHashMap<String, String>(builder.params));
        this.timeoutMs = builder.timeoutMs;
        this.retries = builder.retries;
        this.backoff = builder.backoff;
    }

    public String getUrl() {
        return url;
    }

    public int getMethod() {
        return method;
    }

    public String getContentType() {
        return contentType;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public int getTimeout() {
        return timeoutMs;
    }

    public int getRetries() {
        return retries;
    }

    public float getBackoff() {
        return backoff;
    }

    public static class Builder {
        private final String url;
        private int method = GET;
        /**
         * The defaults give a GET with two attempts, at 2500 and then 5000 ms.
         */
        private String contentType = "application/x-www-form-urlencoded; charset=UTF-8";
        private final Map<String, String> params = new LinkedHashMap<String, String>();
        private int timeoutMs = 2500;
        private int retries = 1;
        private float backoff = 1.0f;

        public Builder(String url) {
            this.url = url;
        }

        public Builder setMethod(int method) {
            this.method = method;
            return this;
        }

        /**
         * @param timeoutMs 首次超时
         * @param retries   失败后的重试次数
         * @param backoff   每次重试超时的增长倍数
         */
        public Builder setRetryPolicy(int timeoutMs, int retries, float backoff) {
            this.timeoutMs = timeoutMs;
            this.retries = retries;
            this.backoff = backoff;
            return this;
        }

        public Builder setContentType(String contentType) {
            this.contentType = contentType;
            return this;
        }

        public Builder addParam(String key, Object value) {
            // A null value is stored as empty text and other values via String.valueOf. A repeated
            // key replaces the value but keeps its first position.
            params.put(key, value == null ? "" : String.valueOf(value));
            return this;
        }

        public Builder addParams(Map<String, ?> values) {
            // A null map adds nothing.
            if (values != null) {
                for (Map.Entry<String, ?> e : values.entrySet()) {
                    addParam(e.getKey(), e.getValue());
                }
            }
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
