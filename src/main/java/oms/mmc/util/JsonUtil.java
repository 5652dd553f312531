/*
 * Parses a JSON object string, returning an empty JSONObject instead of throwing on malformed
 * input.
 */
package oms.mmc.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static JSONObject parseJsonOrEmpty(String value) {
		JSONObject json;
		try {
			json = new JSONObject(value);
		} catch (JSONException e) {
			json = new JSONObject();
		}
		return json;
	}
}
