/*
 * Parses a push message from JSON into a PushProtocol. The fields id, t and ac are required; input
 * missing any of them, empty input or malformed JSON yields null. The fields c and icon are
 * optional and become empty strings when absent.
 */
package oms.mmc.push;

import oms.mmc.util.FileUtils;
import oms.mmc.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PushProtocol {

	public static PushProtocol parser(String json) {
		PushProtocol p = null;
		if (FileUtils.isEmpty(json)) {
			LogUtil.log("内容为空，忽略");
			return null;
		}
		
		try {
			JSONObject object = new JSONObject(json);
			// An explicit value of -1 is treated the same as a missing field, for id as well as
			// for t and ac below.
			long id = object.optLong("id",-1);
			if(id == -1){
				LogUtil.log("消息ID为空，忽略!");
				return p;
			}
			
			
			int type  = object.optInt("t",-1);
			if(type == -1){
				LogUtil.log("协议为空，忽略!");
				return p;
			}
			
			int action =  object.optInt("ac",-1);
			if(action == -1){
				LogUtil.log("动作为空！忽略");
				return p;
			}
			
			String content = object.optString("c");
			String icon = object.optString("icon");
			p = new PushProtocol();
			p.msgId = id;
			p.type = type;
			p.action = action;
			p.content = content;
			p.icon = icon;
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return p;
	}

	/**
	 * Package-private fields that only parser fills in; instances are built nowhere else here.
	 */
	long msgId;
	int type;
	int action;
	String content;
	String icon;
	
	public int getAction() {
		return action;
	}
	
	public String getContent() {
		return content;
	}
	public String getIcon() {
		return icon;
	}
	public long getMsgId() {
		return msgId;
	}
	
	public int getType() {
		return type;
	}
}
