/*
 * A form for picking or entering a person (name, gender, birth date and hour), which then starts
 * the analysis request that matches the requested type. Launch arguments supply an
 * OnLineTransData, holding the type and a remembered person ID, and WebIntentParams. A loader
 * fills the list of saved persons, and a content observer on UserData.personUri restarts that
 * loader whenever stored persons change. Submitting either reuses a stored person with the same
 * fingerprint or saves a new one; dispatchByType then hands the person and web parameters to
 * OrderLauncher. Lifecycle order matters: arguments are read in onCreate, views are bound in
 * onViewCreated, and the loader and OrderLauncher start in onActivityCreated.
 */
package com.velviria.mmconline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.mmconline.data.OrderLauncher;
import com.velviria.mmconline.data.UserData;
import com.velviria.mmconline.data.model.BannerResources;
import com.velviria.mmconline.data.model.OnLineTransData;
import com.velviria.mmconline.data.model.PersonAdapter;
import com.velviria.mmconline.data.order.PersonListLoader;
import com.velviria.mmconline.data.selection.PersonSelection;
import com.velviria.mmconline.view.NestFullListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.listener.KeyDownListener;
import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.user.PersonMap;
import oms.mmc.util.CalendarUtils;
import oms.mmc.util.NavigationBarUtil;
import oms.mmc.web.WebIntentParams;
import oms.mmc.widget.LunarDateTimeView;
import oms.mmc.widget.LunarDatePickerPopup;

public class OnLineMeaFragment extends BaseFragment implements
		LoaderManager.LoaderCallbacks<List<PersonMap>>, View.OnClickListener,
		NestFullListView.OnItemClickListener, KeyDownListener,
		LunarDateTimeView.OnDateSetListener {

	private EditText nameEdit;
	private RadioGroup genderGroup;
	private RadioButton maleButton;
	private RadioButton femaleButton;
	private TextView birthText;
	private Button lookButton;
	private NestFullListView userList;
	private ImageView headerBanner;

	private InputMethodManager inputMethodManager;

	private LunarDatePickerPopup datePicker;

	private List<PersonMap> personList;
	private PersonAdapter userAdapter;
	
	private PersonMap selectedPerson;

	private Calendar calendar = Calendar.getInstance();

	private OnLineTransData transData;
	private int lunarType;

	/**
	 * Created in onActivityCreated and used by dispatchByType; its requests are cancelled in
	 * onDestroy.
	 */
	private OrderLauncher dataManager;

	public static OnLineMeaFragment newInstance(Intent data) {
		OnLineMeaFragment fragment = new OnLineMeaFragment();
		Bundle args = new Bundle();
		// With a null intent no arguments are set, so readArguments leaves transData and webParams
		// null.
		if (data != null) {
			args.putParcelable("ext_data", data);
			fragment.setArguments(args);
		}
		return fragment;
	}

	/**
	 * The whole intent is stored under "ext_data". Its own extras carry OnLineTransData under
	 * "ext_data" and WebIntentParams under "ext_data_2".
	 */
	private void readArguments(Bundle savedInstanceState) {
		Bundle arguments = getArguments();
		if (arguments != null) {
			Intent data = arguments.getParcelable("ext_data");
			if (data != null) {
				// After a restore the extras must be unparceled again, so a class loader that
				// knows each custom Parcelable type is set before each read.
				if (savedInstanceState != null) {
					data.setExtrasClassLoader(OnLineTransData.class
							.getClassLoader());
				}
				transData = data.getParcelableExtra("ext_data");
				if (savedInstanceState != null) {
					data.setExtrasClassLoader(WebIntentParams.class
							.getClassLoader());
				}
				webParams = data.getParcelableExtra("ext_data_2");
			}
		}
	}

	/**
	 * Records the choice in three places: this field, transData's person ID and PersonSelection's
	 * saved ID. Later list reloads can then find the same person again.
	 */
	private void selectPerson(PersonMap person) {
		selectedPerson = person;
		transData.setPersonId(selectedPerson.getID());
		PersonSelection.saveSelectedPersonId(getActivity(),
				selectedPerson.getID());
	}

	/**
	 * With shouldfind true (after a load), the person is looked up again by transData's ID in the
	 * fresh list, and only the form is filled. With false (after a list tap), the form is filled
	 * and the request is dispatched at once.
	 */
	private void showPerson(boolean shouldfind) {
		if (shouldfind && 0 < personList.size()
				&& !TextUtils.isEmpty(transData.getPersonId())) {
			selectedPerson = PersonSelection.findPersonById(transData.getPersonId(),
					personList);
		}

		if (selectedPerson != null) {
			nameEdit.setText(selectedPerson.getName());
			calendar.setTimeInMillis(selectedPerson.getDateTime());
			int tempYear = calendar.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, so a March date reads 2 and is passed on as 3.
			int tempMonth = calendar.get(Calendar.MONTH) + 1;
			int tempDay = calendar.get(Calendar.DAY_OF_MONTH);
			int tempHour = calendar.get(Calendar.HOUR_OF_DAY);
			String birDate = CalendarUtils.formatDateWithWeek(getActivity(),
					tempYear, tempMonth, tempDay, tempHour);
			birthText.setText(birDate);
			
			// Gender 0 is shown as female and any other value as male, matching how submit encodes
			// the radio choice.
			if (selectedPerson.getGender() == 0) {
				femaleButton.setChecked(true);
			} else {
				maleButton.setChecked(true);
			}
		}
		if (!shouldfind) {
			dispatchByType();
		}
	}

	private void initViews() {
		if (personList == null) {
			personList = new ArrayList<PersonMap>();
		}
		if (userAdapter == null) {
			userAdapter = new PersonAdapter(getActivity(),
					R.layout.com_velviria_online_user_item);
		}
		userList.setAdapter(userAdapter);
		userList.setOnItemClickListener(this);

		// Minutes, seconds and milliseconds are zeroed so the default birth time (the current date
		// and hour) matches the hour-level precision that onDateSet uses.
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		int tempYear = calendar.get(Calendar.YEAR);
		int tempMonth = calendar.get(Calendar.MONTH) + 1;
		int tempDay = calendar.get(Calendar.DAY_OF_MONTH);
		int tempHour = calendar.get(Calendar.HOUR_OF_DAY);
		String birDate = CalendarUtils.formatDateWithWeek(getActivity(),
				tempYear, tempMonth, tempDay, tempHour);
		birthText.setText(birDate);
		if (transData != null) {
			// The banner is chosen by indexing bannerResIds with the transaction type, so the type
			// must be a valid index into that array.
			int headresId = BannerResources.bannerResIds[transData.getType()];
			headerBanner.setImageResource(headresId);
		}
	}

	private void submit() {
		String name = nameEdit.getText().toString();
		if (PersonSelection.isInvalidName(name)) {
			Toast.makeText(getActivity(), R.string.com_velviria_online_name_limit_str, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		// Female maps to 0; every other checked state, including none, maps to 1.
		int gender = ((genderGroup.getCheckedRadioButtonId() == R.id.com_velviria_online_user_gender_female) ? 0
				: 1);
		PersonMap newPerson = PersonMap.newInstance(name, gender, calendar.getTimeInMillis(),
				0, "SDK");
		// Stores whether the user marked the birth hour as unknown, as set by the last onDateSet.
		newPerson.putBoolean("isWeiZhi", unknownTime);
		PersonMap existPerson = PersonSelection.findPersonByFingerPrint(
				personList, newPerson);
		if (existPerson == null) {// 没有同指纹, 则新建
			UserData.savePerson(getActivity(), newPerson);
			selectPerson(newPerson);
		} else {// 有同指纹, 则选中
			selectPerson(existPerson);
		}
		// 跳转随分析类别而不同
		dispatchByType();
	}


	@Override
	public Loader<List<PersonMap>> onCreateLoader(int id, Bundle args) {
		return new PersonListLoader(getActivity());
	}

	@Override
	public void onLoadFinished(Loader<List<PersonMap>> loader,
			List<PersonMap> data) {
		// The adapter gets this same list, so positions in onItemClick index straight into
		// personList.
		personList = data;
		showPerson(true);
		if (userAdapter != null) {
			userAdapter.setData(data);
			userList.updateViews();
		}
	}

	@Override
	public void onLoaderReset(Loader<List<PersonMap>> loader) {
	}

	@Override
	public void onItemClick(NestFullListView listView, View convertView,
			int position) {
		// Ignores taps while the list is still empty or not yet loaded.
		if (personList == null || personList.size() <= 0) {
			return;
		}
		selectPerson(personList.get(position));
		showPerson(false);
	}

	@Override
	public void onItemLongClick(NestFullListView listView, View convertView,
			int position) {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Passing true also watches descendant URIs, so any change under the person URI reloads
		// the list. The observer is unregistered in onDestroy.
		getActivity().getContentResolver().registerContentObserver(
				UserData.personUri, true, contentObserver);
		getLoaderManager().initLoader(0, null, this);
		if (dataManager == null) {
			dataManager = new OrderLauncher(getActivity());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == lookButton) {
			submit();
		} else if (v == birthText) {
			// 隐藏键盘
			if (inputMethodManager == null) {
				inputMethodManager = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
			}
			inputMethodManager.hideSoftInputFromWindow(
					birthText.getWindowToken(), 0);
			if (datePicker == null) {
				datePicker = new LunarDatePickerPopup(getActivity(),
						OnLineMeaFragment.this);
				datePicker.setShowLunar(false);
			}
			// The popup is anchored to the bottom of the decor view and lifted by the navigation
			// bar height so the bar does not cover it.
			datePicker.show(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, NavigationBarUtil.getNavigationBarHeight(getActivity()));
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readArguments(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent leaves the view unattached; the fragment manager adds the
		// returned view to the container itself.
		return inflater.inflate(R.layout.com_velviria_online_fragment_detail, null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (getActivity() != null) {
			getActivity().getContentResolver().unregisterContentObserver(
					contentObserver);
		}
		if (dataManager != null) {
			dataManager.cancelRequests();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		nameEdit = (EditText) view
				.findViewById(R.id.com_velviria_online_user_name_et);
		genderGroup = (RadioGroup) view
				.findViewById(R.id.com_velviria_online_user_gender_rg);
		maleButton = (RadioButton) view
				.findViewById(R.id.com_velviria_online_user_gender_male);
		femaleButton = (RadioButton) view
				.findViewById(R.id.com_velviria_online_user_gender_female);
		birthText = (TextView) view
				.findViewById(R.id.com_velviria_online_user_bir_tv);
		birthText.setOnClickListener(this);
		lookButton = (Button) view
				.findViewById(R.id.com_velviria_online_user_look_btn);
		lookButton.setOnClickListener(this);
		userList = (NestFullListView) view
				.findViewById(R.id.com_velviria_online_user_list_cus);
		headerBanner = (ImageView) view
				.findViewById(R.id.com_velviria_online_header_banner);
		initViews();
	}

	@Override
	public void onDateSet(LunarDateTimeView field, int newLunarType,
			int year, int month, int day, int hour, String dateDesc, boolean hourKnow) {
	
		// When hourKnow is false, unknownTime is set, and submit saves it with the person; the
		// hour value is still written into the calendar.
		lunarType = newLunarType;
		if (hourKnow) {
			unknownTime = false;
		} else {
			unknownTime = true;
		}
		// The month arrives one-based and is shifted back, so 3 becomes Calendar.MONTH 2.
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, month - 1);
		calendar.set(Calendar.DAY_OF_MONTH, day);
		calendar.set(Calendar.HOUR_OF_DAY, hour);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		birthText.setText(dateDesc);
	}

	/**
	 * Runs on a Handler bound to the looper of the thread that built the fragment. restartLoader
	 * is called there, and onLoadFinished then refreshes the form and the list.
	 */
	private ContentObserver contentObserver = new ContentObserver(
			new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			getLoaderManager().restartLoader(0, null, OnLineMeaFragment.this);
		}
	};

	private void dispatchByType() {
		// Person and parameters are set before the null check, so OrderLauncher is updated even
		// when no type is known.
		dataManager.setPerson(selectedPerson);
		dataManager.setParams(webParams);
		if (transData == null)
			return;
		// Each listed type calls one request method, and any other type value makes no request.
		// Type 8 is the only case that also passes webParams directly.
		switch (transData.getType()) {
		case 9:
			dataManager.requestLiunian();
			break;
		case 8:
			dataManager.requestShiNianDaYun(webParams);
			break;
		case 3:
			dataManager.requestLunhuishu();
			break;
		case 4:
			dataManager.requestXiangpi();
			break;
		case 1:
			dataManager.requestBaziJinpi();
			break;
		case 2:
			dataManager.requestZeye();
			break;
		case 5:
			dataManager.requestGanqingYunshi();
			break;
		case 7:
			dataManager.requestToushiHunyin();
			break;
		case 11:
			dataManager.requestJiuxing();
			break;
		case 12:
			dataManager.requestXindongBaobei();
			break;
		}
	}

	/** 注意: 第一次进来 persion为空的情况 */
	public boolean saveResult() {
		// Always returns true. The result, carrying only the person ID under "ext_data", is set
		// only when the fragment is attached and a person is selected.
		if (getActivity() != null && selectedPerson != null) {
			Intent intent = new Intent();
			intent.putExtra("ext_data", selectedPerson.getID());

			getActivity().setResult(Activity.RESULT_OK, intent);
		}
		return true;
	}

	private WebIntentParams webParams;
	boolean unknownTime = false;
}
