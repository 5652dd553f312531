/*
 * Holds an ad's image URL, target link and title parsed from JSON.
 */
package oms.mmc.daping.data;

import org.json.JSONException;
import org.json.JSONObject;

public class AdItem {
	private String imgUrl;
	private String link;
	private String title;
	
	/**
	 * Uses optString, so missing keys become empty strings rather than errors. Only unparseable
	 * JSON yields null, which callers must check.
	 */
	public static AdItem fromJson(String json) {
		AdItem item;
		try {
			item = new AdItem();
			JSONObject jobj = new JSONObject(json);
			item.setLink(jobj.optString("link"));
			item.setImgUrl(jobj.optString("imgUrl"));
			item.setTitle(jobj.optString("title"));
		} catch (JSONException e) {
			item = null;
			e.printStackTrace();
		}
		return item;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
}
