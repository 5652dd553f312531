/*
 * Drives the main worship screen. onCreate reads the default preferences, binds the views, loads
 * the default person, records launch counts, starts a share/launch SDK and shows an optional
 * promotional button from online config. onStart reloads the person each time. On its first call
 * only, it runs a worker thread that posts progress ticks to a main-thread Handler until the tick
 * reaches maxProgress, a value derived from the person's lunar birth date. On the very first run,
 * while the "guide_activity" flag is unset, it shows an intro dialog and copies every row of a
 * SQLite user table into the person store through addPerson, using purchase data kept as JSON in a
 * separate preferences file. A back press has to be repeated within three seconds to leave.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.core.share.guide.ImageLoader;
import com.velviria.core.share.ShareManager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import oms.mmc.calendar.LunarCalendar;
import oms.mmc.bazi.AppPrefs;
import oms.mmc.broadcastreceiver.NotifyReceiver;
import oms.mmc.config.AppConfig;
import oms.mmc.fu.core.ui.FyChoiceActivity;
import oms.mmc.fu.core.util.FuPrefs;
import oms.mmc.numerology.CalendarUtil;
import oms.mmc.numerology.Lunar;
import oms.mmc.pay.PersonProfile;
import oms.mmc.pay.service.SaveOrderService;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;
import oms.mmc.util.ActionMessageHandler;
import oms.mmc.util.AppUtil;
import oms.mmc.util.CacheDirUtil;
import oms.mmc.util.FileUtils;
import oms.mmc.util.FortuneCalculator;
import oms.mmc.util.LogUtil;
import oms.mmc.util.OnlineConfig;
import oms.mmc.util.SQLiteDataHelper;
import oms.mmc.util.SQLiteDataHelper.UserInfo;
import oms.mmc.util.ScreenshotUtil;
import oms.mmc.viewpaper.model.GuideSettings;
import oms.mmc.widget.FullScreenDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class TaisuiMainActivity extends BaseTaisuiActivity implements OnClickListener {

    private ImageButton addUserButton;// 右上角增加用户的按钮
    private ImageButton startButton;// 开始按钮
    private TextView userNameView;// 用户名称
    private TextView userDayView;// 报备祭拜天数
    private ProgressBar progressBar;// 进度条
    private PersonMap personMap;
    private Lunar lunar;
    private ImageButton huantaisuiButton;
    private ImageButton settingButton;
    private ImageButton moreButton;
    private Handler progressHandler;

    public FullScreenDialog taisuiFirstDialog;

    /**
     * Starts at 90 and is replaced by FortuneCalculator.calculateLuckScore whenever
     * refreshUserData finds a default person. The progress thread stops once its counter reaches
     * this value, and later onStart calls set the bar straight to it.
     */
    private int maxProgress = 90; // 进度条最大进度
    /**
     * Written by the progress worker thread and read on the main thread in progressHandler, which
     * uses the latest value at handling time, not the value current when the message was sent.
     */
    private int currentProgress = 0; // 当前拜太岁的进度
    /**
     * Set after the first onStart, so the animated fill runs once per activity instance and later
     * starts jump straight to maxProgress.
     */
    private boolean progressStarted = false; // 是否已经启动进度条的更新

    private SharedPreferences preferences;
    /**
     * Cleared when the start button is accepted. It is set back by startGongfengActivity, or right
     * away when there is no person and AddPersonActivity is opened instead.
     */
    private boolean canStart = true;
    private Handler exitHandler;
    /**
     * True from the first back press until hideExitTipRunnable runs 3000 ms later. While it is
     * true, the next back press is passed to the superclass.
     */
    private boolean exitPending = false;
    /** 提示：三秒内再次按返回键可以退出拜太岁 */
    private Toast exitToast = null;
    /**
     * Posted by onKeyDown after the first back press. Running it ends the exit window, so a later
     * back press has to start the two-press sequence again.
     */
    private Runnable hideExitTipRunnable = new Runnable() {
        @Override
        public void run() {
            exitPending = false;
            if (exitToast != null) {
                exitToast.cancel();
            }
        }
    };

    /**
     * Replaces the loaded animation's interpolator with the identity function (output equals
     * input), so the ring turns at a constant speed whatever the animation XML declares.
     */
    private void startRotateAnimation(ImageView iv) {
        Animation anim = AnimationUtils.loadAnimation(this, oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.anim.taisui_guang_rotate);
        anim.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float x) {
                return x;
            }
        });
        iv.startAnimation(anim);
    }

    /**
     * Reads the "<userName>_Buy" entry from the "dianDeng_buyData" preferences as JSON and returns
     * {buy_long, all_buy_long, buy_time}. When the key is absent, all three are 0. On a JSON
     * error, the fields parsed before the failing one keep their values and the rest stay 0.
     */
    public static long[] loadBuyData(Context context, String userName) {
        SharedPreferences aaPref = context.getSharedPreferences("dianDeng_buyData", Context.MODE_PRIVATE);
        long[] res = new long[3];
        if (aaPref.contains(userName + "_Buy")) {
            String json = aaPref.getString(userName + "_Buy", null);
            JSONObject jobj;
            try {
                jobj = new JSONObject(json);
                res[0] = jobj.getLong("buy_long");
                res[1] = jobj.getLong("all_buy_long");
                res[2] = jobj.getLong("buy_time");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * The "activitybutton" online parameter is JSON with isopen, startTime, endTime, iconUrl and
     * url. An empty value or a null view leaves the view untouched. Bad JSON or isopen=false hides
     * it. When isopen is true but the time window has not been reached or has passed, visibility
     * is left as it was.
     */
    private void loadActivityButton(final ImageView iv) {
        String value = OnlineConfig.getConfigParam(this, "activitybutton");
        if (!TextUtils.isEmpty(value) && iv != null) {
            try {
                JSONObject jb = new JSONObject(value);
                boolean isopen = jb.optBoolean("isopen", false);
                if (isopen) {
                    long startTime = jb.optLong("startTime", 0);
                    long endTime = jb.optLong("endTime", 0);
                    // The window bounds are compared in seconds, so milliseconds are divided by
                    // 1000. For example, with startTime 100, endTime 200 and now 150, the button
                    // is shown. Both ends are inclusive.
                    long currentTime = System.currentTimeMillis() / 1000;// 获取当前时间戳
                    if (currentTime >= startTime && currentTime <= endTime) {
                        String url = jb.optString("iconUrl");
                        final String url2 = jb.optString("url");
                        iv.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                WebBrowserActivity.openUrl(getActivity(), url2);
                            }
                        });
                        ImageLoader iload = new ImageLoader(getActivity());
                        iload.display(url, iv);
                        iv.setVisibility(View.VISIBLE);
                    }
                } else {
                    iv.setVisibility(View.GONE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                iv.setVisibility(View.GONE);
            }
        }
    }

    private void initAdSdk() {
        ShareManager shareManager = ShareManager.getInstance();
        // init has to run on the shared instance before showLaunch. Both calls pass the same
        // argument, 2.
        shareManager.init(this, 2);
        shareManager.showLaunch(this, 2, true, new ActionMessageHandler());
    }

    private void bindViews() {
        addUserButton = (ImageButton) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_zengjia_user_iv);
        startButton = (ImageButton) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_start_baitaisui_ib);
        userNameView = (TextView) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_user_name);
        userDayView = (TextView) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_user_day);
        progressBar = (ProgressBar) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_progressBar);
        huantaisuiButton = (ImageButton) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_huantaisui);
        settingButton = (ImageButton) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_setting);
        moreButton = (ImageButton) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_more);
    }

    /**
     * Runs from onCreate and again on every onStart. It dereferences preferences and the bound
     * views, so onCreate must assign preferences and call bindViews before it.
     */
    private void refreshUserData() {
        Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        getHeaderView().setVisibility(View.GONE);
        Calendar end = Calendar.getInstance();
        int month = end.get(Calendar.MONTH);
        int day = end.get(Calendar.DATE);
        int dayOfYear = end.get(Calendar.DAY_OF_YEAR);

        // Calendar.MONTH counts from 0, so month 1 is February. From February 18 to the end of the
        // year, the button is hidden; for example, March 1 gives month 2. The button is never made
        // visible again here.
        if (month > 1 || (month == 1 && day > 17)) { // 如果时间晚于2月17号，隐藏免费换太岁
            huantaisuiButton.setVisibility(View.GONE);
        }
        // 默认用户
        personMap = UserDataStore.getPerson(this, AppPrefs.getDefaultPersonId(this));
        // With no default person, the name, date text and maxProgress keep their previous values
        // and no person id is stored.
        if (personMap != null) {
            PersonProfile pp = new PersonProfile(personMap);
            long birthTime = personMap.getDateTime();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(birthTime);

            lunar = CalendarUtil.toLunar(c);

            userNameView.setText(pp.getName());
            userDayView.setText(LunarCalendar.formatDate(this, pp.getCalendarMillis()));
            maxProgress = FortuneCalculator.calculateLuckScore(this, lunar);
            // Saves the current person's id under AppConfig.personIdKey in the default preferences
            // and enables local push before asking NotifyReceiver to refresh.
            editor.putString(AppConfig.personIdKey, personMap.getID());
            editor.commit();

            AppPrefs.setLocalPushEnabled(this, true);
            NotifyReceiver.sendRefresh(this);
        }

        // The listeners are set again on each call. Setting the same listener again only replaces
        // it.
        startButton.setOnClickListener(this);
        huantaisuiButton.setOnClickListener(this);
        settingButton.setOnClickListener(this);
        addUserButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // 金光圈动画
        ImageView guangquan1Img = (ImageView) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_baitaisui_guangquan);
        Animation guangquan1Anim = AnimationUtils.loadAnimation(this, oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.anim.taisui_alpha_change);
        guangquan1Img.startAnimation(guangquan1Anim);

        ImageView guangquan2Img = (ImageView) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_main_guangquan2);
        startRotateAnimation(guangquan2Img);

        ImageView guangquan3Img = (ImageView) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_main_guangquan);
        Animation guangquan3Anim = AnimationUtils.loadAnimation(this, oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.anim.taisui_alpha_change);
        guangquan3Img.startAnimation(guangquan3Anim);
        // 引导引导界面，只出现一次 false为未执行引导activity
        if (!preferences.getBoolean("guide_activity", false)) {
            // onStart sets this back to 0 when it starts the animation for the first time.
            progressBar.setProgress(80);
            showFirstDialog();
            LogUtil.log("bool", "------------->" + preferences.getBoolean("guide_activity", false));
            markGuideShown();

            ArrayList<UserInfo> userInfolist = new SQLiteDataHelper(this).tableOf(new UserInfo()).queryRows(new Bundle());
            // With exactly one stored user, that row's id is recorded as "user_use_id" in the
            // "userData" preferences. With zero or several rows, nothing is written.
            if (userInfolist.size() == 1) {
                SharedPreferences uId = this.getSharedPreferences("userData", MODE_PRIVATE);
                Editor edi = uId.edit();
                edi.putInt("user_use_id", userInfolist.get(0).id);
                edi.commit();
            }
            this.getSharedPreferences("userData", MODE_PRIVATE).getInt("user_use_id", -1);
            // Every table row becomes a person through addPerson. Each call makes the new person
            // the default, so the last row in the list ends as the default person.
            for (UserInfo uinfo : userInfolist) {
                long[] aa_buy = loadBuyData(this, uinfo.userName);
                int intgongde = (int) aa_buy[1];
                int buyongfengday = 0;
                // all_buy_long is cast to int before the comparison. The value -1 grants a fixed
                // 365 days.
                if (intgongde == -1) {
                    buyongfengday = 365;
                } else {
                    // longtime1 is the day count from buy_time to now. longtime2 is the count from
                    // the epoch (end2 reset to 0) to the instant stored in buy_long. Their
                    // difference is the remaining days, clamped at 0. For example, 30 - 10 gives
                    // 20 days, while an expired window gives 0.
                    Calendar end2 = Calendar.getInstance();
                    Calendar start2 = Calendar.getInstance();
                    start2.setTimeInMillis(aa_buy[2]);
                    int longtime1 = (int) CalendarUtil.daysBetween(start2, end2);
                    start2.setTimeInMillis(aa_buy[0]);
                    end2.setTimeInMillis(0);
                    int longtime2 = (int) CalendarUtil.daysBetween(end2, start2);
                    buyongfengday = longtime2 - longtime1;
                    if (buyongfengday <= 0) {
                        buyongfengday = 0;
                    }
                    LogUtil.log("times", uinfo.userName + "------------->day1---" + longtime1 + "------->day2---" + longtime2 + "----gongde>" + uinfo.userGongDe);
                }
                // A positive day count marks the person as having bought, through
                // Person_first_diandeng inside addPerson.
                addPerson(uinfo.userName, uinfo.userBirthdate, buyongfengday, uinfo.userGongDe);
            }
        }
    }

    private void markGuideShown() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        Editor editor = settings.edit();
        editor.putBoolean("guide_activity", true);
        editor.commit();
    }

    /**
     * Does nothing while "qidong" is already true. When "aso_taisui" is true, "qidong" is forced
     * to false. Otherwise the launch count goes up by one and "qidong" turns true on a second or
     * later launch on the same day of the year, or fewer than 6 days after the stored day.
     */
    private void updateStartupCount() {
        Calendar cal = Calendar.getInstance();
        int today = cal.get(Calendar.DAY_OF_YEAR);
        Editor editor = preferences.edit();
        if (!preferences.getBoolean("aso_taisui", false)) {
            boolean qidong = preferences.getBoolean("qidong", false);
            if (!qidong) {
                int lastOpeneDay = preferences.getInt("qidongday", 0);
                int openTimes = preferences.getInt("qidongcishu", 0);
                openTimes++;
                // Example: the first launch stores today and count 1. A launch later the same day
                // sees count 2 and sets qidong. A launch 10 days later falls to the else branch,
                // storing the new day and count 2.
                if (lastOpeneDay == today && openTimes > 1) {
                    editor.putBoolean("qidong", true).commit();
                } else if ((today - lastOpeneDay) < 6 && openTimes > 1) {
                    editor.putBoolean("qidong", true).commit();
                } else {
                    editor.putBoolean("qidong", false).commit();
                    // The stored day is kept only when it lies exactly one day after today. In
                    // every other case it moves to today.
                    if ((lastOpeneDay - today) != 1) {
                        editor.putInt("qidongday", today).commit();
                    }
                    editor.putInt("qidongcishu", openTimes).commit();
                }
                LogUtil.log("aso", "ASO_QIDONG_DAY->" + lastOpeneDay);
                LogUtil.log("aso", "ASO_QIDONG_CISHU->" + openTimes);
            }
        } else {
            editor.putBoolean("qidong", false).commit();
        }
    }

    /**
     * Builds a "QiFuMingDeng" PersonMap. Every counter is zeroed, and the three lamp LastTime
     * values and PersonQifuUpdataTime are stamped with the same current time. Only the days and
     * merit arguments are kept. The new person is stored, made the default for the next
     * refreshUserData, and announced with a toast.
     */
    protected void addPerson(String name, long birthday, int zhinianxingjundays, int person_gongde) {
        PersonMap person = PersonMap.newInstance(name, 0, birthday, 0, "QiFuMingDeng");

        long currentTimeMillis = Calendar.getInstance().getTimeInMillis();
        person.putLong("PersonQifuUpdataTime", currentTimeMillis);

        person.putInt("PersonXingjunDays", 0);
        person.putInt("PersonShengnianDays", 0);
        person.putInt("PersonZhinianDays", zhinianxingjundays);

        person.putInt("PersonDengYouFengXingJunLastTime", 0);
        person.putInt("PersonDengYouShengNianLastTime", 0);
        person.putInt("PersonDengYouZhiNianLastTime", 0);

        person.putInt("PersonGongFengXingJunDay", 0);
        person.putInt("PersonGongFengShengNianDay", 0);
        person.putInt("PersonGongFengZhiNianDay", 0);

        person.putInt("PersonXingJunDengDay", 0);
        person.putInt("PersonShengNianDengDay", 0);
        person.putInt("PersonZhiNianDengDay", 0);

        person.putLong("PersonXingJunDengLastTime", currentTimeMillis);
        person.putLong("PersonShengNianDengDayLastTime", currentTimeMillis);
        person.putLong("PersonZhiNianDengDayLastTime", currentTimeMillis);

        person.putInt("PersonXingjunLastDays", 0);
        person.putInt("PersonShengnianLastDays", 0);
        person.putInt("PersonZhinianLastDays", 0);

        person.putInt("Peesonxingjun_xiang_day", 0);
        person.putInt("Personshengnian_xiang_day", 0);
        person.putInt("Personzhinian_xiang_day", 0);

        person.putInt("Peesonxingjun_cha_day", 0);
        person.putInt("Personshengnian_cha_day", 0);
        person.putInt("Personzhinian_cha_day", 0);

        person.putInt("Person_gongde", person_gongde);

        person.putInt("Personhuantaisui_cha_day", 0);
        person.putInt("Personhuantaisui_shaojinyi_day", 0);
        person.putInt("Personhuantaisui_xiang_day", 0);

        person.putInt("Person_xingjun_gongpin_day", 0);
        person.putInt("Person_shengnian_gongpin_day", 0);
        person.putInt("Person_zhinian_gongpin_day", 0);

        person.putBoolean("PersonXingJunDengGouMai", false);
        person.putBoolean("PersonShengNianDengGouMai", false);
        person.putBoolean("PersonZhiNianDengGouMai", false);

        // Person_first_diandeng is false only for a positive day count, so 0, and the clamped
        // values that can arrive from the migration, leave it true.
        if (zhinianxingjundays > 0) {// 代表买过
            person.putBoolean("Person_first_diandeng", false);
        } else {
            person.putBoolean("Person_first_diandeng", true);
        }

        UserDataStore.addPerson(this, person);
        MobclickAgent.onEvent(getActivity(), "用户建档");
        AppPrefs.setDefaultPersonId(getActivity(), person.getID());

        Toast.makeText(getActivity(), oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.string.taisui_add_person_success, Toast.LENGTH_LONG).show();
    }

    /**
     * Resets canStart before launching so the start button works again on return. The current
     * personMap is passed under the "PersonMap" extra.
     */
    public void startGongfengActivity() {
        canStart = true;
        Intent intent = new Intent(this, TaisuiGongfengActivity.class);
        intent.putExtra("PersonMap", personMap);
        startActivity(intent);
    }

    public void showFirstDialog() {
        // The dialog is kept in a field so that its button's listener can dismiss it.
        taisuiFirstDialog = new FullScreenDialog(this);
        taisuiFirstDialog.setContentView(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.layout.new_taisui_firstdialog);
        ImageButton btn = (ImageButton) taisuiFirstDialog.findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_first_ib);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                taisuiFirstDialog.dismiss();
            }
        });
        taisuiFirstDialog.show();
    }

    /**
     * Schedules a capture 2000 ms later on the calling thread's looper. The file name is fixed,
     * "<class simple name>.shot" in the cache dir, and it is written only when missing. The first
     * successful JPEG at quality 60 is therefore kept, and later calls leave it as it is.
     */
    public void saveScreenshot() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                File file = new File(CacheDirUtil.getCacheDirOrDefault(TaisuiMainActivity.this) + File.separator + TaisuiMainActivity.class.getSimpleName() + ".shot");
                if (!file.exists()) {
                    Bitmap src = ScreenshotUtil.captureScreen(TaisuiMainActivity.this);
                    if (src != null) {
                        FileUtils.saveBitmap(src, file, Bitmap.CompressFormat.JPEG, 60);
                    }
                }
            }
        }, 2000);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id. Ids that match none of the five branches are ignored.
        if (v.getId() == oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_start_baitaisui_ib) {
            // canStart is cleared before navigating and restored on both paths. When no default
            // person exists, the user is sent to AddPersonActivity.
            if (canStart) {
                canStart = false;
                if (personMap != null) {
                    startGongfengActivity();
                } else {
                    canStart = true;
                    startActivity(new Intent(this, AddPersonActivity.class));
                }
            }
        } else if (v.getId() == oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_huantaisui) {
            if (personMap != null) {
                Intent intent = new Intent(this, HuantaisuiActivity.class);
                intent.putExtra("PersonMap", personMap);
                // Request code 1 asks for a result from HuantaisuiActivity. Without a person, the
                // add-person screen opens instead.
                startActivityForResult(intent, 1);
            } else {
                startActivity(new Intent(this, AddPersonActivity.class));
            }
        } else if (v.getId() == oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_setting) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (v.getId() == oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_zengjia_user_iv) {
            startActivity(new Intent(this, AddPersonActivity.class));
        } else if (v.getId() == oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.taisui_more) {
            startActivity(new Intent(this, ZaixiancesuanActivity.class));
        }
    }

    public void onClickZaixiancesuan() {
        startActivity(new Intent(this, ZaixiancesuanActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.layout.new_taisui_activity_main_test);
        SaveOrderService.start(getActivity());
        try {
            // The guide is keyed by the installed versionCode, so each new version shows it once.
            // If the package cannot be looked up, the launch intent is started anyway.
            int verCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            if (!GuideSettings.isActionShown(this, String.valueOf(verCode))) {
                startActivity(getTaisuiApp().createLaunchIntent(this));
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
            startActivity(getTaisuiApp().createLaunchIntent(this));
        }

        // The start record is updated before isFirstStart is read. On a first start, a
        // notification is shown and FuPrefs records the first-start flag.
        AppUtil.updateStartRecord(this);
        boolean isFirstStart = AppUtil.isFirstStart(this);
        if (isFirstStart) {
            NotifyReceiver.showDadeNotification(this);
            FuPrefs.saveFirstQingFu(getActivity(), true);
        }

        Intent intent = getIntent();
        boolean isShowedNewDialog = intent.getBooleanExtra("key_is_showed_new_dialog", false);
        // Set when the activity is opened through the notification path. It opens FyChoiceActivity
        // with ext_data 1 and ext_data_1 -1 and cancels the notification with id
        // NotifyReceiver.notifyDadeLayout.
        if (isShowedNewDialog) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Intent i = new Intent(this, FyChoiceActivity.class);
            int ext_data_0_atao = 1;
            int type = -1;
            i.putExtra("ext_data", ext_data_0_atao);
            i.putExtra("ext_data_1", type);
            startActivity(i);
            manager.cancel(NotifyReceiver.notifyDadeLayout);
        }
        // This has to come before refreshUserData and updateStartupCount, which both dereference
        // preferences. onStart then calls refreshUserData again, so on launch it runs twice.
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        bindViews();
        refreshUserData();
        updateStartupCount();
        initAdSdk();
        loadActivityButton((ImageView) findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.new_year_img));
        // Created last. onKeyDown needs it before the first back press posts hideExitTipRunnable.
        exitHandler = new Handler();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On a second press inside the window, the pending reset is cancelled and the toast
            // hidden before the superclass handles the key.
            if (exitPending) {
                exitHandler.removeCallbacks(hideExitTipRunnable);
                if (exitToast != null) {
                    exitToast.cancel();
                }
                return super.onKeyDown(keyCode, event);
            } else {
                // On the first press, a single Toast instance is reused, the key is consumed, and
                // the window closes after 3000 ms.
                exitPending = true;
                if (exitToast == null) {
                    exitToast = Toast.makeText(this, oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.string.baitaisui_back_exit_tips, Toast.LENGTH_SHORT);
                }
                exitToast.show();
                exitHandler.postDelayed(hideExitTipRunnable, 3000);
                return true;
            }
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    protected void onPause() {
        // A screenshot is scheduled on each pause, but the write happens only if the file is still
        // missing.
        saveScreenshot();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Picks up a default person chosen elsewhere, such as one just added in AddPersonActivity,
        // before the bar is set.
        refreshUserData();
        if (!progressStarted) {
            progressBar.setProgress(0);
            // The worker sleeps 1000 ms once, then 20 ms per step, posting a 0x109 tick for each i
            // below maxProgress and a 0x108 when i reaches it. With maxProgress 90, that takes
            // about 1000 + 91 × 20 = 2820 ms. If maxProgress is above 99, the loop ends at i = 99
            // without sending 0x108.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < 100; i++) {
                        try {
                            if (i == 0) {
                                Thread.sleep(1000);
                            }
                            currentProgress = i;
                            Thread.sleep(20);
                            if (i >= maxProgress) {
                                Message m = new Message();
                                m.what = 0x108;
                                progressHandler.sendMessage(m);
                                break;
                            }
                            Message m = new Message();
                            m.what = 0x109;
                            progressHandler.sendMessage(m);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();

            // progressHandler is assigned after the thread starts. The thread's first send comes
            // only after its initial 1000 ms sleep.
            progressHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                    case 0x108:
                        // 进度到达，丢掉还在排队的进度消息
                        removeMessages(0x109);
                        break;
                    case 0x109:
                        // This runs on the main thread, so the interrupt check applies to that
                        // thread. Values above maxProgress are never applied to the bar.
                        if (!Thread.currentThread().isInterrupted() && currentProgress <= maxProgress) {
                            progressBar.setProgress(currentProgress);
                        }
                        break;
                    default:
                        break;
                    }
                    super.handleMessage(msg);
                }
            };
            progressStarted = true;
        } else {
            // On later starts, the bar jumps straight to maxProgress, which refreshUserData may
            // have just recomputed.
            progressBar.setProgress(maxProgress);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain and loss, and each call schedules another delayed screenshot
        // attempt.
        saveScreenshot();
    }

}
