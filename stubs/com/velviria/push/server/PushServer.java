// Stand-in for the app maker's push server (push.example) and device-info endpoint
// (analytics.example): a small HTTP server on 127.0.0.1 that keeps registered devices, answers the
// tag query and serves queued MMC push messages. start() points those hosts at it through
// HttpManager's host override; stop() undoes that.
package com.velviria.push.server;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.velviria.base.http.server.LoopbackServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PushServer extends LoopbackServer {

    public static final String PUSH_HOST = "push.example";
    public static final String ANALYTICS_HOST = "analytics.example";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** 已登记的设备：token -> 设备字段(deviceId, model, brand, pushToken, version, os, resolution, network, language, platform) */
    public final Map<String, String[]> devices = Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
    /** 收到的设备信息上传(data 参数) */
    public final List<String> uploads = Collections.synchronizedList(new ArrayList<String>());
    /** 待下发的推送消息({"id","t","ac","c","icon"}) */
    public final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** 其他文件(如消息大图)：路径 /host/... -> 内容，由测试放入 */
    public final Map<String, byte[]> files = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());
    /** 为 true 时设备信息上传回答 500 */
    public volatile boolean failUploads;

    public static PushServer start() throws IOException {
        PushServer s = new PushServer();
        s.listen(PUSH_HOST, ANALYTICS_HOST);
        return s;
    }

    public void addMessage(long id, int type, int action, String content) {
        try {
            messages.add(new JSONObject().put("id", id).put("t", type).put("ac", action).put("c", content));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] file = files.get(path);
        if (file != null) {
            ex.sendResponseHeaders(200, file.length);
            OutputStream os = ex.getResponseBody();
            os.write(file);
            os.close();
            return;
        }
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
        params.putAll(parse(readBody(ex.getRequestBody())));
        int status = 200;
        String body;
        try {
            if (path.equals("/" + PUSH_HOST + "/api/v1/device/register.json")) {
                body = register(params).toString();
            } else if (path.equals("/" + PUSH_HOST + "/api/v1/tags.json")) {
                body = tags(params.get("token")).toString();
            } else if (path.equals("/" + PUSH_HOST + "/api/v1/messages.json")) {
                JSONArray list = new JSONArray();
                synchronized (messages) {
                    for (JSONObject m : messages) {
                        list.put(m);
                    }
                }
                body = new JSONObject().put("messages", list).toString();
            } else if (path.startsWith("/" + ANALYTICS_HOST + "/api/v1/") && path.endsWith("/device")
                    && "POST".equals(ex.getRequestMethod())) {
                if (failUploads || params.get("data") == null) {
                    status = 500;
                    body = "{\"status\":0}";
                } else {
                    uploads.add(params.get("data"));
                    body = "{\"status\":1}";
                }
            } else {
                status = 404;
                body = "{\"code\":404,\"message\":\"not found\"}";
            }
        } catch (JSONException e) {
            status = 500;
            body = "{\"code\":500}";
        }
        byte[] out = body.getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private JSONObject register(Map<String, String> params) throws JSONException {
        String data = params.get("data");
        String[] fields = null;
        if (data != null) {
            try {
                fields = new String(Base64.decode(data, Base64.DEFAULT), UTF8).split("#", -1);
            } catch (IllegalArgumentException e) {
                fields = null;
            }
        }
        // deviceId#model#brand#token#version#os#resolution#network#language#platform#
        if (fields == null || fields.length < 10 || fields[0].length() == 0) {
            return new JSONObject().put("code", 1).put("message", "invalid device data");
        }
        String mark = "m" + Integer.toHexString((fields[0] + "#" + params.get("channel")).hashCode());
        devices.put(mark, new String[] {fields[0], fields[1], fields[2], fields[3], fields[4], fields[5], fields[6],
                fields[7], fields[8], fields[9], params.get("channel")});
        return new JSONObject().put("marked", mark);
    }

    private JSONObject tags(String token) throws JSONException {
        String[] d = token == null ? null : devices.get(token);
        if (d == null) {
            return new JSONObject().put("code", 2).put("message", "unknown token");
        }
        JSONArray tags = new JSONArray();
        tags.put("v" + d[4]);
        if (d[8].length() > 0) {
            tags.put(d[8]);
        }
        if (d[10] != null && d[10].length() > 0) {
            tags.put(d[10]);
        }
        return new JSONObject().put("tags", tags);
    }

}
