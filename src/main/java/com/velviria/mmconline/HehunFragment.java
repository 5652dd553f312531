/*
 * Lets the user pick a couple (two names and two birth hours) either by typing and choosing dates
 * or by tapping a stored pairing, then starts an order request for that pairing. Loader 0 returns
 * stored persons and records as a two-element array. A content observer on the records URI
 * restarts that loader whenever stored records change. The chosen record id is saved through
 * PersonSelection, so each reload re-selects the same record and refills the form. Submit reuses
 * stored persons and records that match by fingerprint, saves a new record only when none matches,
 * and then passes the selected record and the web intent parameters to OrderLauncher.
 */
package com.velviria.mmconline;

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
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.mmconline.data.UserData;
import com.velviria.mmconline.data.OrderLauncher;
import com.velviria.mmconline.data.model.RecordAdapter;
import com.velviria.mmconline.data.order.PersonPairLoader;
import com.velviria.mmconline.data.selection.PersonSelection;
import com.velviria.mmconline.view.NestFullListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.user.PersonMap;
import oms.mmc.user.RecordMap;
import oms.mmc.util.CalendarUtils;
import oms.mmc.util.NavigationBarUtil;
import oms.mmc.web.WebIntentParams;
import oms.mmc.widget.LunarDatePickerPopup;
import oms.mmc.widget.LunarDateTimeView;

/**
 * Serves as its own loader callback, as the click listener for both birth fields and the submit
 * button, and as the item listener for the record list.
 */
public class HehunFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Object[]>, View.OnClickListener, NestFullListView.OnItemClickListener {

    private EditText maleNameEt;
    private EditText femaleNameEt;
    private TextView maleBirthTv;
    private TextView femaleBirthTv;
    private Button submitBtn;
    private NestFullListView recordList;
    /**
     * Each popup is built on first tap and then reused, and each writes into its matching calendar
     * below.
     */
    private LunarDatePickerPopup maleDatePicker;
    /**
     * Male birth time: it starts at now, setupViews truncates it to the hour, and submit reads its
     * millis.
     */
    private Calendar maleCalendar = Calendar.getInstance();
    private LunarDatePickerPopup femaleDatePicker;
    private Calendar femaleCalendar = Calendar.getInstance();

    /**
     * Latest records from the loader; it starts empty so showRecord and onItemClick can check size
     * before the first load.
     */
    private List<RecordMap> records;
    /**
     * The record whose persons fill the form and which syncData requests; it is set by a tap or by
     * submit, or restored from the saved id after each load.
     */
    private RecordMap selectedRecord;
    private RecordAdapter recordAdapter;
    /**
     * Stored persons from the loader, searched by fingerprint in submit; null until the first load
     * finishes.
     */
    private List<PersonMap> persons;

    /**
     * Created in onActivityCreated; syncData depends on it and onDestroy cancels its requests.
     */
    private OrderLauncher hehunManager;
    /**
     * Unpacked from the nested Intent in readArguments; stays null when the fragment was created
     * without an intent.
     */
    private WebIntentParams intentParams;

    private InputMethodManager inputManager;

    /**
     * Argument key for the whole Intent; the parameters sit inside that Intent under a different
     * extra key.
     */
    private static final String EXT_WEB_DATA = "ext_data";

    public HehunFragment() {
    }

    /**
     * Arguments are attached only for a non-null intent, so otherwise getArguments returns null
     * and readArguments leaves intentParams null.
     */
    public static HehunFragment newInstance(Intent intent) {
        HehunFragment fragment = new HehunFragment();
        Bundle bundle = new Bundle();
        if (intent != null) {
            bundle.putParcelable(EXT_WEB_DATA, intent);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.com_velviria_online_fragment_hehun, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        maleNameEt = (EditText) view.findViewById(R.id.com_velviria_online_male_name_et);
        femaleNameEt = (EditText) view.findViewById(R.id.com_velviria_online_female_name_et);
        maleBirthTv = (TextView) view.findViewById(R.id.com_velviria_online_male_bir_tv);
        maleBirthTv.setOnClickListener(this);
        femaleBirthTv = (TextView) view.findViewById(R.id.com_velviria_online_female_bir_tv);
        femaleBirthTv.setOnClickListener(this);
        submitBtn = (Button) view.findViewById(R.id.com_velviria_online_hehun_btn);
        submitBtn.setOnClickListener(this);

        recordList = (NestFullListView) view.findViewById(R.id.com_velviria_online_record_list_cus);
        // Must run after the lookups above, because it wires the adapter and writes to both birth
        // fields.
        setupViews();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, so
     * onChange runs there; onLoadFinished then re-applies the saved selection.
     */
    private ContentObserver recordObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            // 当记录中心数据更新的的时候，需要刷新记录表
            getLoaderManager().restartLoader(0, null, HehunFragment.this);
        }

    };

    /**
     * The null checks keep the list and adapter across view recreation, since fragment fields
     * outlive the view.
     */
    private void setupViews() {
        if (records == null) {
            records = new ArrayList<RecordMap>();
        }
        if (recordAdapter == null) {
            recordAdapter = new RecordAdapter(getActivity(), R.layout.com_velviria_online_hehun_item);
        }
        recordList.setAdapter(recordAdapter);
        recordList.setOnItemClickListener(this);

        // Drops minutes and finer fields so the shown and stored time is a whole hour, e.g.
        // 14:37:52.120 becomes 14:00:00.000.
        maleCalendar.set(Calendar.MINUTE, 0);
        maleCalendar.set(Calendar.SECOND, 0);
        maleCalendar.set(Calendar.MILLISECOND, 0);

        int y = maleCalendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so January reads as 0 and the formatter receives 1.
        int m = maleCalendar.get(Calendar.MONTH) + 1;
        int d = maleCalendar.get(Calendar.DATE);
        int h = maleCalendar.get(Calendar.HOUR_OF_DAY);
        String datestr = CalendarUtils.formatDateWithWeek(getActivity(), y, m, d, h);
        maleBirthTv.setText(datestr);


        femaleCalendar.set(Calendar.MINUTE, 0);
        femaleCalendar.set(Calendar.SECOND, 0);
        femaleCalendar.set(Calendar.MILLISECOND, 0);
        int women_y = femaleCalendar.get(Calendar.YEAR);
        int women_m = femaleCalendar.get(Calendar.MONTH) + 1;
        int women_d = femaleCalendar.get(Calendar.DATE);
        int women_h = femaleCalendar.get(Calendar.HOUR_OF_DAY);
        String husdatestr = CalendarUtils.formatDateWithWeek(getActivity(), women_y, women_m, women_d, women_h);
        femaleBirthTv.setText(husdatestr);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so intentParams is ready before any submit or record tap.
        readArguments(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With descendant notifications on, changes under any child URI of the records URI also
        // trigger a reload; onDestroy unregisters it.
        getActivity().getContentResolver().registerContentObserver(UserData.recordUri, true, recordObserver);
        // initLoader reuses an existing loader 0 after a configuration change instead of starting
        // a new one.
        getLoaderManager().initLoader(0, null, this);

        if (hehunManager == null) {
            hehunManager = new OrderLauncher(getActivity());
        }
    }

    private void readArguments(Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        if (bundle != null) {
            Intent  intent = bundle.getParcelable(EXT_WEB_DATA);
            if (intent != null) {
                // On restore the extras come back from a parcel, so the class loader has to be set
                // before the WebIntentParams extra is read.
                if (savedInstanceState != null) {
                    intent.setExtrasClassLoader(WebIntentParams.class.getClassLoader());
                }
                intentParams = intent.getParcelableExtra("ext_data_2");
            }
        }
    }
    @Override
    public void onItemClick(NestFullListView parent, View view, int position) {
        // Ignores taps before any record is loaded; showRecord(false) then fills the form and
        // sends the request at once.
        if (records != null && records.size() > 0) {
            selectRecord(records.get(position));
            showRecord(false);
        }
    }

    @Override
    public void onItemLongClick(NestFullListView parent, View view, int position) {
    }

    @Override
    public void onLoadFinished(Loader<Object[]> loader, Object[] data) {
        // The result is read as [persons, records]; the unchecked casts and any other failure are
        // caught and ignored, so fields assigned before a failure keep their new values.
        try {
            persons = (List<PersonMap>) data[0];
            records = (List<RecordMap>) data[1];
            // Passing true restores the saved selection without sending a request.
            showRecord(true);
            if (recordAdapter != null) {
                recordAdapter.setData(records);
                recordList.refresh();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public Loader<Object[]> onCreateLoader(int id, Bundle args) {
        // Always returns a new PersonPairLoader; id and args are not used.
        return new PersonPairLoader(getActivity());
    }

    @Override
    public void onLoaderReset(Loader<Object[]> loader) {

    }

    /**
     * Persisting the id lets the next load re-select this record through showRecord(true).
     */
    private void selectRecord(RecordMap record) {
        selectedRecord = record;
        PersonSelection.saveSelectedRecordId(getActivity(), selectedRecord.getRecordId());
    }

    /**
     * isAuto true follows a load: it restores the saved record and refills the form without a
     * request. false follows a user action: it refills from selectedRecord and then requests.
     */
    private void showRecord(boolean isAuto) {
        PersonMap maleP = null;
        PersonMap femaleP = null;
        if (isAuto) {
            String recordId = PersonSelection.getSelectedRecordId(getActivity());
            // With no records or no saved id, the previous selectedRecord is kept.
            if (records.size() > 0 && !TextUtils.isEmpty(recordId)) {
                selectedRecord = PersonSelection.findRecordById(recordId, records);
            }
        }
        if (selectedRecord != null) {
            // Gender 0 counts as female and any other value as male; if there are more than two
            // persons, the last one of each gender wins.
            for (PersonMap p : selectedRecord.getPersons()) {
                if (p.getGender() == 0) {
                    femaleP = p;
                } else {
                    maleP = p;
                }
            }
            // Returning here also skips syncData, so a record missing either gender never triggers
            // a request, even when isAuto is false.
            if (maleP == null || femaleP == null) {
                return;
            }
            maleNameEt.setText(maleP.getName());
            femaleNameEt.setText(femaleP.getName());

            // The stored times overwrite the calendars, so a later submit uses these birth times
            // unless the user picks again.
            maleCalendar.setTimeInMillis(maleP.getDateTime());
            int y = maleCalendar.get(Calendar.YEAR);
            int m = maleCalendar.get(Calendar.MONTH) + 1;
            int d = maleCalendar.get(Calendar.DATE);
            int h = maleCalendar.get(Calendar.HOUR_OF_DAY);
            String datestr = CalendarUtils.formatDateWithWeek(getActivity(), y, m, d, h);
            maleBirthTv.setText(datestr);

            femaleCalendar.setTimeInMillis(femaleP.getDateTime());
            int women_y = femaleCalendar.get(Calendar.YEAR);
            int women_m = femaleCalendar.get(Calendar.MONTH) + 1;
            int women_d = femaleCalendar.get(Calendar.DATE);
            int women_h = femaleCalendar.get(Calendar.HOUR_OF_DAY);
            String husdatestr = CalendarUtils.formatDateWithWeek(getActivity(), women_y, women_m, women_d, women_h);
            femaleBirthTv.setText(husdatestr);
        }
        if (!isAuto) {
            syncData();
        }
    }

    /**
     * Set by the date pickers and stored on each new PersonMap under the isWeiZhi key in submit;
     * false until a date is picked.
     */
    boolean maleWeiZhi = false;
    boolean femaleWeiZhi = false;
    @Override
    public void onClick(View v) {
        if (v == submitBtn) {
            submit();
        } else if (v == maleBirthTv) {
            if (inputManager == null) {
                inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            inputManager.hideSoftInputFromWindow(maleBirthTv.getWindowToken(), 0);
            if (maleDatePicker == null) {
                maleDatePicker = new LunarDatePickerPopup(getActivity(), new LunarDateTimeView.OnDateSetListener() {
                    @Override
                    public void onDateSet(LunarDateTimeView view, int calendarType, int year, int month, int day, int hour, String result, boolean isWeiZhi) {
                        if (isWeiZhi) {
                            maleWeiZhi = false;
                        } else {
                            maleWeiZhi = true;
                        }
                        maleCalendar.set(Calendar.YEAR, year);
                        // The picker's month is one-based and Calendar's is zero-based, so
                        // December arrives as 12 and is stored as 11.
                        maleCalendar.set(Calendar.MONTH, month - 1);
                        maleCalendar.set(Calendar.DATE, day);
                        maleCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        // Re-zeroing the finer fields keeps the time on a whole hour, matching
                        // setupViews.
                        maleCalendar.set(Calendar.MINUTE, 0);
                        maleCalendar.set(Calendar.SECOND, 0);
                        maleCalendar.set(Calendar.MILLISECOND, 0);
                        String datestr = CalendarUtils.formatDateWithWeek(getActivity(), year, month, day, hour);
                        maleBirthTv.setText(datestr);
                    }
                });
                maleDatePicker.setCancelable(false);
            }
            // Offsetting by the navigation bar height keeps the bottom-anchored popup above the
            // system bar.
            maleDatePicker.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, NavigationBarUtil.getNavigationBarHeight(getActivity()));
        } else if (v == femaleBirthTv) {
            if (inputManager == null) {
                inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            inputManager.hideSoftInputFromWindow(maleBirthTv.getWindowToken(), 0);
            if (femaleDatePicker == null) {
                femaleDatePicker = new LunarDatePickerPopup(getActivity(), new LunarDateTimeView.OnDateSetListener() {
                    @Override
                    public void onDateSet(LunarDateTimeView view, int calendarType, int year, int month, int day, int hour, String result, boolean isWeiZhi) {
                        if (isWeiZhi) {
                            femaleWeiZhi = false;
                        } else {
                            femaleWeiZhi = true;
                        }
                        femaleCalendar.set(Calendar.YEAR, year);
                        femaleCalendar.set(Calendar.MONTH, month - 1);
                        femaleCalendar.set(Calendar.DATE, day);
                        femaleCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        femaleCalendar.set(Calendar.MINUTE, 0);
                        femaleCalendar.set(Calendar.SECOND, 0);
                        femaleCalendar.set(Calendar.MILLISECOND, 0);
                        femaleBirthTv.setText(result);
                    }
                });
                femaleDatePicker.setCancelable(false);
            }
            femaleDatePicker.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, NavigationBarUtil.getNavigationBarHeight(getActivity()));
        }
    }

    /**
     * 提交合婚选择
     */
    private void submit() {
        String maleN = maleNameEt.getText().toString();
        String femaleN = femaleNameEt.getText().toString();
        // Both names are checked first, and either invalid name stops here with a toast before
        // anything is saved or requested.
        boolean isErrMale = PersonSelection.isInvalidName(maleN);
        boolean isErrFemale = PersonSelection.isInvalidName(femaleN);
        if (isErrMale || isErrFemale) {
            Toast.makeText(getActivity(), R.string.com_velviria_online_name_limit_str, Toast.LENGTH_SHORT).show();
            return;
        }

        // Gender 1 marks the male and 0 the female, which matches the split in showRecord.
        PersonMap maleP = PersonMap.newInstance(maleN, 1, maleCalendar.getTimeInMillis(), 0, "SDK");
        maleP.putBoolean("isWeiZhi", maleWeiZhi);
        PersonMap femaleP = PersonMap.newInstance(femaleN, 0, femaleCalendar.getTimeInMillis(), 0, "SDK");
        femaleP.putBoolean("isWeiZhi", femaleWeiZhi);
        PersonMap maleF = PersonSelection.findPersonByFingerPrint(persons, maleP);// 查找本地数据，
        PersonMap femaleF = PersonSelection.findPersonByFingerPrint(persons, femaleP);// 查找本地数据，

        //判断男主角是否存在
        maleP = maleF == null ? maleP : maleF;
        //判断女嘉宾是否存在
        femaleP = femaleF == null ? femaleP : femaleF;
        //创建新的记录
        RecordMap record = RecordMap.newInstance(maleP, femaleP);
        //查找本地数据是否存在这个记录
        RecordMap recordF = PersonSelection.findRecordByFingerPrint(records, record);
        // Reusing a fingerprint match keeps duplicate records out of storage; in both branches the
        // chosen record becomes selectedRecord before syncData reads it.
        if (recordF == null) {
            //本地不存在这个记录，则保存新的记录
            UserData.saveRecord(getActivity(), record);
            selectRecord(record);
        } else {
            selectRecord(recordF);
        }

        syncData();
    }

    /**
     * 请求数据
     */
    private void syncData() {
        // The parameters are set again on every call, right before the request.
        hehunManager.setParams(intentParams);
        hehunManager.requestHehunOrder(selectedRecord);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // getActivity can be null by now, and then unregistering is skipped.
        if (getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(recordObserver);
        }

        // Cancels the order requests started by syncData.
        if (hehunManager != null) {
            hehunManager.cancelRequests();
        }
    }
}
