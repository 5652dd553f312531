/*
 * Collects a name and a birthday chosen in a lunar date popup, then saves them as a new person
 * record with a fixed set of counters, timestamps and flags, and makes that person the default.
 * onCreate binds the two buttons to this activity and builds the popup. The popup writes the
 * picked date into a shared Calendar and shows its text on the birthday button. Pressing save
 * checks both inputs, stores the person through UserDataStore, sets the default person ID, logs an
 * analytics event, shows a toast and closes the activity.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.bazi.AppPrefs;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;
import oms.mmc.widget.LunarDateTimeView;
import oms.mmc.widget.LunarDatePickerPopup;

public class AddPersonActivity extends BaseMMCActivity implements View.OnClickListener {

	private EditText nameEditText;
	private Button birthdayButton;
	private Button saveButton;

	private LunarDatePickerPopup lunarPicker;
	/**
	 * Starts at the current time and is overwritten field by field on each date pick; savePerson
	 * reads it as the birth time.
	 */
	private Calendar birthCalendar = Calendar.getInstance();

	
	private void bindViews() {
		nameEditText = (EditText) findViewById(R.id.name_editText_add_person);
		birthdayButton = (Button) findViewById(R.id.birthday_button_add_person);
		saveButton = (Button) findViewById(R.id.save_button_add_person);

		birthdayButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);
	}
	
	
	private void initLunarPicker() {
		lunarPicker = new LunarDatePickerPopup(getActivity(), new LunarDateTimeView.LunarDateListener() {
			@Override
			public void onDateSet(LunarDateTimeView view, int type, int year, int monthOfYear,
					int dayOfMonth, int hourOfDay, String time) {
				/**获得公历农历生日*/
				birthCalendar.set(Calendar.YEAR, year);
				// monthOfYear arrives 1-based while Calendar months are 0-based, so a picked month
				// of 3 becomes 2, which is Calendar.MARCH. Minutes and milliseconds are cleared so
				// the stored time keeps only date and hour.
				birthCalendar.set(Calendar.MONTH, monthOfYear - 1);
				birthCalendar.set(Calendar.DATE, dayOfMonth);
				birthCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				birthCalendar.set(Calendar.MINUTE, 0);
				birthCalendar.set(Calendar.MILLISECOND, 0);

				// The button text doubles as the record of whether a date was picked, which
				// onClick checks before saving.
				birthdayButton.setText(time);
			}
		});
	}

	@Override
	protected void setupTitle(TextView str) {
		super.setupTitle(str);
		// Replaces whatever title the base class set with the app name.
		str.setText(getResources().getString(R.string.app_name));
	};
	
	protected void savePerson() {
		// The birth time passed here is birthCalendar in milliseconds.
		PersonMap person = PersonMap.newInstance(nameEditText.getText()
				.toString(), 0, birthCalendar.getTimeInMillis(), 0,
				"QiFuMingDeng");
	
		Calendar calendar = Calendar.getInstance();
		// One timestamp is reused for the update time and the three lamp last-time fields below,
		// so they all match.
		long timeInMillis = calendar.getTimeInMillis();
		person.putLong("PersonQifuUpdataTime", timeInMillis);
		
		// Every day counter and last-time int starts at 0, and the three purchase flags start
		// false, so a new person begins with no recorded activity.
		person.putInt("PersonXingjunDays", 0);
		person.putInt("PersonShengnianDays", 0);
		person.putInt("PersonZhinianDays", 0);
		
		person.putInt("PersonDengYouFengXingJunLastTime", 0);
		person.putInt("PersonDengYouShengNianLastTime", 0);
		person.putInt("PersonDengYouZhiNianLastTime", 0);
		
		person.putInt("PersonGongFengXingJunDay", 0);
		person.putInt("PersonGongFengShengNianDay", 0);
		person.putInt("PersonGongFengZhiNianDay", 0);
		
		person.putInt("PersonXingjunLastDays", 0);
		person.putInt("PersonShengnianLastDays", 0);
		person.putInt("PersonZhinianLastDays", 0);
		
		person.putInt("Peesonxingjun_xiang_day", 0);
		person.putInt("Personshengnian_xiang_day", 0);
		person.putInt("Personzhinian_xiang_day", 0);
		
		person.putInt("Peesonxingjun_cha_day", 0);
		person.putInt("Personshengnian_cha_day", 0);
		person.putInt("Personzhinian_cha_day", 0);
		person.putInt("Person_gongde", 0);
		
		
		
		person.putInt("Personhuantaisui_cha_day", 0);
		person.putInt("Personhuantaisui_shaojinyi_day", 0);
		person.putInt("Personhuantaisui_xiang_day", 0);
		
		person.putInt("Person_xingjun_gongpin_day", 0);
		person.putInt("Person_shengnian_gongpin_day", 0);
		person.putInt("Person_zhinian_gongpin_day", 0);
		/** 流年点灯 */
		person.putInt("PersonXingJunDengDay", 0);
		person.putInt("PersonShengNianDengDay", 0);
		person.putInt("PersonZhiNianDengDay", 0);
		person.putLong("PersonXingJunDengLastTime", timeInMillis);
		person.putLong("PersonShengNianDengDayLastTime", timeInMillis);
		person.putLong("PersonZhiNianDengDayLastTime", timeInMillis);
		person.putBoolean("Person_first_diandeng", true);
		person.putBoolean("PersonXingJunDengGouMai", false);
		person.putBoolean("PersonShengNianDengGouMai", false);
		person.putBoolean("PersonZhiNianDengGouMai", false);
		// The person is stored before its ID is set as the default, and the analytics event and
		// toast follow the save.
		UserDataStore.addPerson(AddPersonActivity.this, person);

		MobclickAgent.onEvent(getActivity(),
				"shuru_bazibaocun", "");
		AppPrefs.setDefaultPersonId(getActivity(), person.getID());
		Toast.makeText(getActivity(), R.string.taisui_add_person_success,
				Toast.LENGTH_LONG).show();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.birthday_button_add_person) {
				InputMethodManager imm0 = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before showing the popup so the popup is not covered;
				// the popup is anchored at the bottom centre of the window's decor view with no
				// offset.
				imm0.hideSoftInputFromWindow(birthdayButton.getWindowToken(), 0);
				lunarPicker.show(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
						0, 0);

		} else if (id == R.id.save_button_add_person) {
			String birthday = getString(R.string.taisui_birthday_tips);
			// Saving is refused with a short toast (duration 0, the value of LENGTH_SHORT) when
			// the name is empty or the button still shows the birthday tips text, meaning no date
			// was picked.
			if (nameEditText.getText().toString().equals("") ||

			birthdayButton.getText().toString().equals(birthday)){
				Toast.makeText(getActivity(), R.string.taisui_tishi_input_message, 0)
				.show();
				return;
			}
			savePerson();
			// finish runs only after a successful save, so rejected input keeps the form open.
			finish();

		} else {
			// Any other clicked view only hides the soft keyboard.
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(birthdayButton.getWindowToken(), 0);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taisui_add_person_avtivity_layout);
		// bindViews must run after setContentView, since it looks the views up by ID.
		bindViews();

		initLunarPicker();
	}

}
