/*
 * One TaisuiMainTabhost tab: its title, background resource id and the Intent for its page. All
 * three fields are final and set once in the constructor.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.content.Intent;

/**
 * TaisuiMainTabhost 的一个标签：标题、背景和页面 Intent。
 */
public class TaisuiItem {

	private final String title;
	private final int backgroundRes;
	private final Intent intent;

	public TaisuiItem(String title, int backgroundRes, Intent intent) {
		this.title = title;
		this.backgroundRes = backgroundRes;
		this.intent = intent;
	}

	public String getTitle() {
		return title;
	}

	public int getBackgroundRes() {
		return backgroundRes;
	}

	public Intent getIntent() {
		return intent;
	}
}
