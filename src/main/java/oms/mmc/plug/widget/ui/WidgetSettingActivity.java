/*
 * Chooses a dialog by asking AppWidgetManager whether any almanac widget is placed.
 */
package oms.mmc.plug.widget.ui;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.os.Bundle;

import oms.mmc.plug.widget.AlmanacWidgetProvider;
import oms.mmc.plug.widget.ui.dialog.ProcessingDialog;
import oms.mmc.plug.widget.ui.dialog.SettingDialog;

/**
 * 透明的宿主界面：桌面上已有小部件时显示设置对话框，否则显示添加小部件的提示；对话框关闭时结束本界面
 */
public class WidgetSettingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int[] ids = AppWidgetManager.getInstance(this).getAppWidgetIds(new ComponentName(this, AlmanacWidgetProvider.class));
		// A null or empty id list counts as no widget, so the add-widget prompt shows instead of
		// the settings.
		if (ids != null && ids.length > 0) {
			new SettingDialog(this).show();
		} else {
			new ProcessingDialog(this).show();
		}
	}
}
