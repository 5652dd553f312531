/*
 * Immutable record of one undelivered request, holding its key, target URL, HTTP method and form
 * parameters. It is Serializable so OrderTaskQueue can store it and a later send can rebuild the
 * same request.
 */
package oms.mmc.pay;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 未能送达订单服务器的请求，由 OrderTaskQueue 保存并在联网时重发
 */
public class OrderTask implements Serializable {
    /**
     * A fixed version ID lets stored tasks still deserialize as long as the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private final String key;
    private final String url;
    private final String method;
    private final HashMap<String, String> params;

    public OrderTask(String key, String url, String method, HashMap<String, String> params) {
        this.key = key;
        this.url = url;
        this.method = method;
        this.params = params;
    }

    public String getKey() {
        return key;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public HashMap<String, String> getParams() {
        return params;
    }
}
