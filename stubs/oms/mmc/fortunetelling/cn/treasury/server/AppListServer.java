// Stand-in for the app maker's app-list server (api.example, wallpaper/newwap/data.php): a small HTTP
// server on 127.0.0.1 that keeps a list of apps, answers the paged list (softid=zhPluginList) as XML,
// the download address (softid=zhPluginDownload) and serves each app's file with Range support.
// start() points api.example at it through HttpManager's host override; stop() undoes that.
package oms.mmc.fortunetelling.cn.treasury.server;

import com.sun.net.httpserver.HttpExchange;
import com.velviria.base.http.server.LoopbackServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oms.mmc.codec.DataEncoder;

public class AppListServer extends LoopbackServer {

    public static final String HOST = "api.example";
    /** 应用列表的关键词（AppListFetcher 用 "1"） */
    private static final String KEYWORD = "1";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static class App {
        public final String id, name, packageName, versionName, introduction;
        public final long versionCode;
        /** 安装包内容 */
        public byte[] apk;

        public App(String id, String name, String packageName, long versionCode, String versionName, String introduction, byte[] apk) {
            this.id = id;
            this.name = name;
            this.packageName = packageName;
            this.versionCode = versionCode;
            this.versionName = versionName;
            this.introduction = introduction;
            this.apk = apk;
        }
    }

    /** 保存的应用 */
    public final List<App> apps = Collections.synchronizedList(new ArrayList<App>());
    /** 收到的 Range 请求头 */
    public final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    private static final int PAGE_SIZE = 10;

    /** 启动并放入 12 个示例应用（两页） */
    public static AppListServer start() throws IOException {
        AppListServer s = new AppListServer();
        String[] names = {"星辰测算", "周公解梦", "黄道吉日", "八字排盘", "生肖运程", "星座运势", "起名大全", "风水罗盘",
                "灵签求签", "老黄历", "姻缘测试", "每日运势"};
        for (int i = 0; i < names.length; i++) {
            byte[] apk = new byte[32 * 1024 + i];
            for (int j = 0; j < apk.length; j++) {
                apk[j] = (byte) (j * 31 + i);
            }
            s.apps.add(new App(String.valueOf(100 + i), names[i], "com.example.baoku.app" + i, 1 + i, "1." + i,
                    names[i] + "，好用的命理工具。", apk));
        }
        s.listen(HOST);
        return s;
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = parseRaw(ex.getRequestURI().getRawQuery());
        if (path.equals("/" + HOST + "/wallpaper/newwap/data.php")) {
            String softid = params.get("softid");
            String data = params.get("data");
            if ("zhPluginList".equals(softid)) {
                send(ex, 200, "text/xml; charset=utf-8", listPage(data).getBytes(UTF8));
                return;
            }
            if ("zhPluginDownload".equals(softid)) {
                App app = findById(data);
                if (app != null) {
                    send(ex, 200, "text/plain; charset=utf-8", ("http://" + HOST + "/files/" + app.packageName + ".apk\n").getBytes(UTF8));
                    return;
                }
            }
        } else if (path.startsWith("/" + HOST + "/files/") && path.endsWith(".apk")) {
            App app = findByPackage(path.substring(("/" + HOST + "/files/").length(), path.length() - 4));
            if (app != null && app.apk != null) {
                sendFile(ex, app.apk);
                return;
            }
        }
        send(ex, 404, "text/plain", "not found".getBytes(UTF8));
    }

    /** 一页应用；页码超出时回复空正文 */
    private String listPage(String data) throws IOException {
        int page = 0;
        for (int p = 1; p <= apps.size() / PAGE_SIZE + 1; p++) {
            if (same(data, DataEncoder.encodeBytes((KEYWORD + p).getBytes(UTF8)))) {
                page = p;
                break;
            }
        }
        List<App> all;
        synchronized (apps) {
            all = new ArrayList<App>(apps);
        }
        int from = (page - 1) * PAGE_SIZE;
        if (page == 0 || from >= all.size()) {
            return "";
        }
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<apps page=\"" + page + "\">\n");
        for (App a : all.subList(from, Math.min(all.size(), from + PAGE_SIZE))) {
            sb.append("<app>")
                    .append(tag("pluginId", a.id)).append(tag("pluginName", a.name))
                    .append(tag("packageName", a.packageName)).append(tag("versionCode", String.valueOf(a.versionCode)))
                    .append(tag("versionName", a.versionName)).append(tag("iconUrl", baseUrl() + "/icons/" + a.id + ".png"))
                    .append(tag("introduceLink", baseUrl() + "/intro/" + a.id))
                    .append(tag("packageUrl", "http://" + HOST + "/files/" + a.packageName + ".apk"))
                    .append(tag("introduction", a.introduction))
                    .append("</app>\n");
        }
        return sb.append("</apps>\n").toString();
    }

    private static String tag(String name, String value) {
        String v = value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return "<" + name + ">" + v + "</" + name + ">";
    }

    private App findById(String data) throws IOException {
        synchronized (apps) {
            for (App a : apps) {
                if (same(data, DataEncoder.encode(a.id))) {
                    return a;
                }
            }
        }
        return null;
    }

    private App findByPackage(String pkg) {
        synchronized (apps) {
            for (App a : apps) {
                if (a.packageName.equals(pkg)) {
                    return a;
                }
            }
        }
        return null;
    }

    /** 查询参数(未解码)与编码值相同 */
    private static boolean same(String raw, String encoded) throws IOException {
        return raw != null && encoded != null && (raw.equals(encoded) || raw.equals(URLEncoder.encode(encoded, "UTF-8")));
    }

    private void sendFile(HttpExchange ex, byte[] file) throws IOException {
        String range = ex.getRequestHeaders().getFirst("Range");
        int start = 0;
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            ranges.add(range);
            start = Integer.parseInt(range.substring(6, range.length() - 1));
        }
        if (start > file.length) {
            send(ex, 416, "text/plain", new byte[0]);
            return;
        }
        if (start > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (file.length - 1) + "/" + file.length);
        }
        byte[] part = new byte[file.length - start];
        System.arraycopy(file, start, part, 0, part.length);
        send(ex, start > 0 ? 206 : 200, "application/vnd.android.package-archive", part);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream os = ex.getResponseBody();
        os.write(body);
        os.close();
    }

    private static Map<String, String> parseRaw(String query) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (query == null || query.length() == 0) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
        }
        return map;
    }
}
