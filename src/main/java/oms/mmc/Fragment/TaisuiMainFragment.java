/*
 * Home screen that shows the current person, fills a progress bar to that person's luck score and
 * routes taps to the other screens. onViewCreated binds the views and listeners, starts the glow
 * animations, shows a one-time guide dialog tracked by a preference flag, and schedules a one-time
 * screenshot. Each onResume calls refreshUser, which reads the person from the MainActivity host
 * and scores the lunar birthday, or falls back to a demo name and a score of 90. On the first run
 * a background thread counts up and posts step messages to handler1, which moves the bar on the
 * main thread.
 */
package oms.mmc.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velviria.core.share.guide.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;

import oms.mmc.app.fragment.BaseMMCFragment;
import oms.mmc.calendar.LunarCalendar;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.AddPersonActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.MainActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.PersonManagerActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.SettingActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.TaisuiGongfengActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.WebBrowserActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.ZaixiancesuanActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.numerology.CalendarUtil;
import oms.mmc.numerology.Lunar;
import oms.mmc.pay.PersonProfile;
import oms.mmc.user.PersonMap;
import oms.mmc.util.CacheDirUtil;
import oms.mmc.util.FileUtils;
import oms.mmc.util.FortuneCalculator;
import oms.mmc.util.OnlineConfig;
import oms.mmc.util.ScreenshotUtil;
import oms.mmc.widget.FullScreenDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Main page fragment. Activities that contain this fragment
 * must implement the {@link TaisuiMainFragment.OnFragmentInteractionListener}
 * interface.
 */
public class TaisuiMainFragment extends BaseMMCFragment implements View.OnClickListener {
    /**
     * Argument keys; onCreate copies their string values into paramOne and paramTwo.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String paramOne;
    private String paramTwo;

    /**
     * Set from the host in onAttach and cleared in onDetach.
     */
    private OnFragmentInteractionListener mListener;
    private LinearLayout personMalLlv;
    private ImageButton mainsettingBtn  ;
    private ImageButton mainMoreBtn ;
    private ImageView mainStartBiatTaisuiBtn ;
    private ImageButton managerUserBtn ;
    private TextView userNameTv ;
    private TextView userDayTv ;
    private ProgressBar progressBar;  //进度条
    private MainActivity mainActivity;
    /**
     * Person returned by MainActivity.getCurrentPerson, or null; the start button opens the
     * offering screen only when this is set.
     */
    private PersonMap man;
    /**
     * Written by the counting thread and read by handler1 when a message is handled, so each
     * message shows the newest step rather than the step at send time.
     */
    private int progressValue;
    /**
     * Becomes true after the first animated fill, so later resumes set the bar straight to the
     * score.
     */
    private boolean isFirst = false;
    private Handler handler1 ;
    /**
     * Message codes for handler1: finish ends the fill, ing asks for one bar step.
     */
    private int finish = 0x108;
    private int ing = 0x109;
    private FullScreenDialog dialog;
    private SharedPreferences sp;
    /**
     * Value the bar fills to; refreshUser sets it to 90 when there is no person.
     */
    private int score = 90;


    /**
     * 在线参数
     * @param activitybuttonimg
     */
    private   void setActivitybutton(ImageView activitybuttonimg){
        // Reads the online parameter as JSON and does nothing when the value is empty or the view
        // is null.
        String param = "activitybutton"  ;
        String value = OnlineConfig.getConfigParam(getActivity(), param);
        if(!TextUtils.isEmpty(value) && activitybuttonimg != null ){
            try {
                final JSONObject jsonObject = new JSONObject(value) ;
                boolean isOpen = jsonObject.optBoolean("isopen",false) ;
                if(isOpen){
                    long startTime = jsonObject.optLong("startTime",0) ;
                    long endTime = jsonObject.optLong("endTime",0);
                    // startTime and endTime are compared in seconds, and both ends are inclusive:
                    // with start 100 and end 200, a time of 150 shows the button. Outside the
                    // window, visibility is left as it was.
                    long currentTime = System.currentTimeMillis()/1000;
                    if(currentTime >= startTime && currentTime <= endTime){
                        final String iconUrl = jsonObject.optString("iconUrl");
                        final String url = jsonObject.optString("url");
                        // The click opens the configured url in the in-app browser.
                        activitybuttonimg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                WebBrowserActivity.openUrl(getActivity(), url);
                            }
                        });
                        new ImageLoader(getActivity()).display(iconUrl,activitybuttonimg);

                        activitybuttonimg.setVisibility(View.VISIBLE);

                    }
                }else{
                    // A parameter with isopen false, or with isopen missing, hides the button.
                    activitybuttonimg.setVisibility(View.GONE);
                }

            }catch (JSONException je){
                je.printStackTrace();
                // JSON that fails to parse also hides the button.
                activitybuttonimg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 星光动画
     */
    private void starAnim() {
        ImageView imageView = (ImageView) findViewById2(R.id.taisui_baitaisui_guangquan);
        // Two images pulse with the same alpha animation, and a third rotates.
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.taisui_alpha_change);
        imageView.startAnimation(anim);

        ImageView im2 = (ImageView) findViewById2(R.id.taisui_main_guangquan2);
        Animation anim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.taisui_guang_rotate);
        // The identity interpolator makes the rotation turn at a steady speed.
        anim2.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        im2.startAnimation(anim2);

        ImageView im1 = (ImageView) findViewById2(R.id.taisui_main_guangquan);
        Animation animation1 = AnimationUtils.loadAnimation(getActivity(), R.anim.taisui_alpha_change);
        im1.startAnimation(animation1);

    }

    /**
     * 控件绑定
     */
    private void bindViews() {
       // Every button sends its clicks to this fragment's onClick, which tells them apart by view
       // id.
       personMalLlv = (LinearLayout) findViewById2(R.id.person_msg_lly);
        mainsettingBtn  = (ImageButton)findViewById2(R.id.taisui_setting);
        mainMoreBtn = (ImageButton)findViewById2(R.id.taisui_more);
        mainStartBiatTaisuiBtn = (ImageView)findViewById2(R.id.taisui_start_baitaisui_ib);
        managerUserBtn = (ImageButton)findViewById2(R.id.taisui_zengjia_user_iv);
        personMalLlv.setOnClickListener(this);
        mainsettingBtn.setOnClickListener(this);
        mainMoreBtn.setOnClickListener(this);
        mainStartBiatTaisuiBtn.setOnClickListener(this);
        managerUserBtn.setOnClickListener(this);
        userNameTv = (TextView)findViewById2(R.id.taisui_user_name);
        userDayTv = (TextView)findViewById2(R.id.taisui_user_day);
        progressBar = (ProgressBar)findViewById2(R.id.taisui_progressBar);
        // The banner is shown or hidden from online configuration each time the views are bound.
        setActivitybutton((ImageView)findViewById2(R.id.new_year_img));
    }

    //借用进度条表示运势等级
    private void refreshUser() {
        // Casts the host, so this fragment only works inside MainActivity.
        mainActivity = ((MainActivity) getActivity());
        man = mainActivity.getCurrentPerson();
        if (man == null) {  //走默认方式
            userNameTv.setText(getResources().getString(R.string.baitaisui_person_demo_name));
            userDayTv.setText(getResources().getString(R.string.baitaisui_person_demo_birthday));
            score = 90;
        } else    {
            PersonProfile mPerson = new PersonProfile(man) ;
            userNameTv.setText(mPerson.getName());
            userDayTv.setText(LunarCalendar.formatDate(getActivity(), mPerson.getCalendarMillis()));
            Lunar lunar;
            long birth;
            // Birth time in millis is put into a Calendar and converted to a lunar date, which
            // FortuneCalculator scores.
            birth = man.getDateTime();
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(birth);
            lunar = CalendarUtil.solarToLunar(cal);
            score = FortuneCalculator.calculateLuckScore(getActivity(), lunar);

        }
        if (!isFirst) {
            // Starts the bar at 0 for the animated fill.
            progressBar.setProgress(0);
            new Thread(new Runnable() {
                public void run() {
                    // After a 500 ms pause, each step sleeps 20 ms and then sends ing, until i
                    // reaches score and sends finish. With a score of 90, 90 steps go out and the
                    // fill takes about 0.5 + 91 × 0.02 ≈ 2.3 s. With a score of 100 or more, the
                    // loop ends after i = 99 without sending finish.
                    for (int i = 0; i < 100; i++) {
                        try {
                            if(i == 0){
                                Thread.sleep(500);
                            }
                            progressValue = i ;
                            Thread.sleep(20);
                            if (i >= score){
                                Message msg = new Message();
                                msg.what = finish;
                                handler1.sendMessage(msg);
                                return ;
                            }else {
                                Message msg = new Message();
                                msg.what = ing;
                                handler1.sendMessage(msg);
                            }
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                    }
                }
            }).start();
            // Created on the thread running onResume, so handleMessage runs on the main thread.
            // The thread's 500 ms first sleep comes before it first uses this field.
            handler1 = new Handler() {
                public void handleMessage(Message msg) {
                    if (msg.what == finish) {
                        // Drops any step still queued, so the bar stays at the score.
                        removeMessages(ing);
                    } else if(msg.what == ing && !Thread.currentThread().isInterrupted()){ //读条未超过当天所属分数时才更新进度
                        // Because progressValue is read when the message is handled, this check
                        // keeps the bar from passing the score.
                        if(progressValue<=score){
                            progressBar.setProgress(progressValue);
                        }
                    }
                    super.handleMessage(msg);
                }

            };
            isFirst = true;
        } else {
            // After the first run, refreshes skip the animation and show the score at once.
            progressBar.setProgress(score);
        }

    }
    /*
    *   第一次引导弹出框，在sp中保存数据
     */
    private void saveSpData() {
        // Stores the flag that onViewCreated checks, so the guide dialog appears only once.
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("guide_activity", true);
        editor.commit();
    }
    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view itself.
        return inflater.inflate(R.layout.fragment_taisui_main,container,false);
    }
    public void initBars(){
        // Full-screen guide dialog; its only button dismisses it. onDestroy also dismisses it.
        dialog = new FullScreenDialog(getActivity());
        dialog.setContentView(R.layout.new_taisui_firstdialog);
        ImageButton firstIb = (ImageButton) dialog.findViewById(R.id.taisui_first_ib);
        firstIb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null)
                dialog.dismiss();
            }
        });
        //第一次加载该界面弹出dialog
     if (dialog != null){
         dialog.show();
     }
    }
    /**
     * 产生截图：延时截取当前界面并保存，
     * 注意：避免每次产生截图，不然比较耗资源
     */
    public void saveScreenshot(){
        //延时截图
       new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The file sits in the cache dir and is named after MainActivity, as
                // MainActivity.shot. Its existence alone decides whether a capture happens.
                File shotPath = new File(CacheDirUtil.getCacheDirOrDefault(getMMCApplication().getApplicationContext())+File.separator+ MainActivity.class.getSimpleName()+".shot");
                if(!shotPath.exists()) {
                    //只保存一次
                    Bitmap bitmap = ScreenshotUtil.captureScreen(getActivity());
                    if (bitmap != null) {
                        // Saved as JPEG at quality 60; a null capture saves nothing.
                        FileUtils.saveBitmap(bitmap, shotPath, Bitmap.CompressFormat.JPEG,60);
                    }
                }
            }
        }, 2000);
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host that does not implement the listener interface fails at attach time with a
        // RuntimeException.
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.person_msg_lly) { //跳转至用户管理界面
            startActivity(new Intent(getActivity(), PersonManagerActivity.class));
        } else if (v.getId() == R.id.taisui_setting) { //设置
            startActivity(new Intent(getActivity(), SettingActivity.class));
        } else if (v.getId() == R.id.taisui_more) { //更多
            startActivity(new Intent(getActivity(), ZaixiancesuanActivity.class));
        } else if (v.getId() == R.id.taisui_start_baitaisui_ib) { //拜太岁
            // With no current person, the start button opens the add-person screen instead.
            if (man != null) {
                MobclickAgent.onEvent(getActivity(), "open_baitaishui", "点击开始拜太岁按钮");
                Intent intent = new Intent(getActivity(), TaisuiGongfengActivity.class);
                // The person travels to the offering screen as the "PersonMap" extra.
                intent.putExtra("PersonMap", man);
                getActivity().startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), AddPersonActivity.class);
                getActivity().startActivity(intent);
            }
        } else if (v.getId() == R.id.taisui_zengjia_user_iv) { //用户管理
            startActivity(new Intent(getActivity(), PersonManagerActivity.class));
        }

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            paramOne = getArguments().getString(ARG_PARAM1);
            paramTwo = getArguments().getString(ARG_PARAM2);
        }
        // Hides the base fragment's bottom bar for this screen.
        setBottomBarVisible(false);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still showing and drops the reference.
        if (dialog != null){
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a person changed in another screen shows up on return.
        refreshUser();
    }
    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnFragmentInteractionListener {
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound before refreshUser runs in onResume, which comes after this method.
        bindViews();
        starAnim();
        // sp is assigned here before saveSpData uses it.
        sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // On first launch, shows the guide and then records that it was shown.
        if(!sp.getBoolean("guide_activity",false)){
            initBars();
            saveSpData();
        }
        // Scheduled on every view creation, but writes only while the screenshot file is missing.
        saveScreenshot();
    }
}
