/*
 * Holds a URL and form params in insertion order, which HttpHelper reads directly.
 */
package com.velviria.push.core.util.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 推送服务器请求：地址与表单参数
 */
public class PushHttpRequest {

    final String url;
    final Map<String, String> params = new LinkedHashMap<String, String>();

    public PushHttpRequest(String url) {
        this.url = url;
    }

    public void addParam(String key, String value) {
        // Null becomes an empty string; a repeated key replaces its value but keeps its first
        // position.
        params.put(key, value == null ? "" : value);
    }
}
