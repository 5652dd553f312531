/*
 * Lets the user choose a stored person or enter a new one (name, gender, birth hour) and returns
 * that person's id to the hosting Activity as its result. Loader 0 fills the list, and a content
 * observer on the persons URI restarts it when stored persons change. A row tap returns that
 * person directly. Submit reuses a stored person whose fingerprint matches the form and saves a
 * new one otherwise. finishWithId saves the id as the selected person, sets RESULT_OK with the id
 * and finishes the Activity; a long press offers deletion, which is refused for the selected
 * person.
 */
package com.velviria.mmconline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.mmconline.data.UserData;
import com.velviria.mmconline.data.model.PersonListAdapter;
import com.velviria.mmconline.data.order.PersonListLoader;
import com.velviria.mmconline.data.selection.PersonSelection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.user.PersonMap;
import oms.mmc.util.CalendarUtils;
import oms.mmc.web.WebIntentParams;
import oms.mmc.widget.LunarDatePickerPopup;
import oms.mmc.widget.LunarDateTimeView;

/**
 * 选择或添加人账号
 */
public class UserListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<PersonMap>>,
        View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
        LunarDateTimeView.OnDateSetListener {

    private EditText nameEt;
    private TextView birthTv;
    private RadioGroup genderGroup;
    private Button lookBtn;
    private ListView userListView;
    private LunarDatePickerPopup datePicker;

    /**
     * Birth time being edited: truncated to the hour at setup and after each pick, and read as
     * millis by submit.
     */
    private Calendar calendar = Calendar.getInstance();

    private PersonListAdapter personAdapter;
    /**
     * Searched by fingerprint in submit, and handed to the adapter when the adapter is first
     * created.
     */
    private List<PersonMap> persons;

    private InputMethodManager inputManager;

    public UserListFragment() {
    }

    /**
     * The params are stored only when non-null, so without them the fragment has no arguments.
     */
    public static UserListFragment newInstance(WebIntentParams params) {
        UserListFragment fragment = new UserListFragment();
        Bundle bundle = new Bundle();
        if (params != null) {
            bundle.putParcelable("com_velviria_web_intent_params", params);
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.com_velviria_online_user_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nameEt = (EditText) view.findViewById(R.id.com_velviria_online_user_name_et);
        genderGroup = (RadioGroup) view.findViewById(R.id.com_velviria_online_user_gender_rg);
        birthTv = (TextView) view.findViewById(R.id.com_velviria_online_user_bir_tv);
        birthTv.setOnClickListener(this);
        lookBtn = (Button) view.findViewById(R.id.com_velviria_online_user_look_btn);
        lookBtn.setOnClickListener(this);
        userListView = (ListView) view.findViewById(R.id.com_velviria_online_user_list);

        setupViews();
    }

    /**
     * Zeroing minute, second and millisecond leaves the current hour, e.g. 09:45:10 is shown and
     * stored as 09:00.
     */
    private void setupViews() {
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        int y = calendar.get(Calendar.YEAR);
        int m = calendar.get(Calendar.MONTH) + 1;
        int d = calendar.get(Calendar.DATE);
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        String datestr = CalendarUtils.formatDateWithWeek(getActivity(), y, m, d, h);
        birthTv.setText(datestr);

        // The null checks keep the list and adapter across view recreation.
        if (persons == null) {
            persons = new ArrayList<PersonMap>();
        }
        if (personAdapter == null) {
            personAdapter = new PersonListAdapter(getActivity(), persons);
        }
        userListView.setAdapter(personAdapter);
        userListView.setOnItemClickListener(this);
        userListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        //注册监听数据库数据改变时候的通知
        getActivity().getContentResolver().registerContentObserver(UserData.personUri, true, userObserver);
		/* 启动Loader */
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<List<PersonMap>> onCreateLoader(int id, Bundle args) {
        return new PersonListLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader<List<PersonMap>> loader, List<PersonMap> data) {
        if (personAdapter != null) {
            personAdapter.setData(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<List<PersonMap>> loader) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Rows hold PersonMap objects, and a tap returns that person's id at once, with no
        // confirmation.
        PersonMap p = (PersonMap) parent.getItemAtPosition(position);
        finishWithId(p.getID());
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so the item click does not fire as well.
        PersonMap p = (PersonMap) parent.getItemAtPosition(position);
        confirmDelete(p);
        return true;
    }

    /**
     * 监听数据库数据的改变
     */
    private ContentObserver userObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            // Restarting loader 0 reloads the list after stored persons change.
            getLoaderManager().restartLoader(0, null, UserListFragment.this);
        }
    };

    /**
     * 是否未知道时辰
     */
    boolean weiZhi = false;

    /**
     * Also serves as the listener for the popup built in onClick; the one-based picker month
     * becomes Calendar's zero-based month, e.g. 3 becomes 2, and the popup's own result text is
     * shown as is.
     */
    @Override
    public void onDateSet(LunarDateTimeView view, int calendarType, int year, int month, int day, int hour, String result, boolean isWeiZhi) {
        this.calendarType = calendarType;
        if (isWeiZhi) {
            weiZhi = false;
        } else {
            weiZhi = true;
        }
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);

        // Re-zeroed after setting, so the stored millis stay on a whole hour.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        birthTv.setText(result);
    }

    @Override
    public void onClick(View v) {
        if (v == lookBtn) {
            submit();
        } else if (v == birthTv) {
            if (inputManager == null) {
                inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            }
            // Hides any soft keyboard before the popup is shown.
            inputManager.hideSoftInputFromWindow(birthTv.getWindowToken(), 0);
            // Built on first tap with this fragment as its listener, then reused.
            if (datePicker == null) {
                datePicker = new LunarDatePickerPopup(getActivity(), this);
                datePicker.setCancelable(false);
            }
            datePicker.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    private int calendarType;

    private void submit() {
        String name = nameEt.getText().toString();
        boolean isErr = PersonSelection.isInvalidName(name);
        if (isErr) {
            Toast.makeText(getActivity(), R.string.com_velviria_online_name_limit_str, Toast.LENGTH_SHORT).show();
            return;
        }

        // The female button gives 0; any other state, including no checked button (id -1), gives
        // 1.
        int g = genderGroup.getCheckedRadioButtonId() == R.id.com_velviria_online_user_gender_female ? 0 : 1;
        PersonMap person = PersonMap.newInstance(name, g, calendar.getTimeInMillis(), 0, "SDK");
        person.putBoolean("isWeiZhi", weiZhi);
        PersonMap p = PersonSelection.findPersonByFingerPrint(persons, person);// 查找本地数据，
        // A fingerprint match returns the stored person's id, so nothing is saved twice; otherwise
        // the new person is saved and its own id is returned.
        if (p != null) {
            finishWithId(p.getID());
        } else {
            UserData.savePerson(getActivity(), person);
            finishWithId(person.getID());
        }
    }

    /**
     * 退出当前的Activity或者Fragment，并返回数据给调用者
     *
     * @param id
     */
    private void finishWithId(String id) {
        // Saved before finishing, which also makes confirmDelete refuse to delete this person
        // later.
        PersonSelection.saveSelectedPersonId(getActivity(), id);// 保存选择的数据
        if (getActivity() != null) {
            Intent intent = new Intent();
            intent.putExtra("ext_data", id);//将所选中用户信息的ID返回
            getActivity().setResult(Activity.RESULT_OK, intent);//设置返回值
            getActivity().finish();//关闭Activity或者Fragment
        }
    }

    /**
     * The check runs only when confirm is pressed: the currently selected person is never deleted,
     * and a toast is shown instead.
     */
    private void confirmDelete(final PersonMap person) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.com_velviria_online_user_del_tip);
        builder.setMessage(R.string.com_velviria_online_user_del_msg);
        builder.setPositiveButton(R.string.com_velviria_pay_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String pid = PersonSelection.getSelectedPersonId(getActivity());
                // Calls equals on the person's id, so a null saved id lets the delete go ahead.
                if (person.getID().equals(pid)) {
                    Toast.makeText(getActivity(), R.string.com_velviria_online_user_del_sel, Toast.LENGTH_SHORT).show();
                } else {
                    //删除用户信息
                    UserData.deleteRecordById(getActivity(), person.getID());
                }
            }

        });
        builder.setNegativeButton(R.string.com_velviria_pay_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解除注册监听用户信息的变化
        if (getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(userObserver);
        }
    }

}
