// Stand-in for the Umeng push SDK's message entity (com.umeng.message.entity.UMessage).
// The stand-in's message JSON: {"msg_id","display_type":"notification"|"custom",
// "body":{"title","text","ticker","after_open","url","activity","custom","play_sound","play_lights","play_vibrate","builder_id"},
// "extra":{key: value}}.
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {

    public static final String DISPLAY_TYPE_NOTIFICATION = "notification";
    public static final String DISPLAY_TYPE_CUSTOM = "custom";
    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_URL = "go_url";
    public static final String NOTIFICATION_GO_ACTIVITY = "go_activity";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    public String msg_id;
    public String display_type;
    public String title;
    public String text;
    public String ticker;
    public String after_open;
    public String url;
    public String activity;
    public String custom;
    public boolean play_sound;
    public boolean play_lights;
    public boolean play_vibrate;
    public int builder_id;
    public Map<String, String> extra = new HashMap<String, String>();

    private final JSONObject raw;

    public UMessage(JSONObject json) throws JSONException {
        this.raw = json;
        msg_id = json.optString("msg_id");
        display_type = json.optString("display_type", DISPLAY_TYPE_NOTIFICATION);
        JSONObject body = json.optJSONObject("body");
        if (body == null) {
            body = new JSONObject();
        }
        title = body.optString("title");
        text = body.optString("text");
        ticker = body.optString("ticker", title);
        after_open = body.optString("after_open", NOTIFICATION_GO_APP);
        url = body.optString("url");
        activity = body.optString("activity");
        custom = body.optString("custom");
        play_sound = body.optBoolean("play_sound", true);
        play_lights = body.optBoolean("play_lights", true);
        play_vibrate = body.optBoolean("play_vibrate", true);
        builder_id = body.optInt("builder_id", 0);
        JSONObject ex = json.optJSONObject("extra");
        if (ex != null) {
            Iterator<String> keys = ex.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                extra.put(key, ex.optString(key));
            }
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}
