/*
 * Presents the widget settings. Each checkbox and spinner writes its choice to WidgetConfig as
 * soon as it changes, and a region choice also calls RegionUpdater right away. The constructor
 * keeps a snapshot of the stored values from when the dialog opened. The save button reads the
 * stored values again and compares them with that snapshot. It then dismisses, and only when
 * something differs does it release AlmanacDataHelper and broadcast the update-setting action.
 * Every dismissal, by save or otherwise, finishes the host activity.
 */
package oms.mmc.plug.widget.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.velviria.core.log.Logger;
import oms.mmc.plug.widget.config.WidgetConfig;
import oms.mmc.plug.widget.data.AlmanacDataHelper;
import oms.mmc.plug.widget.modul.R;
import oms.mmc.plug.widget.util.RegionUpdater;

/**
 * 设置对话框
 * 
 */
public class SettingDialog extends TranslucentDialog {
	/**
	 * Snapshot of the stored settings taken when the dialog opens; the save button compares
	 * against these, never against the widgets themselves.
	 */
	private int				fontIndex;
	private int				fontSizeIndex;
	private int				languageIndex;
	private int				regionIndex;
	private int				weekFirstIndex;
	private boolean			lunarEnabled;
	private boolean			holidayEnabled;

	private Activity	       activity;

	public SettingDialog(Activity activity) {
		super(activity);
		setContentView(R.layout.alc_wdt_main_dialog);
		this.activity = activity;

		// These reads must happen before any listener is attached, because the listeners write to
		// WidgetConfig and would change what the snapshot sees.
		fontIndex = WidgetConfig.getFont(activity);
		fontSizeIndex = WidgetConfig.getFontSize(activity);
		languageIndex = WidgetConfig.getLanguage(activity);
		regionIndex = WidgetConfig.getRegion(activity);
		weekFirstIndex = WidgetConfig.getWeekFirst(activity);
		lunarEnabled = WidgetConfig.isShowLunarJieqi(this.activity);
		holidayEnabled = WidgetConfig.isShowHoliday(activity);

		Logger.log("[AlcDialog] 地区代码" + regionIndex);

		// 隐藏不想要显示的ui
		if (languageIndex == 3) {
			View v = findViewById(R.id.alc_dialog_jiejiari);
			v.setVisibility(View.GONE);
		}

		final CheckBox showLuarJieqi = (CheckBox) findViewById(R.id.alc_dialog_show_luar_jieqi_cbx);
		final CheckBox showHoliday = (CheckBox) findViewById(R.id.alc_dialog_jiejiari_cbx);
		showHoliday.setChecked(holidayEnabled);
		showLuarJieqi.setChecked(lunarEnabled);

		// Writes straight through on every toggle, so the change persists even if the dialog is
		// closed without pressing save; only the update broadcast depends on save.
		showLuarJieqi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				WidgetConfig.setShowLunarJieqi(SettingDialog.this.activity, isChecked);

			}
		});

		showHoliday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				WidgetConfig.setShowHoliday(SettingDialog.this.activity, isChecked);
			}
		});

		Spinner fontSpinner = (Spinner) findViewById(R.id.alc_dialog_spinner_font);
		setupSpinner(R.array.alc_setting_font, fontSpinner, new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				WidgetConfig.setFont(SettingDialog.this.activity, arg2);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		}, fontIndex);

		Spinner fontsizeSpinner = (Spinner) findViewById(R.id.alc_dialog_spinner_font_size);
		setupSpinner(R.array.alc_setting_font_size, fontsizeSpinner, new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				WidgetConfig.setFontSize(SettingDialog.this.activity, arg2);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		}, fontSizeIndex);

		Spinner languageSpinner = (Spinner) findViewById(R.id.alc_dialog_spinner_language);
		setupSpinner(R.array.alc_setting_language, languageSpinner, new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				WidgetConfig.setLanguage(SettingDialog.this.activity, arg2);

			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		}, languageIndex);

		Spinner regionSpinner = (Spinner) findViewById(R.id.alc_dialog_spinner_region);
		setupSpinner(R.array.alc_setting_region, regionSpinner, new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				WidgetConfig.setRegion(SettingDialog.this.activity, arg2);
				// Runs on every region selection, not on save, so RegionUpdater sees the newly
				// stored region at once.
				RegionUpdater.update(SettingDialog.this.activity);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		}, regionIndex);

		// The stored week-first value is a day number, but the spinner needs a position. 2 maps to
		// position 1, 7 maps to position 2, and 1 or any other value maps to position 0.
		int wf = WidgetConfig.getWeekFirst(activity);
		int weekFirt = 0;
		if (wf == 2) {
			weekFirt = 1;
		} else if (wf == 7) {
			weekFirt = 2;
		}
		Spinner weekFirstSpinner = (Spinner) findViewById(R.id.alc_dialog_spinner_weekfirst);
		setupSpinner(R.array.alc_setting_week_first, weekFirstSpinner, new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Inverse of the mapping above: position 0→1, 1→2, 2→7. A position outside 0..2
				// keeps the default of 1.
				int fi = 1;
				switch (arg2) {
				case 0:
					fi = 1;
					break;
				case 1:
					fi = 2;
					break;
				case 2:
					fi = 7;
					break;
				}
				WidgetConfig.setWeekFirst(SettingDialog.this.activity, fi);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		}, weekFirt);

		View fullscreenCbx = findViewById(R.id.alc_dialog_save);
		fullscreenCbx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				int fi = WidgetConfig.getFont(SettingDialog.this.activity);
				int sz = WidgetConfig.getFontSize(SettingDialog.this.activity);
				int la = WidgetConfig.getLanguage(SettingDialog.this.activity);
				int re = WidgetConfig.getRegion(SettingDialog.this.activity);
				int wf = WidgetConfig.getWeekFirst(SettingDialog.this.activity);
				boolean lunar = WidgetConfig.isShowLunarJieqi(SettingDialog.this.activity);
				boolean holiday = WidgetConfig.isShowHoliday(SettingDialog.this.activity);
				
				// Any one differing value counts as a change. For example, toggling holiday on and
				// then off again before saving leaves the stored value equal to the snapshot, so
				// nothing is broadcast.
				boolean changed = (fontIndex != fi || fontSizeIndex != sz || languageIndex != la || regionIndex != re || weekFirstIndex != wf ||
						holidayEnabled != holiday || lunarEnabled != lunar);

				// Dismiss runs before the broadcast, and its listener finishes the activity. The
				// release and broadcast that follow use the application context and the same
				// activity reference.
				dismiss();

				if (changed) {
					// The cached almanac data is released before the broadcast so that receivers
					// reacting to the update do not read data built from the old settings.
					AlmanacDataHelper.release(SettingDialog.this.activity.getApplicationContext());
					Intent intent = new Intent("com.velviria.action.ACTION_UPDATE_SETTING");
					SettingDialog.this.activity.sendBroadcast(intent);
				}
			}
		});

		findViewById(R.id.alc_dialog_setting_wallper).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent newLive = new Intent(Intent.ACTION_SET_WALLPAPER);
				Intent chooser = Intent.createChooser(newLive, SettingDialog.this.activity.getString(R.string.alc_text_wallper));
				SettingDialog.this.activity.startActivity(chooser);
			}
		});

		// Called after the content view is set, so the window already exists when its size is
		// changed.
		resizeToScreen();
		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				SettingDialog.this.activity.finish();
			}
		});
	}

	/**
	 * Loads the items from an array resource into an adapter with custom item and drop-down
	 * layouts. selectedIndex is a position in that array. The selection is applied before the
	 * listener is attached.
	 */
	public void setupSpinner(int resId, Spinner spinner, AdapterView.OnItemSelectedListener listener, int selectedIndex) {
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this.activity, resId, R.layout.alc_wdt_spinner_item);
		adapter.setDropDownViewResource(R.layout.alc_wdt_spinner_item_drop);

		spinner.setAdapter(adapter);
		spinner.setSelection(selectedIndex, true);
		spinner.setOnItemSelectedListener(listener);
	}

}
