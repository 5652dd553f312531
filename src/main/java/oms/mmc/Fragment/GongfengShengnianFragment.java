/*
 * Runs one offering screen. It binds the altar views and reads the person's stored profile by
 * getID2 through UserDataStore. Each daily act (xiang, cha, lamp, gongpin, burning) shows as done
 * or not by comparing a stored day-of-year with today's. Click handlers change the shared userData
 * profile, save it, then call refreshState and updateTexts to redraw. The lamp flame and the burn
 * effect run as Runnables that repost themselves on view handlers; onDestroy or the burn loop's
 * null check stops them. The host must be a TaisuiGongfengActivity that implements
 * OnFragmentInteractionListener, and the fragment calls into it for the pay dialog, the tea
 * animation and view refreshes.
 */
package oms.mmc.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.app.fragment.BaseMMCFragment;
import oms.mmc.calendar.LunarCalendar;
import oms.mmc.config.AppConfig;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.BaseTaisuiApplication;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.TaisuiGongfengActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.XiangActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.fortunetelling.qifu.animation.ShapeFlowView;
import oms.mmc.fortunetelling.qifu.animation.ViewAnimations;
import oms.mmc.fortunetelling.qifu.database.LampDao;
import oms.mmc.fortunetelling.qifu.lamp.ImageLoaderHelper;
import oms.mmc.fortunetelling.qifu.lamp.IntentLauncher;
import oms.mmc.fu.core.util.FuNavigator;
import oms.mmc.pay.PersonProfile;
import oms.mmc.user.UserDataStore;
import oms.mmc.util.DoubleClickGuard;
import oms.mmc.util.FortuneCalculator;
import oms.mmc.util.LogUtil;
import oms.mmc.util.LongToast;
import oms.mmc.util.PopupOverlay;
import oms.mmc.util.ShortToast;
import oms.mmc.view.LightsFire;
import oms.mmc.view.ShaoFire;
import oms.mmc.widget.FullScreenDialog;
import oms.mmc.widget.OppositeLayout;
import oms.mmc.widget.graphics.SimpleAnimView;

/**
 * dayOfYear is fixed when the view is created. userData is the profile that click handlers change
 * and save, while most update methods reload a fresh copy from UserDataStore by getID2 before
 * reading.
 */
public class GongfengShengnianFragment extends BaseMMCFragment implements View.OnClickListener {

    /**
     * Read from the "param1" and "param2" arguments in onCreate when arguments exist; null
     * otherwise.
     */
    private String firstArg;
    private String secondArg;

    /**
     * Set in onAttach to the host cast to the interface, and cleared in onDetach.
     */
    private OnFragmentInteractionListener listener;
    public View teapotSpace;
    private View rootView;
    public SimpleAnimView teaAnimView;
    private TaisuiGongfengActivity activity;
    /**
     * True from the start of a burn in onShaojinyiClick until onBurnFinished; while true,
     * refreshState only hides the bottom buttons instead of redrawing the items.
     */
    private boolean isBurning;
    /**
     * Name for the birth year, filled by updateZodiacImage and put into the shuwen text; it stays
     * empty until that method has run.
     */
    private String yearName = "";
    boolean isVisibleFlag = true;
    /**
     * Today's day of the year (1 to 366), taken once in loadCurrentDay. Every did-it-today check
     * subtracts a stored day from this and treats zero as done.
     */
    int dayOfYear;

    /**
     * Overlay that shows the touch hint over the brazier; onDestroy sets it to null.
     */
    public PopupOverlay touchEffect;


    private ImageView guangquanImage;

    private ImageView guangquan2Image;
    private TextView chaText;
    private TextView diandengText;
    private TextView fuyunText;
    private TextView shaojinyiText;
    private TextView xiangluText;
    private TextView jieshaoText;
    private TextView dengDaysText;
    private TextView gongfengDaysText;
    private TextView gongdeText;
    /**
     * Profile that the click handlers change and save. initialize takes it from the host, and
     * initBars replaces it with a copy reloaded from UserDataStore.
     */
    PersonProfile userData;

    private ImageView baoImage;
    private ImageView cesuanImage;
    private ImageView xiangluImage;
    private ImageView chaImage;
    private ImageView diandengImage;
    private ImageView fuyunImage;
    private ImageView shaojinyiImage;
    private Button xiangButton;
    private ImageView qifuDengImage;
    private ShapeFlowView qifuDengAnimView;
    private ViewGroup lampContainer;
    private OppositeLayout gongpinLayout;
    private Button shanggongpinButton;
    private View yizhiView = null;
    private View water1View = null;
    private View water2View = null;
    private View water3View = null;
    private OppositeLayout bottomButtonsLayout;
    private LightsFire lightsFire;
    /**
     * The flame redraw task that is running now, kept so a new one can remove the old one and
     * onDestroy can stop it.
     */
    private Runnable fireRedraw;
    ViewGroup burnContainer;

    public Dialog shuwenDialog;
    private ImageView zodiacImage;

    private int yellowColor;
    private int whiteColor;
    private Button firstDiandengButton;
    private TextView dayText;
    private ProgressBar progressBar;
    /**
     * Shared by the first-lamp, lamp-progress and pingan dialogs; each show replaces the
     * reference.
     */
    private FullScreenDialog dialog; 

    /**
     * Cup holder ids indexed by showLamp, so valid indexes are 0 to 2.
     */
    private int[] cupIds = { R.id.taisui_shengnian_cup1, R.id.taisui_shengnian_cup2, R.id.taisui_shengnian_cup3 };

    //太岁像图片
    int[] zodiacImages = {R.drawable.taisui_taisuixiang_1958, R.drawable.taisui_taisuixiang_1960, R.drawable.taisui_taisuixiang_1961, R.drawable.taisui_taisuixiang_1967,
            R.drawable.taisui_taisuixiang_1970, R.drawable.taisui_taisuixiang_1972, R.drawable.taisui_taisuixiang_1973, R.drawable.taisui_taisuixiang_1979, R.drawable.taisui_taisuixiang_1982,
            R.drawable.taisui_taisuixiang_1984, R.drawable.taisui_taisuixiang_1985, R.drawable.taisui_taisuixiang_1958, R.drawable.taisui_taisuixiang_1991, R.drawable.taisui_taisuixiang_1994,
            R.drawable.taisui_taisuixiang_1996, R.drawable.taisui_taisuixiang_1997, R.drawable.taisui_taisuixiang_2006, R.drawable.taisui_taisuixiang_2003, R.drawable.taisui_taisuixiang_2009,
            R.drawable.taisui_taisuixiang_2015 };

    /**
     * Host contract checked in onAttach. It declares no methods, so it only marks which activities
     * may host this fragment.
     */
    public interface OnFragmentInteractionListener {
       
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the caller adds the returned view to the container.
        return inflater.inflate(R.layout.fragment_gongfeng_shengnian, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Without arguments both fields stay null.
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }

        // Hides the base fragment's bottom bar and navigation for this screen.
        setBottomBarVisible(false);
        setNavigationEnabled(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        // The cast requires a TaisuiGongfengActivity host; any other activity fails here with
        // ClassCastException.
        activity = (TaisuiGongfengActivity) getActivity();
        initialize();
    }

    private void initialize() {
        // The order below matters: today must be known before the setup compares stored days with
        // it, and the views must be bound before setupAnimations reads them.
        userData = activity.profile;
        
        loadCurrentDay();
        bindViews();
        setupAnimations();
        activity.onFragmentReady();
        // Reloads the profile from storage and redraws the xiang button, gongpin, texts and lamp
        // glow.
        initBars();//设置bar条
    }

    private void loadCurrentDay() {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());
        // DAY_OF_YEAR counts from 1, so 1 February gives 32.
        dayOfYear = now.get(Calendar.DAY_OF_YEAR);
    }

    private void bindViews() {
        baoImage = (ImageView) rootView.findViewById(R.id.taisui_shengnian_bao);
        qifuDengImage = (ImageView) rootView.findViewById(R.id.taisui_xingjun_qfdeng);
        qifuDengAnimView = (ShapeFlowView) rootView.findViewById(R.id.taisui_xingjun_qfdeng_anim);
        cesuanImage = (ImageView) rootView.findViewById(R.id.taisui_huantaisui_cesuan);

        xiangButton = (Button) rootView.findViewById(R.id.taisui_shengnian_xianglu);
        lampContainer = (ViewGroup) rootView.findViewById(R.id.taisui_shengnian_deng);

        zodiacImage = (ImageView) rootView.findViewById(R.id.taisui_shengnianxiang);

        //茶
        teaAnimView = (SimpleAnimView) rootView.findViewById(R.id.shengnian_tea_anim);
        // Created here so that showBrazierView has an overlay for its hint and onDestroy has one
        // to remove.
        touchEffect = new PopupOverlay(getActivity());
        /*setting button.*/
        xiangluImage = (ImageView) rootView.findViewById(R.id.taisui_shengnian_xianglu_iv);
        chaImage = (ImageView) rootView.findViewById(R.id.taisui_shengnian_cha);
        diandengImage = (ImageView) rootView.findViewById(R.id.taisui_shengnian_diandeng);
        fuyunImage = (ImageView) rootView.findViewById(R.id.taisui_shengnian_fuyun);
        shaojinyiImage = (ImageView) rootView.findViewById(R.id.taisui_shengnian_shaojinyi);
        gongpinLayout = (OppositeLayout) rootView.findViewById(R.id.taisui_shengnian_gongpin);
        shanggongpinButton = (Button) rootView.findViewById(R.id.taisui_shengnian_shanggongpin);

        yizhiView = rootView.findViewById(R.id.taisui_shengnian_yizhi);//当天焚烧之后隐藏的view

        water1View = rootView.findViewById(R.id.taisui_shengnian_water1);
        water2View = rootView.findViewById(R.id.taisui_shengnian_water2);
        water3View = rootView.findViewById(R.id.taisui_shengnian_water3);

        /*text views */
        xiangluText = (TextView) rootView.findViewById(R.id.taisui_shengnian_xianglu_text);
        chaText = (TextView) rootView.findViewById(R.id.taisui_shengnian_cha_text);
        diandengText = (TextView) rootView.findViewById(R.id.taisui_shengnian_diandeng_text);
        fuyunText = (TextView) rootView.findViewById(R.id.taisui_shengnian_fuyun_text);
        shaojinyiText = (TextView) rootView.findViewById(R.id.taisui_shengnian_shaojinyi_text);
        jieshaoText = (TextView) rootView.findViewById(R.id.taisui_shengnian_jieshao);
        gongfengDaysText = (TextView) rootView.findViewById(R.id.taisui_shengnian_gongfeng_days);
        gongdeText = (TextView) rootView.findViewById(R.id.taisui_shengnian_gongde);
        dengDaysText = (TextView)rootView.findViewById(R.id.taisui_shengnian_deng_days);
        /*焚烧事件*/
        burnContainer = (ViewGroup) rootView.findViewById(R.id.taisui_shengnian_frl_burn);
        bottomButtonsLayout = (OppositeLayout) rootView.findViewById(R.id.taisui_shengnian_bottom_buttons);
        teapotSpace = rootView.findViewById(R.id.taisui_shengnian_teapot_space);
        teapotSpace.setVisibility(View.VISIBLE);

        //测算入口隐藏
        BaseTaisuiApplication application = (BaseTaisuiApplication) getActivity().getApplication();
        // In test mode the cesuan entry is hidden, though its click listener is still set below.
        if (application.isTestMode()) {
            cesuanImage.setVisibility(View.GONE);
        } 
        // Listeners are bound last because every target view must already be found.
        bindClickListeners();
    }

    private void setupAnimations() {
        Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.taisui_alpha_change);
        guangquanImage = (ImageView) rootView.findViewById(R.id.taisui_shengnian_guangquan);
        guangquan2Image = (ImageView) rootView.findViewById(R.id.taisui_shengnian_guangquan2);
        
        // The colours are read before the refresh calls below, which set text colours from them;
        // before this they are still 0.
        whiteColor = getResources().getColor(R.color.baitaisui_white);
        yellowColor = getResources().getColor(R.color.baitaisui_yellow);
        // Only the first glow ring gets this alpha animation. The second ring is rotated by
        // rotateView when the lamp has days left.
        guangquanImage.startAnimation(anim);
        updateGongpinVisibility();//更新工品状态

        refreshState();
        // Runs after refreshState so the water views match the stored cha day.
        updateWaterVisibility();
    }

    /**
     * Records today as the xiang day, adds one gongde and saves. onActivityResult calls it, so a
     * xiang counts as done only once XiangActivity returns the expected result.
     */
    public void addGongde() {
        userData.setShengnianXiangDay(dayOfYear);
        userData.setGongde(userData.getGongde() + 1);
        userData.save(getActivity());
        ShortToast.makeShortToast(getActivity(), getString(R.string.taisui_gongde_tip), Toast.LENGTH_SHORT).show();
    }

    /**
     * Every click goes to this fragment's onClick, which dispatches by view id.
     */
    private void bindClickListeners() {
        baoImage.setOnClickListener(this);
        xiangluImage.setOnClickListener(this);
        chaImage.setOnClickListener(this);
        diandengImage.setOnClickListener(this);
        fuyunImage.setOnClickListener(this);
        shaojinyiImage.setOnClickListener(this);
        cesuanImage.setOnClickListener(this);
        shanggongpinButton.setOnClickListener(this);
        teapotSpace.setOnClickListener(this);
        lampContainer.setOnClickListener(this);
        qifuDengImage.setOnClickListener(this);
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 300 (started by burnXiang) with result code 302 adds gongde. Any other
        // result leaves the xiang day unchanged, so burnXiang will launch again.
        if (requestCode == 300 && resultCode == 302) {
            addGongde();
            // initBars reloads the profile just saved and redraws the screen.
            initBars();
        }
    }

    public void initBars() {//初始化页面:点灯和 香烛
        // Replaces userData with a fresh copy read by getID2, so later saves start from the stored
        // values.
        userData = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
        int daysSinceLastXiang = dayOfYear - userData.getShengnianXiangDay();
        // The second argument is true when the stored xiang day differs from today; for example
        // stored day 40 and today 41 give 1, so true.
        xiangButton.setBackgroundResource(activity.getXiangBackground("shengnian_xiang_position", daysSinceLastXiang!=0));
        updateGongpinVisibility();//更新工品状态
        refreshState();
        updateTexts();
        startLampGlow();
    }

    public void showLamp(int idx) {
        // Looks up the cup group for idx in cupIds and shows its first child; an idx outside 0 to
        // 2 throws ArrayIndexOutOfBoundsException.
        ViewGroup cupGroup = (ViewGroup) rootView.findViewById(cupIds[idx]);
        View cupView = cupGroup.getChildAt(0);
        cupView.setVisibility(View.VISIBLE);
    }

    protected void showLightsFire(final View view) {//显示LightsFire
        // Reads the bought flag from storage rather than from userData, so a flag that lightLamp
        // saved just before is seen here.
        PersonProfile userTid = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
        final boolean shengnianFirst = userTid.isShengNianDengBought();
        // The flag picks the second flame view once; it is then cleared and saved, so the next
        // glow uses the normal flame.
        if (shengnianFirst){
            userData.setShengNianDengBought(false);
            userData.save(getActivity());
        }

        // Posted to the new lamp view so the flame lookup and redraw setup run on the UI thread
        // after the current pass.
        view.post(new Runnable() {

            @Override
            @SuppressLint("NewApi")
            public void run() {
                if (shengnianFirst){
                    lightsFire = (LightsFire) view.findViewById(R.id.view_lights_fire2);
                }else{
                    lightsFire = (LightsFire) view.findViewById(R.id.view_lights_fire);
                }
                lightsFire.setVisibility(View.VISIBLE);
                // Starts 180 ms later, then redraws the flame every 160 ms by reposting itself on
                // the lamp container; any earlier redraw loop is removed first.
                if (fireRedraw != null) {
                    lampContainer.removeCallbacks(fireRedraw);
                }
                fireRedraw = new Runnable() {
                    @Override
                    public void run() {
                        lightsFire.invalidate();
                        lampContainer.postDelayed(this, 160l);
                    }
                };
                lampContainer.postDelayed(fireRedraw, 180l);
            }
        });
    }

    /**
     * Rebuilds the lamp layout on every call, then lights it only when the stored lamp has days
     * left; with 0 days the lamp stays unlit.
     */
    protected void startLampGlow() {
        View lampView = inflateLampView();
        // getRemainingDays2(2) is read from a freshly loaded profile, not from userData.
        int restDaysSinceLastXiang = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2())).getRemainingDays2(2);
        if (restDaysSinceLastXiang > 0) {
            showLightsFire(lampView);
            guangquanImage.setVisibility(View.VISIBLE);
            rotateView(guangquan2Image);
            guangquan2Image.setVisibility(View.VISIBLE);
        }
    }

    protected View inflateLampView() {
        // Removing the old children first keeps a single lamp view in the container, so repeated
        // calls do not stack lamps.
        lampContainer.removeAllViews();
        lampContainer.setVisibility(View.VISIBLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.taisui_deng, null);
        lampContainer.addView(view);        
        return view;
    }

    public void updateGongpinVisibility() {//更新工品状态
        // Zero means the gongpin was offered today, for example stored day 100 and today 100. That
        // shows the offerings and bottom buttons and hides the offer button; any other difference
        // does the reverse.
        int diff = dayOfYear - userData.getShengnianGongpinDay();
        if (diff == 0) {
            gongpinLayout.setVisibility(View.VISIBLE);
            bottomButtonsLayout.setVisibility(View.VISIBLE);
            shanggongpinButton.setVisibility(View.GONE);
            //执行动画
            ViewAnimations.showFlow(qifuDengAnimView, 15, 55, 0.4f);
        } else {
            gongpinLayout.setVisibility(View.GONE);
            bottomButtonsLayout.setVisibility(View.GONE);
            shanggongpinButton.setVisibility(View.VISIBLE);
        }
    }

    public void updateWaterVisibility() {
        // Shows the three water views when cha was given today. Otherwise their visibility is left
        // as the layout set it.
        PersonProfile userTid = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
        int lastCha = dayOfYear - userTid.getShengnianChaDay();
        if (lastCha == 0) {
            water1View.setVisibility(View.VISIBLE);
            water2View.setVisibility(View.VISIBLE);
            water3View.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No today check is made here. The offer button that calls this is hidden by
     * updateGongpinVisibility once today's gongpin day is stored.
     */
    public void contributeGongde() {
        userData.setShengnianGongpinDay(dayOfYear);
        userData.setGongde(userData.getGongde() + 1);
        userData.save(getActivity());
        ShortToast.makeShortToast(getActivity(), getString(R.string.taisui_gongde_tip), Toast.LENGTH_SHORT).show();
    }

    public void updateTexts() {
        PersonProfile userTid = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
        // Values come from storage, so they include anything saved just before this call.
        gongfengDaysText.setText(userTid.getGongFengShengNianDay() + "天");
        gongdeText.setText(userTid.getGongde() + "");
        // The lamp-days text shows getQiFuDays(2) only once shengnian days are above 0
        // (showFirstLampDialog sets 1); before that it shows 0.
        int dengDays = (userTid.getShengnianDays() > 0) ? userTid.getQiFuDays(2) : 0;
        dengDaysText.setText(dengDays + "天");
    }

    public void refreshState() {
        // During a burn the item images are left as they are, which is why onBurnFinished clears
        // isBurning before calling this again.
        if (!isBurning) {
            updateLampImage();
            updateChaImage();
            updateZhiqianImage();
            updateXiangluImage();
            updateTexts();
            updateZodiacImage();
        } else {
            bottomButtonsLayout.setVisibility(View.GONE);
        }
    }

   // 出生年份对应的太岁像和将军介绍
    public void updateZodiacImage() {
            PersonProfile userTid = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
            Calendar time = Calendar.getInstance();
            time.setTimeInMillis(userTid.getCalendarMillis());
            int nianfen = time.get(Calendar.YEAR);
            LogUtil.log("year", "----------------->" + nianfen);
            // 1924年为甲子年，按六十年一轮计算
            nianfen = nianfen - 1924;
            int year = Math.abs(nianfen) % 60;
            String allTalsui[] = getResources().getStringArray(R.array.all_taisui_name);
            String jiangjun[] = getResources().getStringArray(R.array.all_taisui_jiangjun);
            // Cycle index 33 (birth year 1957) uses image 7. Other years use the index mod 20, so
            // 1990 (index 6) and 1950 (index 26) both use image 6.
            if (year == 33) {
                zodiacImage.setImageResource(zodiacImages[7]);
            } else {
                zodiacImage.setImageResource(zodiacImages[year % 20]);
            }
            // Both string arrays are indexed with the 0 to 59 cycle index, so each needs 60
            // entries to avoid ArrayIndexOutOfBoundsException.
            jieshaoText.setText(jiangjun[year]);
            yearName = allTalsui[year];
    }

    // 点灯
    public void updateLampImage() {
        PersonProfile uerTid = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));        
        // The lamp icon follows LampDao.hasPaidLamp: paid shows the lit icon on its own background
        // with yellow text, otherwise the plain icon on black with white text.
        if (LampDao.hasPaidLamp()) {
            diandengImage.setImageResource(R.drawable.new_taisui_diandeng2);
            diandengImage.setBackgroundResource(R.drawable.new_taisui_diandeng_bg);
            diandengText.setTextColor(yellowColor);
        } else {
            diandengImage.setImageResource(R.drawable.new_taisui_diandeng1);
            diandengImage.setBackgroundResource(R.color.baitaisui_black);
            
            diandengText.setTextColor(whiteColor);
        }
    }

    // 请查
    public void updateChaImage() {
        PersonProfile uerTid = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
        // Same today test as the other items: a zero difference shows the filled cup and yellow
        // text.
        int lastCha = dayOfYear - uerTid.getShengnianChaDay();
        if (lastCha == 0) {
            chaImage.setImageResource(R.drawable.new_taisui_cha2);
            chaText.setTextColor(yellowColor);
        } else {
            chaImage.setImageResource(R.drawable.new_taisui_cha1);
            chaText.setTextColor(whiteColor);
        }
    }

    //焚烧符
    public void updateZhiqianImage() {
        PersonProfile uerTid = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
        // A burn done today hides the yizhi view and shows the used state; any other day shows the
        // view again for the next burn.
        int lastDiff = dayOfYear - uerTid.getShengnianLastDays();
        if (lastDiff == 0) {
            shaojinyiImage.setImageResource(R.drawable.new_taisui_zhiqian2);
            shaojinyiText.setTextColor(yellowColor);
            yizhiView.setVisibility(View.GONE);
        } else {
            shaojinyiImage.setImageResource(R.drawable.new_taisui_zhiqian1);
            shaojinyiText.setTextColor(whiteColor);
            yizhiView.setVisibility(View.VISIBLE);
        }
    }

    // 上香 文字变色
    public void updateXiangluImage() {
        PersonProfile uerTid = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
        // Reads the xiang day from storage, so it reflects the day that addGongde saved after
        // XiangActivity returned.
        int lastXiang = dayOfYear - uerTid.getShengnianXiangDay();
        if (lastXiang == 0) {
            xiangluImage.setImageResource(R.drawable.new_taisui_dianxiang2);
            xiangluText.setTextColor(yellowColor);
        } else {
            xiangluImage.setImageResource(R.drawable.new_taisui_dianxiang1);
            xiangluText.setTextColor(whiteColor);
        }
    }

    /**
     * Four cases, checked in order. A first lamp opens the first-lamp dialog. Not lit today with
     * days left adds gongde, stores today and shows progress. Stored days below 1 opens the pay
     * dialog. Otherwise, meaning already lit today with days left, it sets the bought flag and
     * plays the light animation.
     */
    public void lightLamp() {
        MobclickAgent.onEvent(getActivity(), "diandeng", "点击点灯按钮");
        // Prints the remaining lamp days to standard output.
        System.out.println("生年燈剩餘的天數：" + userData.getRemainingDays2(2));
        if (userData.isFirstDiandeng()) {//首次点灯
            showFirstLampDialog();//显示首次点灯收获能量的dialog 
        } else if (dayOfYear - userData.getDengYouShengNianLastTime() != 0 && userData.getRemainingDays2(2) > 0) {//今天尚未点灯且灯油有剩余
            // Example: last lit on day 200, today 201 and 30 days left. Gongde rises by one and
            // day 201 is stored, so a second tap today reaches a later branch.
            userData.setGongde(userData.getGongde() + 1);
            userData.setDengYouShengNianLastTime(dayOfYear);
            userData.save(getActivity());
            rotateView(guangquan2Image);
            startLampGlow();
            showLampProgressDialog();
            activity.refreshViews();
        } else if (new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2())).getRemainingDays2(2) < 1) {//跳到付费窗口
            // Remaining days are re-read from storage for this test; below 1 it sets the host to
            // mode 1 and opens its pay dialog with type 1.
            activity.setCurrentMode(1);
            activity.showPayDialog(1);
            MobclickAgent.onEvent(getActivity(), "fufei", "弹出付费窗");
        } else {//更改数据库状态
            // Saving the flag before startLampGlow lets showLightsFire read it from storage, pick
            // the second flame and clear it.
            userData.setShengNianDengBought(true);
            userData.save(getActivity());
            startLampGlow();
            playLightAnimation();
        }
        // Refreshes item states after any branch; during a burn this only hides the bottom
        // buttons.
        refreshState();
    }

    /**
     * The gongde and first-lamp fields are set only when the dialog button is pressed; until then
     * isFirstDiandeng stays true, so lightLamp opens this dialog again.
     */
    public void showFirstLampDialog() {
        dialog = new FullScreenDialog(getActivity());
        dialog.setContentView(R.layout.taisui_first_diandeng_dialog);
        firstDiandengButton = (Button) dialog.findViewById(R.id.first_diandeng_bt);
        dialog.show();

        firstDiandengButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //收获能量
                userData.setGongde(userData.getGongde() + 1);
                ShortToast.makeShortToast(getActivity(), getActivity().getString(R.string.taisui_gongde_tip), Toast.LENGTH_SHORT).show();
                
                //保存&& 修改太岁灯为非首次状态
                userData.setFirstDiandeng(false);
                // Starts both day counters at 1 and stores the current time, so updateTexts shows
                // lamp days from now on.
                userData.setShengnianDays(1);
                userData.setQiFuDaysShengnian(1);
                userData.setShengNianDengLastTime(Long.valueOf(Calendar.getInstance().getTimeInMillis()));
                userData.save(getActivity());
                
                dialog.dismiss();
                // startLampGlow lights the lamp only if the stored profile now reports days left.
                startLampGlow();
                refreshState();
            }
        });
    }


    /**
     * Shows the elapsed lamp days as progress and as a count out of 365, then a Timer dismisses
     * the dialog 2000 ms later.
     */
    public void showLampProgressDialog() {
        dialog = new FullScreenDialog(getActivity());
        dialog.setContentView(R.layout.taisui_tiandengyou_dialog);

        progressBar = (ProgressBar) dialog.findViewById(R.id.taisui_myxiangyou_progressBar);
        dayText = (TextView) dialog.findViewById(R.id.taisui_mtxiangyou_day_text);

        //Set Percentage
        progressBar.setProgress(userData.getElapsedDays(2));
        // For example, 120 elapsed days shows 120/365.
        dayText.setText(userData.getElapsedDays(2) + "/365");


        dialog.show();

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        },  2000);

    }

    /**
     * Scales the second ring from half to double size around its centre while its alpha moves from
     * 0.5 to 1. This runs over 3 s after a 0.5 s delay, and fillAfter keeps the final state.
     */
    public void playLightAnimation() {
        ScaleAnimation animation = new ScaleAnimation(0.5f, 2.0f, 0.5f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        Animation animation2 = new AlphaAnimation(0.5f, 1.0f);
        animation2.setRepeatMode(Animation.REVERSE);
        animation2.setRepeatCount(Animation.INFINITE);

        Animation rotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.taisui_guang_rotate);
        rotateAnim.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(animation);
        animationSet.addAnimation(animation2);
        animationSet.setFillAfter(true);
        animationSet.setStartOffset(500);
        animationSet.setDuration(3000);
        guangquan2Image.startAnimation(animationSet);
        LongToast.makeLongToast(getActivity(), getString(R.string.taisui_baitaisui_tip6), Toast.LENGTH_SHORT).show();
    }

    /**
     * Logs the event and opens the shop page from AppConfig in the in-app browser.
     */
    public void onClicktaisuibao() {//打开商城页面
        MobclickAgent.updateOnlineConfig(getActivity());
        MobclickAgent.onEvent(getActivity(), "open_shangchen", "点击太岁包按钮");
        WebBrowserActivity.openUrl(getActivity(), AppConfig.SHOP_URL);
    }

    /**
     * Logs the event and opens a fixed web page in the in-app browser.
     */
    public void onClickcesuan() {
         MobclickAgent.updateOnlineConfig(getActivity());
         MobclickAgent.onEvent(getActivity(), "yaoqian", "点击摇签按钮");
         WebBrowserActivity.openUrl(getContext(), "http://touch.fortune.example/collect?channel=appzxcs_az_111112");
    }

    public void onFuyunClick() {//平安福
        showPinganDialog();
    }

    /**
     * After 2 seconds the dialog is dismissed and lingfu 66 is opened, but only if the fragment
     * still has an activity by then.
     */
    public void showPinganDialog() {
        dialog = new FullScreenDialog(getActivity());
        dialog.setContentView(R.layout.taisui_pinganfu_dialog);
        dialog.show();
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                // getActivity returns null once the fragment is detached, so the launch is skipped
                // if the user left within the 2 seconds.
                Activity host = getActivity();
                if (host != null) {
                    // 打开66号灵符
                    FuNavigator.startLingFuById(host, 66);
                }
            }
        }, 2000);
    }

    /**
     * Starts a burn only when no burn is stored for today. The burn itself is recorded later, when
     * the brazier is tapped in showBrazierView.
     */
    public void onShaojinyiClick() {
        int lastDiff = dayOfYear - userData.getShengnianLastDays();
        if (lastDiff != 0) {
            isBurning = true;//更改焚烧符状态为正在焚烧
            showShuwenDialog();
            bottomButtonsLayout.setVisibility(View.GONE);
            burnContainer.setVisibility(View.VISIBLE);
            showBrazierView();
        } else {
            //焚烧符点击预警
            LongToast.makeLongToast(getActivity(), getString(R.string.taisui_baitaisui_tip3), Toast.LENGTH_SHORT).show();
        }
        updateTexts();
    }

    /**
     * Sizes the dialog to 90% of screen width and 70% of height; for example, 1080x1920 pixels
     * gives 972x1344.
     */
    public void showShuwenDialog() {
        shuwenDialog = new Dialog(getActivity(), R.style.MyDialogStyle);

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View mainLayout = inflater.inflate(R.layout.taisui_shuwen_dialog, null, false);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = (int) (metrics.widthPixels * 0.9);
        int height = (int) (metrics.heightPixels * 0.7);;
        ViewGroup.LayoutParams mainParams = new ViewGroup.LayoutParams(width, height);

        shuwenDialog.setContentView(mainLayout, mainParams);
        shuwenDialog.show();

        Button dismissBtn = (Button) mainLayout.findViewById(R.id.shuWenDismiss);
        dismissBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuwenDialog.dismiss();
            }
        });
        
        TextView shuwenTxt = (TextView) mainLayout.findViewById(R.id.fozhou);
        shuwenTxt.setTextSize(15);
        String title = getResources().getString(R.string.taisui_shengnian_title_string);
        String fooText = FortuneCalculator.getLunarDateText(getActivity());
        // The format gets five values in order: the birth date formatted by LunarCalendar, an
        // empty string, yearName, today's lunar date text and the title.
        String format = getResources().getString(R.string.taisui_baitaisui_shuwen_format);

        //生肖、农历日期
        shuwenTxt.setText(String.format(format, LunarCalendar.formatDate(getActivity(), userData.getCalendarMillis()), "", yearName, fooText, title));
    }

    /**
     * The click listener's instance initializer runs here, when the listener is created and not on
     * click. It sets the grass clothes image in the new brazier and shows the touch hint aligned
     * to its right.
     */
    protected void showBrazierView() {
        burnContainer.removeAllViews();
        View brazierView = getActivity().getLayoutInflater().inflate(R.layout.taisui_brazier, null);
        burnContainer.addView(brazierView);
        // Taps are taken on frl_container, which is looked up in rootView rather than in the
        // brazier layout.
        FrameLayout fl = (FrameLayout) rootView.findViewById(R.id.frl_container);
        fl.setOnClickListener(new View.OnClickListener() {
            private final ImageView clothesView;

            {
                clothesView = (ImageView) burnContainer.findViewById(R.id.imv_clothes);
                clothesView.setImageResource(R.drawable.taisui_grass_clothes);
                // 增加炉子点击时添加手势
                PopupOverlay.PopupItem item = new PopupOverlay.PopupItem() {
                    @Override
                    public void adjustMargins(FrameLayout container) {
                        // Places the hint against the clothes image before the default margin
                        // adjustment.
                        updatePosition(clothesView, container);
                        super.adjustMargins(container);
                    }
                };
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageResource(R.drawable.taisui_gently_touch);
                // The drawable id also serves as the view id, the same value passed to showPopup
                // and hidePopup.
                imageView.setId(R.drawable.taisui_gently_touch);
                item.setView(imageView);
                item.setDirection(PopupOverlay.PopupItem.ALIGN_RIGHT);
                touchEffect.addPopup(item);
                touchEffect.showPopup(R.drawable.taisui_gently_touch);
            }

            @Override
            public void onClick(View v) {
                // 记录符咒焚烧日期
                userData.setShengnianLastDays(dayOfYear);
                // 给用户添加功德值
                userData.setGongde(userData.getGongde() + 1);
                // The burn records today, adds one gongde and one gongfeng day, and saves before
                // the animation starts, so the result stands even if the animation is cut short.
                userData.setGongFengShengNianDay(userData.getGongFengShengNianDay() + 1);
                userData.save(getActivity());

                //隐藏手势
                touchEffect.hidePopup(R.drawable.taisui_gently_touch);
                // Removing the listener limits the burn to one tap per brazier.
                v.setOnClickListener(null);//取消按钮监听

                // First tick runs 200 ms after the tap; each later tick reposts itself 150 ms
                // after the previous one.
                burnContainer.postDelayed(new Runnable() {
                    private final ShaoFire fireView;
                    private float scaleStep;
                    private float scaleFactor;

                    {
                        fireView = (ShaoFire) burnContainer.findViewById(R.id.view_pot_fire);
                        fireView.setVisibility(View.VISIBLE);
                        // The fire grows from 0.3 by a step of 0.06 that shrinks by a factor of
                        // 0.9 each tick, so the scale heads toward 0.9 and passes 0.85 after about
                        // 24 ticks.
                        fireView.setScale(0.3f);
                        this.scaleStep = 0.06f;
                        this.scaleFactor = 0.9f;
                    }

                    @Override
                    public void run() {
                        // onDestroy sets burnContainer to null, which stops the loop without
                        // reposting.
                        if (burnContainer != null) {
                            // Past 0.85 the step turns negative and grows by 1.08 each tick, so
                            // the fire shrinks faster and the clothes turn to ash. After the first
                            // shrinking step the scale is below 0.85, so this block runs once.
                            if (fireView.getScale() > 0.85f) {//当比例大于0.85的时候
                                scaleStep = -scaleStep;
                                scaleFactor = 1.08f;
                                clothesView.setImageResource(R.drawable.taisui_ash);
                            }

                            // The clothes fade as the fire grows: scale 0.3 gives alpha 178 and
                            // scale 0.85 gives 38.
                            int alpha = (int) ((1.0f - fireView.getScale()) * 255);
                            clothesView.setAlpha(alpha);

                            fireView.setScale(fireView.getScale() + scaleStep);
                            // Falling below the starting 0.3 ends the burn: the clothes become
                            // opaque again, the fire is hidden, and onBurnFinished redraws the
                            // screen.
                            if (fireView.getScale() < 0.3f) {
                                clothesView.setAlpha(255);
                                fireView.setVisibility(View.GONE);
                                onBurnFinished();
                            } else {
                                scaleStep *= scaleFactor;
                                fireView.invalidate();
                                burnContainer.postDelayed(this, 150l);
                            }
                        }
                    }
                }, 200l);
            }

        });
    }

    /**
     * isBurning is cleared before refreshState, so the full item refresh runs instead of hiding
     * the bottom buttons again.
     */
    protected void onBurnFinished() {//焚烧符点击之后
        isBurning = false;
        // Drops the brazier view so a later burn inflates a new one.
        burnContainer.removeAllViews();
        updateZhiqianImage();
        bottomButtonsLayout.setVisibility(View.VISIBLE);
        refreshState();
        ShortToast.makeShortToast(getActivity(), getString(R.string.taisui_gongde_tip), Toast.LENGTH_SHORT).show();
        LongToast.makeLongToast(getActivity(), getString(R.string.taisui_shaojinyi_text1), Toast.LENGTH_SHORT).show();
        LongToast.makeLongToast(getActivity(), getString(R.string.taisui_shaojinyi_text2), Toast.LENGTH_SHORT).show();
        // Asks the host to refresh its own views after the burn.
        activity.refreshViews();
    }

    @Override
    public void onClick(View v) {
        // The whole if-else chain below is the body of this check, so a tap that DoubleClickGuard
        // reports as a fast double click does nothing.
        if(!DoubleClickGuard.isFastDoubleClick())
        if (v.getId() == R.id.taisui_shengnian_bao) {//点击太岁包
            onClicktaisuibao();
        } else if (v.getId() == R.id.taisui_huantaisui_cesuan) {//点击测算
            onClickcesuan();
        } else if (v.getId() == R.id.taisui_shengnian_xianglu_iv) {//点击上香图片「燃」
            burnXiang();
        } else if (v.getId() == R.id.taisui_shengnian_cha) {//点击请茶图片「请」
            requestCha();
        } else if (v.getId() == R.id.taisui_shengnian_diandeng) {//跳转到灯
            IntentLauncher.launchMainActivity(getContext());
        } else if (v.getId() == R.id.taisui_shengnian_fuyun) {//平安福
            onFuyunClick();
        } else if (v.getId() == R.id.taisui_shengnian_shaojinyi) {//焚烧衣
            onShaojinyiClick();
        } else if (v.getId() == R.id.taisui_shengnian_shanggongpin) {//上供品
            // Offers gongpin, then hides the offer button and updates the counters.
            contributeGongde();
            updateGongpinVisibility();
            updateTexts();
        }else if (v.getId() == R.id.taisui_shengnian_teapot_space) {
            MobclickAgent.onEvent(getActivity(), "gongzhuo_chahu", "点击供桌上的茶壶");//记录所点击的壶
        }else if (v.getId() == R.id.taisui_shengnian_deng) {
            MobclickAgent.onEvent(getActivity(), "gongzhuo_mingdeng", "点击供桌上的灯");//记录所点击的灯
            // Tapping the lamp itself runs lightLamp; the diandeng icon above opens a different
            // screen instead.
            lightLamp();
        }else if(v.getId() == R.id.taisui_xingjun_qfdeng){
            MobclickAgent.onEvent(getActivity(), "Open_qifumingdeng", "点击左上角的灯");//记录所点击的灯
            IntentLauncher.launchMainActivity(getActivity());
        }
    }

    /**
     * Replaces any interpolator from the animation resource with a linear one whose output equals
     * its input, so the rotation keeps an even speed.
     */
    private void rotateView(ImageView img) {
        Animation rotateAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.taisui_guang_rotate);
        rotateAnim.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        img.startAnimation(rotateAnim);
    }


    /**
     * Opens XiangActivity with request code 300 when no xiang is stored for today. The day and
     * gongde are recorded only in onActivityResult, so the redraw at the end of this method still
     * shows the old state.
     */
    public void burnXiang() {
        MobclickAgent.onEvent(getActivity(), "shagnxiang", "点击上香按钮");
        int lastXiang = dayOfYear - userData.getShengnianXiangDay();
        if (lastXiang != 0) {
            // Tells the host the xiang type before the launch.
            activity.setXiangType(1);
            startActivityForResult(new Intent(getActivity(), XiangActivity.class), 300);
        } else {
            LongToast.makeLongToast(getActivity(), getString(R.string.taisui_baitaisui_tip1), Toast.LENGTH_SHORT).show();
        }
        updateXiangluImage();
        updateTexts();
    }

    /**
     * The tea pour animation plays in both branches; only the first cha of the day stores the day
     * and adds gongde.
     */
    public void requestCha() {
        MobclickAgent.onEvent(getActivity(), "qingcha", "点击请查按钮");
        int lastDiff = dayOfYear - userData.getShengnianChaDay();
        if (lastDiff != 0) {
            //请查.
            userData.setShengnianChaDay(dayOfYear);
            userData.setGongde(userData.getGongde() + 1);
            userData.save(getActivity());
            //显示倒茶的动画
            activity.setCurrentMode(1);
           
            activity.teaPourAnimator.startAnimation();
            ShortToast.makeShortToast(getActivity(), getString(R.string.taisui_gongde_tip), Toast.LENGTH_SHORT).show();
        } else {
            //显示倒茶的动画...
            activity.setCurrentMode(1);
            activity.teaPourAnimator.startAnimation();
        }
        updateChaImage();
        updateTexts();
        // A Handler created without arguments uses the current thread's looper, here the main
        // thread of the click, and asks the host to refresh its views 13 seconds later.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.refreshViews();
            }
        }, 13000);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails fast with a RuntimeException when the host activity does not implement the
        // listener interface.
        if (activity instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) activity;
        } else {
           throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference once detached.
        listener = null;
    }

    @Override
    public void onDestroy() {
        // Stops the flame redraw loop, clears animations and drops view references; setting
        // burnContainer to null also ends a running burn loop at its next tick.
        super.onDestroy();
        if (fireRedraw != null) {
            lampContainer.removeCallbacks(fireRedraw);
            fireRedraw = null;
        }
        water2View.clearAnimation();
        water2View = null;
        water3View.clearAnimation();
        water3View = null;
        water1View.clearAnimation();
        water1View = null;
        burnContainer.clearAnimation();
        burnContainer.removeAllViews();
        burnContainer = null;
        guangquanImage.clearAnimation();
        guangquanImage = null;
        guangquan2Image.clearAnimation();
        guangquan2Image = null;
        touchEffect.removeLayout();
        touchEffect = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (touchEffect != null) {
            touchEffect.hidePopup(R.drawable.taisui_gently_touch);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-null qifuDengImage means bindViews has run. The lamp image is reloaded through
        // LampDao and the diandeng icon redrawn, so a changed paid-lamp state shows on return.
        if(qifuDengImage != null){
            LampDao.showLampImage(ImageLoaderHelper.getInstance(getActivity()), qifuDengImage);
            updateLampImage();
        }
    }
}
