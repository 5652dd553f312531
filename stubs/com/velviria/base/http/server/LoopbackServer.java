package com.velviria.base.http.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.velviria.base.http.HttpManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Part of the stand-in servers of stubs/ (the app maker's servers cannot be had here): a small HTTP
 * server on 127.0.0.1 that HttpManager's host override points the app's hosts at. Each stand-in
 * server extends it and answers its own requests.
 */
public abstract class LoopbackServer {

    private HttpServer server;
    private String[] hosts;

    /** 在 127.0.0.1 的空闲端口上启动，并把这些主机指向这里 */
    protected void listen(String... hosts) throws IOException {
        this.hosts = hosts;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                LoopbackServer.this.handle(exchange);
            }
        });
        server.start();
        for (String host : hosts) {
            HttpManager.setHostOverride(host, baseUrl());
        }
    }

    protected abstract void handle(HttpExchange exchange) throws IOException;

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        for (String host : hosts) {
            HttpManager.setHostOverride(host, null);
        }
        server.stop(0);
    }

    protected static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            bos.write(buf, 0, n);
        }
        return bos.toString("UTF-8");
    }

    /** 解析 a=1&b=2 形式的查询串或表单，键和值都做 URL 解码 */
    protected static Map<String, String> parse(String query) throws IOException {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (query == null || query.length() == 0) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return map;
    }
}
