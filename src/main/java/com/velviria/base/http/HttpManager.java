/*
 * Runs HTTP requests through one shared instance. execute or download wraps a request in a Call,
 * records it under its tag and submits it to a daemon thread pool, where perform runs it with
 * retries and growing timeouts. The body is turned into a String, JSONObject or JSONArray
 * according to the listener's type argument. deliver then posts the outcome to the main looper,
 * untracks the call and invokes the listener unless the call was cancelled. resolveUrl rewrites
 * each address before connecting.
 */
package com.velviria.base.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velviria.base.http.error.HttpError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求管理：请求在后台线程执行(HttpURLConnection)，回调在主线程；可按 tag 取消。
 * <p>
 * 主机改向：setHostOverride(host, base) 或系统属性 velviria.http.base 让
 * scheme://host/path 改为 base/host/path（例如 http://127.0.0.1:8080/push.example/api/...），
 * host 为 "*" 时对所有主机生效。
 */
public class HttpManager {

    public static final String BASE_PROPERTY = "velviria.http.base";

    /**
     * Keyed by bare host name or "*". The map is concurrent, so overrides can change while worker
     * threads read them.
     */
    private static final Map<String, String> HOST_OVERRIDES = new ConcurrentHashMap<String, String>();
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile HttpManager instance;

    private final HttpHelper helper;
    /**
     * Every listener callback runs through this handler on the main looper.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Maps a tag to its unfinished calls. Untagged calls are never stored, and all access
     * synchronizes on this map.
     */
    private final Map<Object, List<Call>> calls = new HashMap<Object, List<Call>>();
    private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "velviria-http");
            // Daemon threads do not keep the process alive when only they remain.
            t.setDaemon(true);
            return t;
        }
    });

    private HttpManager() {
        this.helper = new HttpHelper(this);
    }

    public static HttpManager getInstance(Context context) {
        if (instance == null) {
            synchronized (HttpManager.class) {
                if (instance == null) {
                    instance = new HttpManager();
                }
            }
        }
        return instance;
    }

    public static HttpHelper getHelper(Context context) {
        return getInstance(context).helper;
    }

    // ---------------------------------------------------------------- host override

    /**
     * @param host 主机名(不含端口)，"*" 表示所有主机
     * @param base 改向的地址，如 http://127.0.0.1:8080；null 表示取消
     */
    public static void setHostOverride(String host, String base) {
        if (base == null) {
            HOST_OVERRIDES.remove(host);
        } else {
            // A later call for the same host replaces the earlier base.
            HOST_OVERRIDES.put(host, base);
        }
    }

    /**
     * 按改向设置换算请求地址；没有设置时原样返回(去掉首尾空白)
     */
    public static String resolveUrl(String url) {
        if (url == null) {
            return null;
        }
        url = url.trim();
        int schemeEnd = url.indexOf("://");
        if (schemeEnd < 0) {
            return url;
        }
        int hostStart = schemeEnd + 3;
        int pathStart = hostStart;
        // The authority ends at the first /, ? or # after the scheme, or at the end of the string.
        while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
            pathStart++;
        }
        String authority = url.substring(hostStart, pathStart);
        int colon = authority.indexOf(':');
        // The port is dropped, both for the lookup and in the rewritten address.
        String host = colon >= 0 ? authority.substring(0, colon) : authority;
        // Lookup order is the exact host, then "*", then the system property. An empty base leaves
        // the address unchanged.
        String base = HOST_OVERRIDES.get(host);
        if (base == null) {
            base = HOST_OVERRIDES.get("*");
        }
        if (base == null) {
            base = System.getProperty(BASE_PROPERTY);
        }
        if (base == null || base.length() == 0) {
            return url;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        String rest = url.substring(pathStart);
        if (!rest.startsWith("/")) {
            rest = "/" + rest;
        }
        return base + "/" + host + rest;
    }

    // ---------------------------------------------------------------- async

    public <T> void execute(HttpRequest request, HttpListener<T> listener, Object tag) {
        final Call call = new Call(request, listener, tag, null);
        enqueue(call);
    }

    public <T> void execute(HttpRequest request, HttpListener<T> listener) {
        execute(request, listener, null);
    }

    public <T> void sendRequest(HttpRequest request, HttpListener<T> listener) {
        execute(request, listener, null);
    }

    public <T> void sendRequest(HttpRequest request, HttpListener<T> listener, Object tag) {
        execute(request, listener, tag);
    }

    public <T> void addRequest(HttpRequest request, HttpListener<T> listener) {
        execute(request, listener, null);
    }

    public <T> void request(HttpRequest request, HttpListener<T> listener, Object tag) {
        execute(request, listener, tag);
    }

    /**
     * 下载到文件，成功时回调文件路径
     */
    public void download(HttpRequest request, File dest, HttpListener<String> listener) {
        // Download calls carry no tag, so cancel cannot reach them.
        enqueue(new Call(request, listener, null, dest));
    }

    // ---------------------------------------------------------------- sync

    /**
     * 同步请求(不可在主线程调用)，返回响应体；失败时返回 null
     */
    public String execute(HttpRequest request, Object tag) {
        // Runs on the calling thread with the same retries as queued calls. A non-2xx status and
        // an IOException both yield null.
        try {
            HttpResponse response = perform(request, null);
            return response.isSuccess() ? response.body : null;
        } catch (IOException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- cancel

    public void cancel(Object tag) {
        if (tag == null) {
            return;
        }
        List<Call> list;
        synchronized (calls) {
            // Removing the whole list at once stops tracking every call of this tag, so deliver
            // later finds nothing to remove.
            list = calls.remove(tag);
        }
        if (list != null) {
            for (Call call : list) {
                // The flag is set before interrupting, so a result already posted to the main
                // thread is still dropped. It also covers a call whose future has not been
                // assigned yet.
                call.cancelled = true;
                if (call.future != null) {
                    call.future.cancel(true);
                }
            }
        }
    }

    public void cancelAll(Object tag) {
        cancel(tag);
    }

    public void cancelRequests(Object tag) {
        cancel(tag);
    }

    // ---------------------------------------------------------------- internals

    private static class Call {
        final HttpRequest request;
        @SuppressWarnings("rawtypes")
        final HttpListener listener;
        final Object tag;
        final File dest;
        volatile boolean cancelled;
        Future<?> future;

        Call(HttpRequest request, HttpListener<?> listener, Object tag, File dest) {
            this.request = request;
            this.listener = listener;
            this.tag = tag;
            this.dest = dest;
        }
    }

    private void enqueue(final Call call) {
        // Registering before submit lets a cancel issued right after execute find the call.
        if (call.tag != null) {
            synchronized (calls) {
                List<Call> list = calls.get(call.tag);
                if (list == null) {
                    list = new ArrayList<Call>();
                    calls.put(call.tag, list);
                }
                list.add(call);
            }
        }
        call.future = executor.submit(new Runnable() {
            @Override
            public void run() {
                HttpResponse response = null;
                Object result = null;
                HttpError error = null;
                try {
                    response = perform(call.request, call.dest);
                    // A non-2xx status becomes an HttpError carrying that status and the body
                    // text.
                    if (!response.isSuccess()) {
                        error = new HttpError(response.code, response.body);
                    } else if (call.dest != null) {
                        result = call.dest.getAbsolutePath();
                    } else {
                        result = convert(response.body, resultType(call.listener));
                    }
                } catch (JSONException e) {
                    error = new HttpError(HttpError.PARSE_ERROR, e.getMessage());
                } catch (IOException e) {
                    // String.valueOf keeps the message non-null; a null message becomes the text
                    // "null".
                    error = new HttpError(HttpError.NETWORK_ERROR, String.valueOf(e.getMessage()));
                }
                // response stays null when every attempt threw, so onResponse is skipped.
                deliver(call, response, result, error);
            }
        });
    }

    private void deliver(final Call call, final HttpResponse response, final Object result, final HttpError error) {
        mainHandler.post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                // Untracking happens on the main thread before the cancel check, so cancelled
                // calls also leave the map.
                if (call.tag != null) {
                    synchronized (calls) {
                        List<Call> list = calls.get(call.tag);
                        if (list != null) {
                            list.remove(call);
                            if (list.isEmpty()) {
                                calls.remove(call.tag);
                            }
                        }
                    }
                }
                if (call.cancelled || call.listener == null) {
                    return;
                }
                if (response != null) {
                    call.listener.onResponse(response);
                }
                if (error == null) {
                    call.listener.onSuccess(result);
                } else {
                    call.listener.onError(error);
                }
                // onFinish follows both outcomes, but nothing is called for a cancelled call or a
                // null listener.
                call.listener.onFinish();
            }
        });
    }

    /**
     * 回调的泛型参数：HttpCallback&lt;JSONObject&gt; 等得到 JSONObject，其余按 String
     */
    static Type resultType(Object listener) {
        if (listener == null) {
            return String.class;
        }
        Class<?> c = listener.getClass();
        // Walks up from the listener's class, checking its generic superclass and interfaces for
        // HttpCallback<X> or HttpListener<X>. For example, an anonymous new
        // HttpCallback<JSONObject>() {} yields JSONObject. If X is itself a type variable, it is
        // returned as is and convert treats it as String.
        while (c != null && c != Object.class) {
            List<Type> types = new ArrayList<Type>();
            types.add(c.getGenericSuperclass());
            for (Type t : c.getGenericInterfaces()) {
                types.add(t);
            }
            for (Type t : types) {
                if (t instanceof ParameterizedType) {
                    ParameterizedType p = (ParameterizedType) t;
                    if (p.getRawType() == HttpCallback.class || p.getRawType() == HttpListener.class) {
                        return p.getActualTypeArguments()[0];
                    }
                }
            }
            c = c.getSuperclass();
        }
        return String.class;
    }

    static Object convert(String body, Type type) throws JSONException {
        // Any type other than the two JSON classes returns the body unchanged. A body that is not
        // valid JSON for the requested class throws JSONException, which enqueue reports as
        // PARSE_ERROR.
        if (type == JSONObject.class) {
            return new JSONObject(body);
        }
        if (type == JSONArray.class) {
            return new JSONArray(body);
        }
        return body;
    }

    static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> e = it.next();
                // Keys and values are UTF-8 form-encoded in map order, e.g. {q=a b, n=1} gives
                // q=a+b&n=1. UTF-8 is always supported, so the catch only wraps a checked
                // exception.
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
                if (it.hasNext()) {
                    sb.append('&');
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    /**
     * 同步执行一次请求(含重试)；dest 不为 null 时响应体写入该文件
     */
    public static HttpResponse perform(HttpRequest request, File dest) throws IOException {
        // A timeout of 0 or less falls back to 2500 ms.
        int timeout = request.getTimeout() > 0 ? request.getTimeout() : 2500;
        // Negative retries still allow one attempt, so last is set whenever the loop ends without
        // returning.
        int attempts = Math.max(0, request.getRetries()) + 1;
        IOException last = null;
        for (int i = 0; i < attempts; i++) {
            try {
                return performOnce(request, timeout, dest);
            } catch (IOException e) {
                last = e;
                // Only IOExceptions are retried, and each one grows the timeout by timeout *
                // backoff. With 2500 ms and backoff 1.0, the attempts use 2500, 5000 and 10000 ms.
                // An HTTP error status is returned, not retried.
                timeout += (int) (timeout * request.getBackoff());
            }
        }
        throw last;
    }

    private static HttpResponse performOnce(HttpRequest request, int timeout, File dest) throws IOException {
        String url = resolveUrl(request.getUrl());
        String query = encodeParams(request.getParams());
        // Any method other than POST is sent as GET, with the parameters in the query string.
        boolean post = request.getMethod() == HttpRequest.POST;
        if (!post && query.length() > 0) {
            // Appends with & when the address already has a query, otherwise with ?.
            url = url + (url.indexOf('?') >= 0 ? "&" : "?") + query;
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setRequestMethod(post ? "POST" : "GET");
            if (post) {
                // The same form-encoded string becomes the UTF-8 body. The fixed length set below
                // lets the connection stream it without buffering.
                byte[] body = query.getBytes("UTF-8");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.getContentType());
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            int code = conn.getResponseCode();
            // For 400 and above the body comes from the error stream, which may be null; in that
            // case the body text stays empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            String text = "";
            if (in != null) {
                if (dest != null && code >= 200 && code < 300) {
                    // Only a 2xx download is written, first to dest + ".tmp" and then renamed, so
                    // dest is not replaced by a partial file. A failed rename throws, which counts
                    // as a failed attempt.
                    File tmp = new File(dest.getPath() + ".tmp");
                    OutputStream out = new FileOutputStream(tmp);
                    try {
                        copy(in, out);
                    } finally {
                        out.close();
                        in.close();
                    }
                    if (!tmp.renameTo(dest)) {
                        throw new IOException("rename failed: " + dest);
                    }
                } else {
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    try {
                        copy(in, bos);
                    } finally {
                        in.close();
                    }
                    // Other responses, including error pages for downloads, are decoded as UTF-8
                    // text. A successful download returns an empty body.
                    text = bos.toString("UTF-8");
                }
            }
            return new HttpResponse(code, conn.getHeaderFields(), text);
        } finally {
            // disconnect runs even when reading fails.
            conn.disconnect();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read returns -1; neither stream is closed here.
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
    }
}
