// Stand-in for the online-reading servers of the app maker: the almanac server (almanac.example,
// the daily fortune api/v3/haul.json) and the forecast order server (forecast.example,
// api/v1/orders/register). A small HTTP server on 127.0.0.1: the daily scores are worked out from the
// day asked and the person's birth day (five elements of the two day stems, cn.6tail lunar), and
// each registered order gets a new id and is kept. start() points both hosts at it through
// HttpManager's host override; stop() undoes that.
package com.velviria.mmconline.server;

import com.nlf.calendar.Solar;
import com.nlf.calendar.util.LunarUtil;
import com.sun.net.httpserver.HttpExchange;
import com.velviria.base.http.server.LoopbackServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class OnlineServer extends LoopbackServer {

    public static final String ALMANAC_HOST = "almanac.example";
    public static final String FORECAST_HOST = "forecast.example";
    private static final String ELEMENTS = "木火土金水";
    private static final String[] ASPECTS = {"work", "love", "money", "body"};

    /** 登记的订单：order_id -> 请求参数 */
    public final Map<String, Map<String, String>> orders = Collections.synchronizedMap(new LinkedHashMap<String, Map<String, String>>());
    /** 每日运势返回的天数(从所问日期起) */
    public volatile int days = 3;

    private int nextId = 1;

    public static OnlineServer start() throws IOException {
        OnlineServer s = new OnlineServer();
        s.listen(ALMANAC_HOST, FORECAST_HOST);
        return s;
    }

    @Override
    protected void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> params = parse(ex.getRequestURI().getRawQuery());
        params.putAll(parse(readBody(ex.getRequestBody())));
        int status = 200;
        String body;
        try {
            if (path.equals("/" + ALMANAC_HOST + "/api/v3/haul.json")) {
                body = haul(params);
            } else if (path.equals("/" + FORECAST_HOST + "/api/v1/orders/register") && "POST".equals(ex.getRequestMethod())) {
                body = register(params);
            } else {
                status = 404;
                body = error(404, "not found");
            }
        } catch (IllegalArgumentException e) {
            status = 400;
            body = error(400, e.getMessage());
        } catch (JSONException e) {
            status = 500;
            body = error(500, e.getMessage());
        }
        byte[] out = body.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    // ---------------------------------------------------------------- almanac

    /** 从 date(秒) 那天起 days 天的运势：name, bir(秒), sex, islunar, lang */
    private String haul(Map<String, String> p) throws JSONException {
        String name = require(p, "name");
        long bir = number(p, "bir") * 1000;
        long date = number(p, "date") * 1000;
        String sex = p.containsKey("sex") ? p.get("sex") : "1";
        JSONArray array = new JSONArray();
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(date);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < days; i++) {
            array.put(dayFortune(name, sex, bir, day.getTime()));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return array.toString();
    }

    /** 日主(生日的日干)与当天日干的五行生克定基调，各项再按人和日子上下浮动 */
    static JSONObject dayFortune(String name, String sex, long birth, Date day) throws JSONException {
        int self = ELEMENTS.indexOf(LunarUtil.WU_XING_GAN.get(Solar.fromDate(new Date(birth)).getLunar().getDayGan()));
        int today = ELEMENTS.indexOf(LunarUtil.WU_XING_GAN.get(Solar.fromDate(day).getLunar().getDayGan()));
        int base;
        String relation;
        if (self == today) {
            base = 78;
            relation = "比和";
        } else if ((today + 1) % 5 == self) {
            base = 86;
            relation = "得生";
        } else if ((self + 1) % 5 == today) {
            base = 70;
            relation = "泄气";
        } else if ((self + 2) % 5 == today) {
            base = 74;
            relation = "得财";
        } else {
            base = 62;
            relation = "受克";
        }
        String dayText = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(day);
        JSONObject root = new JSONObject();
        int sum = 0;
        for (int i = 0; i < ASPECTS.length; i++) {
            int h = (name + "|" + sex + "|" + birth + "|" + dayText + "|" + ASPECTS[i]).hashCode();
            int score = Math.max(0, Math.min(100, base + (Math.abs(h % 25) - 12)));
            sum += score;
            root.put(ASPECTS[i], item(score));
        }
        int complex = Math.round(sum / (float) ASPECTS.length);
        root.put("complex", item(complex));
        root.put("analysis", "今日日干五行与命主" + relation + "，综合评分" + complex + "分。");
        root.put("date", day.getTime() / 1000);
        root.put("day", dayText);
        JSONArray numbers = new JSONArray();
        int h = Math.abs((name + dayText).hashCode());
        for (int i = 0; i < 3; i++) {
            numbers.put(String.valueOf(h % 10));
            h /= 10;
        }
        root.put("number", numbers);
        return root;
    }

    private static JSONObject item(int score) throws JSONException {
        String text = score >= 80 ? "运势上佳，把握时机" : score >= 65 ? "运势平稳，按部就班" : "运势低迷，凡事谨慎";
        return new JSONObject().put("index", String.valueOf(score)).put("haul", text);
    }

    // ---------------------------------------------------------------- orders

    /** 单人：username|name, gender, birthday(yyyyMMddHH)；合婚：man_name, man_bir, woman_name, woman_bir */
    private String register(Map<String, String> p) throws JSONException {
        if (p.containsKey("man_name") || p.containsKey("woman_name")) {
            require(p, "man_name");
            birthday(require(p, "man_bir"));
            require(p, "woman_name");
            birthday(require(p, "woman_bir"));
        } else {
            if (!p.containsKey("username")) {
                require(p, "name");
            } else {
                require(p, "username");
            }
            require(p, "gender");
            birthday(require(p, "birthday"));
        }
        String id;
        synchronized (this) {
            id = "ol" + System.currentTimeMillis() + "_" + (nextId++);
        }
        orders.put(id, p);
        return new JSONObject().put("order_id", id).toString();
    }

    private static void birthday(String text) {
        if (!text.matches("\\d{10}")) {
            throw new IllegalArgumentException("bad birthday " + text);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static String require(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.length() == 0) {
            throw new IllegalArgumentException("missing " + key);
        }
        return v;
    }

    private static long number(Map<String, String> p, String key) {
        try {
            return Long.parseLong(require(p, key));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("bad " + key);
        }
    }

    private static String error(int code, String message) {
        try {
            return new JSONObject().put("code", code).put("message", message).toString();
        } catch (JSONException e) {
            return "{\"code\":" + code + "}";
        }
    }

}
