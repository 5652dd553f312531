/*
 * Holds one label's name, address, time, jiaRen and label strings, with next linking to a further
 * label to form a chain. toUserLabel and toJson map the same seven keys and both recurse through
 * next, and clone copies the chain link by link.
 */
package oms.mmc.fu.core.module.bean;

import java.io.Serializable;

import oms.mmc.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 灵符标签<br>
 * 功能:封装了存储灵符的标签信息<br>
 */
public class UserLabel implements Serializable, Cloneable {

    private static final long serialVersionUID = 4411523831148373743L;
    public String addr;
    public String jiaRen;

    public String labelAddr;
    public String labelName;
    public String labelTime;
    public UserLabel next;//灵符下一个标签
    public String name;
    public String time;


    /**
     * 将json数据转变为UserLabel数据
     * @param obj json数据
     * @return 返回转换后的UserLabel
     */
    public static UserLabel toUserLabel(JSONObject obj) {
        // optString gives an empty string for a missing key, so parsed fields are not null. next
        // stays null when its key is absent or is not an object.
        UserLabel userlabel = new UserLabel();
        userlabel.name = obj.optString("name");
        userlabel.addr = obj.optString("addr");
        userlabel.time = obj.optString("time");
        userlabel.jiaRen = obj.optString("jiaRen");
        userlabel.labelName = obj.optString("labelName");
        userlabel.labelAddr = obj.optString("labelAddr");
        userlabel.labelTime = obj.optString("labelTime");
        JSONObject nextobj = obj.optJSONObject("next");
        if (nextobj != null) {
            userlabel.next = toUserLabel(nextobj);
        }
        return userlabel;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Each link is cloned recursively, so the copy's chain shares no UserLabel objects with
        // the original, while the strings are shared.
        UserLabel c = (UserLabel) super.clone();
        if (this.next != null) {
            c.next = (UserLabel) this.next.clone();
        }
        return c;
    }

    /**
     * 将UserLabel转化为json数据<br>
     * @return 返回UserLabel转化后的Json数据<br>
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", name);
            obj.put("addr", addr);
            obj.put("time", time);
            obj.put("jiaRen", jiaRen);
            obj.put("labelName", labelName);
            obj.put("labelAddr", labelAddr);
            obj.put("labelTime", labelTime);
            if (next != null) {
                obj.put("next", next.toJson());
            }
        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned.
            LogUtil.error("UserLabel to Json err!");
        }
        return obj;
    }

    @Override
    public String toString() {
        return "UserLabel [name=" + name
                + ", addr=" + addr
                + ", time=" + time
                + ", jiaRen=" + jiaRen
                + ", labelName=" + labelName
                + ", labelAddr=" + labelAddr
                + ", labelTime=" + labelTime
                + ", next=" + next + "]";
    }
}
