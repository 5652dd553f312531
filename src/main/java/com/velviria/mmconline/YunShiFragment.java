/*
 * Shows the daily fortune scores of a selected person and opens the detail, matching and web
 * screens from its tiles. onCreate reads the arguments and finishes the host activity if they are
 * missing. onViewCreated binds the views and calls loadYunShi, whose PersonLoadTask reports back
 * through onPersonLoaded. That callback stores the person, fills the user card and calls
 * refreshUserState, which either shows a placeholder or requests data through OrderApi.
 * YunShiDataCallback then picks today's entry and calls showYunShi or showLoadFailed. Activities
 * opened from clicks use request code 123, and onActivityResult reloads when a different person
 * comes back.
 */
package com.velviria.mmconline;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.error.HttpError;
import com.velviria.mmconline.data.model.FortuneAnalysis;
import com.velviria.mmconline.data.model.OnLineTransData;
import com.velviria.mmconline.data.order.OrderApi;
import com.velviria.mmconline.data.order.PersonLoadTask;
import com.velviria.mmconline.data.recover.DataRecover;
import com.velviria.mmconline.view.YunShiProgressBar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.pay.util.PayLog;
import oms.mmc.user.PersonMap;
import oms.mmc.util.CalendarUtils;
import oms.mmc.util.LogUtil;
import oms.mmc.web.WebIntentParams;

import org.json.JSONArray;

/**
 * One instance listens for clicks on every tappable view and for the person load, so onClick tells
 * views apart by reference, and the shared person field decides both the UI state and where clicks
 * lead.
 */
public class YunShiFragment extends BaseFragment implements View.OnClickListener, PersonLoadTask.OnPersonLoadedListener {

    private View userLay;
    private View yunshiLay;

    private View loadingView;
    private View loadFailLay;

    private ImageView avatarView;
    private Button changeUserBtn;
    private TextView nameText;
    private TextView genderText;
    private TextView birthdayText;

    private View noUserLay;
    private Button addUserBtn;
    private TextView noUserTipText;

    private TextView yunshiUserNameText;
    private TextView moreView;

    private YunShiProgressBar workProgress;
    private YunShiProgressBar loveProgress;
    private YunShiProgressBar caiyunProgress;
    private YunShiProgressBar healthProgress;

    private View baziJinpiView;
    private View qiuzhiLay1;
    private View qiuzhiLay2;
    private View qiuzhiLay3;
    private View ganqingLay1;
    private View ganqingLay2;
    private View ganqingLay3;
    private View weilaiLay1;
    private View weilaiLay2;
    private View weilaiLay3;
    private View xingdongView;

    /**
     * Created on first use in refreshUserState, so onDestroy only cancels requests when a request
     * was actually submitted.
     */
    private OrderApi dataManager;
    /**
     * Null means no user is selected; refreshUserState, onClick and openDetailWeb all branch on
     * this.
     */
    private PersonMap person;

    /**
     * Filled in onCreate from the nested intent; passed to the detail screens as "ext_data_2" and
     * used by recoverProduct for the product id.
     */
    private WebIntentParams params;

    private String mLogTag = YunShiFragment.class.getSimpleName();

    /**
     * If intent is null no arguments are set, and onCreate will then finish the host activity.
     */
    public static YunShiFragment newInstance(Intent intent) {
        YunShiFragment fragment = new YunShiFragment();

        Bundle args = new Bundle();
        if (intent != null) {
            args.putParcelable("com_velviria_web_intent_params", intent);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the layout params declared on the layout's root view are
        // not applied.
        return inflater.inflate(R.layout.com_velviria_online_fragment_main, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        userLay = view.findViewById(R.id.com_velviria_online_user_lay);

        avatarView = (ImageView) view.findViewById(R.id.com_velviria_online_user_iv);

        changeUserBtn = (Button) view.findViewById(R.id.com_velviria_online_change_user_btn);
        changeUserBtn.setOnClickListener(this);
        changeUserBtn.setVisibility(View.VISIBLE);

        nameText = (TextView) view.findViewById(R.id.com_velviria_online_user_name);
        genderText = (TextView) view.findViewById(R.id.com_velviria_online_user_gender);
        birthdayText = (TextView) view.findViewById(R.id.com_velviria_online_user_birthday);

        noUserLay = view.findViewById(R.id.com_velviria_online_no_user_lay);
        addUserBtn = (Button) view.findViewById(R.id.com_velviria_online_add_user_btn);
        addUserBtn.setOnClickListener(this);
        noUserLay.setOnClickListener(this);

        // Starts in the no-user state until onPersonLoaded decides which card to show.
        userLay.setVisibility(View.GONE);
        noUserLay.setVisibility(View.VISIBLE);

        yunshiLay = view.findViewById(R.id.com_velviria_online_yunshi_ll);
        loadingView = view.findViewById(R.id.com_velviria_online_item_loading_progress_view);
        loadFailLay = view.findViewById(R.id.com_velviria_online_item_load_fail_lay);
        loadFailLay.setOnClickListener(this);

        yunshiUserNameText = (TextView) view.findViewById(R.id.com_velviria_online_yunshi_user_name_tv);
        noUserTipText = (TextView) view.findViewById(R.id.com_velviria_online_no_user_tip_tv);
        moreView = (TextView) view.findViewById(R.id.com_velviria_online_yunshi_more);
        moreView.setOnClickListener(this);

        workProgress = (YunShiProgressBar) view.findViewById(R.id.com_velviria_online_yunshi_work_pb);
        loveProgress = (YunShiProgressBar) view.findViewById(R.id.com_velviria_online_yunshi_love_pb);
        caiyunProgress = (YunShiProgressBar) view.findViewById(R.id.com_velviria_online_yunshi_caiyun_pb);
        healthProgress = (YunShiProgressBar) view.findViewById(R.id.com_velviria_online_yunshi_health_pb);

        baziJinpiView = view.findViewById(R.id.com_velviria_online_bazi_jinpi);
        baziJinpiView.setOnClickListener(this);

        // The three sections reuse the same child ids, so each lookup is scoped to its section
        // container; searching from the root view would return the first section's child every
        // time.
        View qiuzhiView = view.findViewById(R.id.com_velviria_online_qiuzhi);
        qiuzhiLay1 = qiuzhiView.findViewById(R.id.com_velviria_online_item_three_lay1);
        qiuzhiLay1.setOnClickListener(this);
        qiuzhiLay2 = qiuzhiView.findViewById(R.id.com_velviria_online_item_three_lay2);
        qiuzhiLay2.setOnClickListener(this);
        qiuzhiLay3 = qiuzhiView.findViewById(R.id.com_velviria_online_item_three_lay3);
        qiuzhiLay3.setOnClickListener(this);

        View ganqingView = view.findViewById(R.id.com_velviria_online_ganqing);
        ganqingLay1 = ganqingView.findViewById(R.id.com_velviria_online_item_three_lay1);
        ganqingLay1.setOnClickListener(this);
        ganqingLay2 = ganqingView.findViewById(R.id.com_velviria_online_item_three_lay2);
        ganqingLay2.setOnClickListener(this);
        ganqingLay3 = ganqingView.findViewById(R.id.com_velviria_online_item_three_lay3);
        ganqingLay3.setOnClickListener(this);

        View weilaiView = view.findViewById(R.id.com_velviria_online_weilai);
        weilaiLay1 = weilaiView.findViewById(R.id.com_velviria_online_item_three_lay1);
        weilaiLay1.setOnClickListener(this);
        weilaiLay2 = weilaiView.findViewById(R.id.com_velviria_online_item_three_lay2);
        weilaiLay2.setOnClickListener(this);
        weilaiLay3 = weilaiView.findViewById(R.id.com_velviria_online_item_three_lay3);
        weilaiLay3.setOnClickListener(this);

        xingdongView = view.findViewById(R.id.com_velviria_online_xingdongbaobao);
        xingdongView.setOnClickListener(this);

        // Runs after every view is bound, because onPersonLoaded and refreshUserState write to
        // these fields.
        loadYunShi();
    }

    /**
     * Handles the fortune request submitted in refreshUserState. Every path ends in either
     * showYunShi or showLoadFailed.
     */
    private class YunShiDataCallback extends HttpCallback<String> {

        @Override
        public void onSuccess(String result) {
            if (LogUtil.DEBUG) {
                LogUtil.d(mLogTag, "个人运势数据请求成功：" + result);
            }

            // 个人运势数据
            try {
                // The response must be a JSON array of entries, each parsed into a FortuneAnalysis
                // and compared by its day string.
                JSONArray array = new JSONArray(result);
                if (array.length() > 0) {
                    Locale locale = Locale.getDefault();
                    // Today's date in year-month-day form, the same pattern the entries' day field
                    // is matched against.
                    String yyyyMMdd = new SimpleDateFormat("yyyy-MM-dd", locale).format(new Date());
                    FortuneAnalysis analysis = null;

                    for (int i = 0; i < array.length(); i++) {
                        analysis = new FortuneAnalysis();
                        analysis.parse(array.getString(i));

                        if (analysis.day.equals(yyyyMMdd)) {
                            break;
                        }

                        // Reset so that if no entry matches today, analysis is null after the loop
                        // and showYunShi shows the failure state.
                        analysis = null;
                    }

                    // Runs inside the try, so a non-numeric score that makes Integer.valueOf throw
                    // is caught and ends in the failure state with a toast.
                    showYunShi(analysis);

                    // Only a non-empty array that parses returns here; an empty array or any
                    // exception falls through to the failure view and retry toast.
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            showLoadFailed();
            Toast.makeText(getActivity(), R.string.com_velviria_pay_retry_message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onError(HttpError error) {
            if (LogUtil.DEBUG) {
                LogUtil.d(mLogTag, "code:" + error.code + " msg:" + error.msg);
            }

            showLoadFailed();

            Toast.makeText(getActivity(), R.string.com_velviria_pay_retry_message, Toast.LENGTH_SHORT).show();
        }

    }

    private void showYunShi(FortuneAnalysis analysis) {
        // A missing entry or one with a zero date is treated as a failed load.
        if (analysis == null || analysis.date == 0) {
            showLoadFailed();

            return;
        }

        yunshiLay.setVisibility(View.VISIBLE);
        // Turns off the placeholder clickability set by refreshUserState once real data is shown.
        yunshiLay.setClickable(false);
        noUserTipText.setVisibility(View.GONE);

        loadingView.setVisibility(View.GONE);
        loadFailLay.setVisibility(View.GONE);
        moreView.setVisibility(View.VISIBLE);

        workProgress.setProgress(Integer.valueOf(analysis.work.score));
        loveProgress.setProgress(Integer.valueOf(analysis.love.score));
        caiyunProgress.setProgress(Integer.valueOf(analysis.money.score));
        healthProgress.setProgress(Integer.valueOf(analysis.body.score));

        // The title is formatted with the person's name and rendered as HTML, then the composite
        // score is appended. For example, a score of "85" becomes "85分", with the whole span
        // coloured red.
        String tmpUserName = getString(R.string.com_velviria_online_yunshi_title_2, person.getName());
        yunshiUserNameText.setText(Html.fromHtml(tmpUserName));
        String s = analysis.complex.score + "分";
        SpannableString spanString = new SpannableString(s);
        int value = Color.parseColor("#E61E23");
        ForegroundColorSpan span = new ForegroundColorSpan(value);
        spanString.setSpan(span, 0, spanString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        yunshiUserNameText.append(spanString);
    }

    /**
     * PersonLoadTask reports its result through onPersonLoaded on this fragment.
     */
    private void loadYunShi() {
        // 用户信息
        PersonLoadTask personLoadTask = new PersonLoadTask(getActivity(), this);
        personLoadTask.execute();
    }

    private void openDetailWeb() {
        // OrderApi builds the URL from the current person.
        String url = OrderApi.buildPersonUrl(getActivity(), person);
        String title = getString(R.string.com_velviria_online_yunshi_title);

        WebIntentParams params = new WebIntentParams();
        params.setUrl(url);
        params.setTitle(title);

        // Opens inside the host only when it implements the navigation interface and a person is
        // set; otherwise the generic web browser activity is used.
        if (getActivity() instanceof OnLineMeaNavigation && person != null) {
            ((OnLineMeaNavigation) getActivity()).openWeb(params);
        } else {
            WebBrowserActivity.start(getActivity(), params);
        }
    }

    @Override
    public void onClick(View v) {
        // 切换用户
        if (v == changeUserBtn || v == noUserLay || v == addUserBtn || (v == yunshiLay && person == null)) {
            Class<?> managerClass = OnLineUserManagerActivity.class;

            if (getActivity() instanceof OnLineMeaNavigation) {
                managerClass = ((OnLineMeaNavigation) getActivity()).getManagerClass();
            }

            try {
                Intent intent = new Intent(getActivity(), managerClass);
                // Started through the activity with code 123, so the result reaches the activity
                // first; onActivityResult here sees it only if the host passes it on.
                getActivity().startActivityForResult(intent, 123);
            } catch (Exception e) {
            }
        } else if (v == loadFailLay) {
            // Tapping the failure layout retries the whole person-dependent refresh.
            refreshUserState();
        } else if (v == moreView) {
            openDetailWeb();
        } else {
            OnLineTransData data = new OnLineTransData();

            // Maps each tile to a type code, for example the second matching tile to 6. An
            // unrecognised view keeps 0, so setType is skipped and data keeps its own default
            // type.
            int type = 0;

            if (v == baziJinpiView) {
                type = 1;
            } else if (v == qiuzhiLay1) {
                type = 2;
            } else if (v == qiuzhiLay2) {
                type = 3;
            } else if (v == qiuzhiLay3) {
                type = 4;
            } else if (v == ganqingLay1) {
                type = 5;
            } else if (v == ganqingLay2) {
                type = 6;
            } else if (v == ganqingLay3) {
                type = 7;
            } else if (v == weilaiLay1) {
                type = 8;
            } else if (v == weilaiLay2) {
                type = 9;
            } else if (v == weilaiLay3) {
                type = 11;
            } else if (v == xingdongView) {
                type = 12;
            }

            if (type != 0) {
                data.setType(type);
            }

            // The person id is only attached when a person is selected; the detail screen receives
            // the data either way.
            if (person != null) {
                data.setPersonId(person.getID());
            }

            Class<?> detailClass = OnLineMeaDetailActivity.class;
            Class<?> hehunClass = OnLineMeaHehunActivity.class;

            // A host that implements the navigation interface can supply its own target classes in
            // place of the defaults.
            if (getActivity() instanceof OnLineMeaNavigation) {
                OnLineMeaNavigation navigation = (OnLineMeaNavigation) getActivity();
                detailClass = navigation.getDetailClass();
                hehunClass = navigation.getHehunClass();
            }

            try {
                Class<?> targetClass;
                // Type 6 goes to the matching screen and all other types go to the detail screen.
                if (data.getType() == 6) {
                    targetClass = hehunClass;
                } else {
                    targetClass = detailClass;
                }

                Intent intent = new Intent(getActivity(), targetClass);
                intent.putExtra("ext_data", data);
                intent.putExtra("ext_data_2", params);
                getActivity().startActivityForResult(intent, 123);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Does nothing once the fragment is detached. With no person it shows a clickable placeholder
     * with all four bars at 100. Otherwise it hides the card, shows the loader and submits the
     * order request, tagged with this fragment so onDestroy can cancel it.
     */
    private void refreshUserState() {
        FragmentActivity mainac = getActivity();

        if (mainac != null) {
            if (person == null) {
                yunshiLay.setVisibility(View.VISIBLE);
                yunshiLay.setClickable(true);
                yunshiLay.setOnClickListener(this);
                yunshiUserNameText.setText(R.string.com_velviria_online_yunshi_title);
                noUserTipText.setVisibility(View.VISIBLE);

                loadingView.setVisibility(View.GONE);
                loadFailLay.setVisibility(View.GONE);
                moreView.setVisibility(View.GONE);

                workProgress.setProgress(100);
                loveProgress.setProgress(100);
                caiyunProgress.setProgress(100);
                healthProgress.setProgress(100);

                return;
            }

            yunshiLay.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            moreView.setVisibility(View.GONE);

            if (dataManager == null) {
                dataManager = OrderApi.getInstance();
            }

            // The result comes back in YunShiDataCallback.
            dataManager.submitPersonOrder(mainac, person, new YunShiDataCallback(), this);
        }
    }

    /**
     * Leaves only the failure layout visible; its click handler calls refreshUserState to retry.
     */
    private void showLoadFailed() {
        yunshiLay.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        loadFailLay.setVisibility(View.VISIBLE);
        moreView.setVisibility(View.GONE);
    }

    public void recoverProduct() {
        // The product id comes from params, which onCreate requires to be non-empty.
        DataRecover.recover(getActivity(), params.getProductId(), new DataRecover.IntCallback() {

            @Override
            public void onCode(int code) {
                Activity mainac = getActivity();

                // Skips the UI work when the activity is gone; isDestroyed exists only from API
                // 17, so older versions check isFinishing alone.
                if (mainac != null
                        && !mainac.isFinishing()
                        && !(Build.VERSION.SDK_INT >= 17 && mainac.isDestroyed())) {
                    String[] descs = getActivity().getResources().getStringArray(R.array.com_velviria_online_recover_status_str);
                    // The code is used as an index into the status string array, so it must fall
                    // within that array's bounds.
                    Toast.makeText(getActivity(), descs[code], Toast.LENGTH_SHORT).show();

                    // Reloads the person and fortune after the recovery message.
                    loadYunShi();
                }
            }

            @Override
            public void onResult(boolean success) {
            }

        });
    }


    @Override
    public void onPersonLoaded(PersonMap person) {
        Activity mainac = getActivity();

        // The load finishes asynchronously, so views are not touched if the activity has finished
        // or been destroyed in the meantime.
        if (mainac == null || mainac.isFinishing() ||
                (Build.VERSION.SDK_INT >= 17 && mainac.isDestroyed())) {
            return;
        }

        // Stored even when null, which moves the fragment into the no-user state.
        this.person = person;

        if (this.person == null) {
            userLay.setVisibility(View.GONE);
            noUserLay.setVisibility(View.VISIBLE);
        } else {
            userLay.setVisibility(View.VISIBLE);
            noUserLay.setVisibility(View.GONE);

            boolean isWeiZhi = person.getBoolean("isWeiZhi");

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(person.getDateTime());

            // Calendar months are zero-based, hence the + 1 before formatting the birth date,
            // weekday and hour.
            String birthDay = CalendarUtils.formatDateWithWeek(mainac,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH) + 1,
                    calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY));

            // When the flag is set, the text is cut just after the first "日" to drop the hour
            // part; if "日" is absent, indexOf gives -1 and the result is empty.
            if (isWeiZhi) {
                int i = birthDay.indexOf("日");
                birthDay = birthDay.substring(0, i + 1);
            }

            nameText.setText("姓名：" + person.getName());
            birthdayText.setText("生辰：" + birthDay);

            // Gender 0 is shown as female and any other value as male.
            if (person.getGender() == 0) {
                avatarView.setImageResource(R.drawable.com_velviria_online_female);
                genderText.setText("性别：女");
            } else {
                avatarView.setImageResource(R.drawable.com_velviria_online_male);
                genderText.setText("性别：男");
            }
        }

        // Called for both a null and a loaded person, so the fortune area always matches the new
        // state.
        refreshUserState();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only reloads when the returned id is non-empty and differs from the current person, or
        // when no person is set, which avoids a needless request for an unchanged selection.
        if (requestCode == 123 && resultCode == Activity.RESULT_OK && data != null) {
            String id = data.getStringExtra("ext_data");

            if (!TextUtils.isEmpty(id)) {
                if (person == null || !id.equals(person.getID())) {
                    loadYunShi();
                }
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle == null) {
            PayLog.info(mLogTag, "getArguments参数不能为空");
            getActivity().finish();
        } else {
            Intent mIntent = bundle.getParcelable("com_velviria_web_intent_params");

            if (mIntent == null) {
                PayLog.info(mLogTag, "Intent 参数数据不能为空");
                getActivity().finish();
            } else {
                if (savedInstanceState != null) {
                    // Needed when restoring, so the nested extras can unmarshal the
                    // WebIntentParams class.
                    mIntent.setExtrasClassLoader(WebIntentParams.class.getClassLoader());
                }

                params = mIntent.getParcelableExtra("com_velviria_web_intent_params");
                if (params == null) {
                    PayLog.info(mLogTag, "WebIntentParams 必须不能为空");
                    getActivity().finish();
                } else if (TextUtils.isEmpty(params.getProductId())) {
                    PayLog.info(mLogTag, "ProductID不能为空");
                    getActivity().finish();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Cancels pending requests tagged with this fragment so their callbacks do not reach the
        // destroyed views.
        super.onDestroy();

        if (dataManager != null) {
            dataManager.cancelRequest(getActivity(), this);
        }
    }


}
