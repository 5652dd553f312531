/*
 * Runs a daily offering screen in which each action (incense, tea, lamp, offerings, burning) may
 * count once per day-of-year and adds gongde when it does. onViewCreated stores the root view and
 * host activity and calls initAll, which reads today's day-of-year, finds the views, sets colours
 * and lights, notifies the activity and then calls initBars. Per-person state lives in
 * PersonProfile objects built from UserDataStore by getID2(). Handlers write day stamps and
 * counters to userData, save it and refresh icons and texts by comparing stored stamps with
 * dayOfYear. The lamp fire and brazier fire run as self-reposting Runnables on dengContainer and
 * burnLayout; onDestroy removes the first and nulls burnLayout, which stops the second.
 */
package oms.mmc.Fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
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

import oms.mmc.calendar.LunarCalendar;
import oms.mmc.app.WebBrowserActivity;
import oms.mmc.app.fragment.BaseMMCFragment;
import oms.mmc.data.web.WebUrls;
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
import oms.mmc.util.LongToast;
import oms.mmc.util.PopupOverlay;
import oms.mmc.util.ShortToast;
import oms.mmc.view.LightsFire;
import oms.mmc.view.ShaoFire;
import oms.mmc.widget.FullScreenDialog;
import oms.mmc.widget.OppositeLayout;
import oms.mmc.widget.graphics.SimpleAnimView;

/**
 * 太岁值年Fragment.
 */
public class TaisuiZhinianFragment extends BaseMMCFragment implements View.OnClickListener {

    /**
     * Text colour for actions already done today; whiteColor is used otherwise. Both are read in
     * initLights before any icon update uses them.
     */
    private int yellowColor;
    private View rootView;
    /**
     * Host activity, cast in onViewCreated; tabs, pay dialog, tea animation and state refresh are
     * driven through it.
     */
    private TaisuiGongfengActivity activity;
    private ImageView baoImage;
    private ImageView cesuanImage;
    /**
     * Mutable profile that the click handlers change and save. It starts as the activity's profile
     * and is replaced in initBars by a fresh copy loaded from UserDataStore.
     */
    private PersonProfile userData;

    private Button xiangluButton;
    private ViewGroup dengContainer;
    private LightsFire lightsFire;
    /**
     * Current lamp-fire redraw loop, kept so that showLights can cancel the previous loop before
     * starting a new one and onDestroy can stop it.
     */
    private Runnable fireRedraw;

    private TextView gongfengDays;
    private TextView gongdeText;
    private TextView dengDays;
    private TextView dayText;
    private ProgressBar progressBar;
    public Dialog shuwenDialog;

    private View yizhiView;
    private View water1View;
    private View water2View;
    private View water3View;
    private ViewGroup burnLayout;
    private ImageView guangquan;
    private ImageView guangquan2;

    private ImageView xiangImage;
    public SimpleAnimView teaAnim;
    public PopupOverlay teapot;
    private FullScreenDialog dialog;
    private Button firstDengButton;
    private ImageView chaImage;
    private ImageView dengImage;
    private ImageView fuyunImage;
    private ImageView shaojinyiImage;
    private ImageView xiangluImage;
    private OppositeLayout gongpinLayout;
    private Button shanggongpinButton;
    private OppositeLayout bottomButtonsLayout;
    private TextView xiangluText;
    private TextView chaText;
    private TextView dengText;
    private TextView fuyunText;
    private TextView shaojinyiText;
    private ImageView qifuDengImage;
    private ShapeFlowView qifuFlowView;
    private boolean enabled = true;
    /**
     * Day of the year (1 to 366), computed once in initAll; every once-per-day check compares a
     * stored stamp with this value.
     */
    private int dayOfYear;
    /**
     * Cup containers shown by showCup; the index must be 0, 1 or 2.
     */
    private int[] cupIds = {R.id.taisui_zhinian_cup1, R.id.taisui_zhinian_cup2, R.id.taisui_zhinian_cup3};
    public View teapotSpace;
    /**
     * True from the start of a burn in onShaojinyiClick until finishBurning; while set,
     * refreshIcons only hides the bottom buttons.
     */
    private boolean burning;

    private void initDayOfYear() {
        Calendar instance = Calendar.getInstance();
        instance.setTimeInMillis(System.currentTimeMillis());
        dayOfYear = instance.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Must run before setClickListeners and initLights, which use the fields found here. In test
     * mode the cesuan entry is hidden, though its listener is still attached.
     */
    private void initViews() {
        baoImage = (ImageView) rootView.findViewById(R.id.taisui_zhinian_bao);
        cesuanImage = (ImageView) rootView.findViewById(R.id.taisui_huantaisui_cesuan);
        qifuDengImage = (ImageView) rootView.findViewById(R.id.taisui_xingjun_qfdeng);
        qifuFlowView = (ShapeFlowView) rootView.findViewById(R.id.taisui_xingjun_qfdeng_anim);
        xiangluButton = (Button) rootView.findViewById(R.id.taisui_zhinian_xianglu);
        dengContainer = (ViewGroup) rootView.findViewById(R.id.taisui_zhinian_deng);
        xiangImage = (ImageView) rootView.findViewById(R.id.taisui_zhinianxiang);
        teaAnim = (SimpleAnimView) rootView.findViewById(R.id.zhinian_tea_anim);
        teapot = new PopupOverlay(getActivity());
        xiangluImage = (ImageView) rootView.findViewById(R.id.taisui_zhinian_xianglu_iv);
        chaImage = (ImageView) rootView.findViewById(R.id.taisui_zhinian_cha);
        dengImage = (ImageView) rootView.findViewById(R.id.taisui_zhinian_diandeng);
        fuyunImage = (ImageView) rootView.findViewById(R.id.taisui_zhinian_fuyun);
        shaojinyiImage = (ImageView) rootView.findViewById(R.id.taisui_zhinian_shaojinyi);
        gongpinLayout = (OppositeLayout) rootView.findViewById(R.id.taisui_zhinian_gongpin);
        shanggongpinButton = (Button) rootView.findViewById(R.id.taisui_zhinian_shanggongpin);
        xiangluText = (TextView) rootView.findViewById(R.id.taisui_zhinian_xianglu_text);
        chaText = (TextView) rootView.findViewById(R.id.taisui_zhinian_cha_text);
        dengText = (TextView) rootView.findViewById(R.id.taisui_zhinian_diandeng_text);
        fuyunText = (TextView) rootView.findViewById(R.id.taisui_zhinian_fuyun_text);
        shaojinyiText = (TextView) rootView.findViewById(R.id.taisui_zhinian_shaojinyi_text);
        yizhiView = rootView.findViewById(R.id.taisui_zhinian_yizhi);
        water1View = rootView.findViewById(R.id.taisui_zhinian_water1);
        water2View = rootView.findViewById(R.id.taisui_zhinian_water2);
        water3View = rootView.findViewById(R.id.taisui_zhinian_water3);
        gongfengDays = (TextView) rootView.findViewById(R.id.taisui_zhinian_gongfeng_days);
        gongdeText = (TextView) rootView.findViewById(R.id.taisui_zhinian_gongde);
        dengDays = (TextView) rootView.findViewById(R.id.taisui_zhinian_deng_days);
        burnLayout = (ViewGroup) rootView.findViewById(R.id.taisui_zhinian_frl_burn);
        bottomButtonsLayout = (OppositeLayout) rootView.findViewById(R.id.taisui_zhinian_bottom_buttons);
        teapotSpace = rootView.findViewById(R.id.taisui_zhinian_teapot_space);
        teapotSpace.setVisibility(View.VISIBLE);
        // The cast throws ClassCastException if the application is not a BaseTaisuiApplication.
        BaseTaisuiApplication application = (BaseTaisuiApplication) getActivity().getApplication();
        if (application.isTestMode()) {
            cesuanImage.setVisibility(View.GONE);
        }
        setClickListeners();

    }

    private void setClickListeners() {
        baoImage.setOnClickListener(this);
        xiangluImage.setOnClickListener(this);
        chaImage.setOnClickListener(this);
        dengImage.setOnClickListener(this);
        fuyunImage.setOnClickListener(this);
        shaojinyiImage.setOnClickListener(this);
        cesuanImage.setOnClickListener(this);
        shanggongpinButton.setOnClickListener(this);
        teapotSpace.setOnClickListener(this);
        dengContainer.setOnClickListener(this);
        qifuDengImage.setOnClickListener(this);
    }

    /**
     * The colours are read before updateOfferingState and refreshIcons run, because the icon
     * updates set text colours from them. The first halo starts its alpha animation here; the
     * second halo only rotates once startLights finds remaining days.
     */
    private void initLights() {
        Animation guangAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.taisui_alpha_change);
        guangquan = (ImageView) rootView.findViewById(R.id.taisui_zhinian_guangquan);
        guangquan2 = (ImageView) rootView.findViewById(R.id.taisui_zhinian_guangquan2);
        whiteColor = getResources().getColor(R.color.baitaisui_white);
        yellowColor = getResources().getColor(R.color.baitaisui_yellow);
        guangquan.startAnimation(guangAnim);
        updateOfferingState();
        refreshIcons();
        showWater();
    }

    private int whiteColor;

    /**
     * The identity interpolator makes the loaded rotation turn at a constant speed instead of the
     * default easing.
     */
    private void startRotation(ImageView imageView) {
        Animation guangAnim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.taisui_guang_rotate);
        Interpolator interpolator = new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        };
        guangAnim2.setInterpolator(interpolator);
        imageView.startAnimation(guangAnim2);
    }

    /**
     * Order matters. userData must hold the activity profile before initBars reads its ID2. The
     * views must exist before initLights. initBars runs after the activity has been told the views
     * are ready.
     */
    private void initAll() {
        userData = activity.profile;
        initDayOfYear();
        initViews();
        initLights();
        activity.onFragmentViewsReady();
        initBars();

    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the base fragment attaches the returned view.
        return inflater.inflate(R.layout.fragment_gongfeng_zhinian, container, false);
    }

    /**
     * Reloads the stored person and rebuilds everything that depends on it. The incense button
     * background is chosen by the activity from a position key and whether incense is still
     * allowed today.
     */
    public void initBars() {
        userData = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
        // For example, dayOfYear 45 with a stored incense day of 45 gives false, since incense was
        // already lit today.
        boolean enabled = dayOfYear - userData.getZhinianXiangDay() != 0;
        xiangluButton.setBackgroundResource(this.activity.getPositionBackground("zhinian_xiang_position", enabled));
        updateOfferingState();
        refreshIcons();
        updateTexts();
        startLights();
    }

    public void showCup(int num) {
        ViewGroup group = (ViewGroup) rootView.findViewById(cupIds[num]);
        View view = group.getChildAt(0);
        view.setVisibility(View.VISIBLE);
    }

    /**
     * A set bought flag in the stored profile selects the second fire view and is cleared on
     * userData and saved, so it takes effect for one lamp display only. Posting to the container
     * delays the lookup until the freshly added lamp view has been attached.
     */
    protected void showLights(final View container) {
        PersonProfile profile = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
        final boolean bought = profile.isZhiNianDengBought();
        if (bought) {
            userData.setZhiNianDengBought(false);
            userData.save(getActivity());
        }

        // The fire view is looked up only after the container has been laid out. The posted loop
        // then redraws it every 160 ms, starting 180 ms later. Any earlier redraw loop on
        // dengContainer is removed first, so only one loop runs at a time.
        container.post(new Runnable() {
            @SuppressLint("NewApi")
            public void run() {
                if (bought) {
                    lightsFire = (LightsFire) container.findViewById(R.id.view_lights_fire2);
                } else {
                    lightsFire = (LightsFire) container.findViewById(R.id.view_lights_fire);
                }
                lightsFire.setVisibility(View.VISIBLE);
                // Only one redraw loop may run; without this removal each call would add another
                // 160 ms loop.
                if (fireRedraw != null) {
                    dengContainer.removeCallbacks(fireRedraw);
                }
                fireRedraw = new Runnable() {
                    public void run() {
                        lightsFire.invalidate();
                        // The Runnable reposts itself, so the fire is invalidated every 160 ms
                        // until removeCallbacks is called.
                        dengContainer.postDelayed(this, 160L);
                    }
                };
                dengContainer.postDelayed(fireRedraw, 180L);
            }
        });
    }

    /**
     * The lamp layout is always re-inflated. The fire, the halo and the halo rotation appear only
     * while getRemainingDays2(3) is positive.
     */
    protected void startLights() {
        View lightsView = inflateDengView();
        PersonProfile profile = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
        int remainingDays = profile.getRemainingDays2(3);
        if (remainingDays > 0) {
            showLights(lightsView);
            guangquan.setVisibility(View.VISIBLE);
            startRotation(guangquan2);
            guangquan2.setVisibility(View.VISIBLE);
        }
    }

    protected View inflateDengView() {
        // Clearing first keeps repeated calls from stacking lamp views. Inflating with a null
        // parent means the root's layout_ attributes are not applied.
        dengContainer.removeAllViews();
        dengContainer.setVisibility(View.VISIBLE);
        View view = getActivity().getLayoutInflater().inflate(R.layout.taisui_deng, null);
        dengContainer.addView(view);
        return view;
    }

    // 注意日期是否为同一天
    public void updateOfferingState() {
        if (dayOfYear - userData.getZhinianGongpinDay() == 0) {
            gongpinLayout.setVisibility(View.VISIBLE);
            bottomButtonsLayout.setVisibility(View.VISIBLE);
            shanggongpinButton.setVisibility(View.GONE);
            ViewAnimations.showFlow(qifuFlowView, 15, 55, 0.4F);
        } else {
            gongpinLayout.setVisibility(View.GONE);
            bottomButtonsLayout.setVisibility(View.GONE);
            shanggongpinButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * During a burn the icon refresh is skipped so the bottom buttons stay hidden until
     * finishBurning.
     */
    public void refreshIcons() {
        if (!burning) {
            updateDengIcon();
            updateChaIcon();
            updateShaojinyiIcon();
            updateXiangluIcon();
            updateTexts();
        } else {
            bottomButtonsLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The lamp icon depends only on whether LampDao reports a paid lamp, not on any day stamp.
     */
    public void updateDengIcon() {
        PersonProfile profile = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
        boolean paidLamp = LampDao.hasPaidLamp();
        if (paidLamp) {
            dengImage.setImageResource(R.drawable.new_taisui_diandeng2);
            dengImage.setBackgroundResource(R.drawable.new_taisui_diandeng_bg);
            dengText.setTextColor(yellowColor);
        } else {
            dengImage.setImageResource(R.drawable.new_taisui_diandeng1);
            dengImage.setBackgroundResource(R.color.baitaisui_black);
            dengText.setTextColor(whiteColor);
        }
    }

    /**
     * The tea icon turns yellow once the stored tea day equals today.
     */
    public void updateChaIcon() {
        PersonProfile profile = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
        if (dayOfYear - profile.getZhinianChaDay() == 0) {
            chaImage.setImageResource(R.drawable.new_taisui_cha2);
            chaText.setTextColor(yellowColor);
        } else {
            chaImage.setImageResource(R.drawable.new_taisui_cha1);
            chaText.setTextColor(whiteColor);
        }
    }

    /**
     * On a day the burn has not happened, yizhiView is shown; after the burn it is hidden.
     */
    public void updateShaojinyiIcon() {
        PersonProfile profile = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
        if (dayOfYear - profile.getZhinianLastDays() == 0) {
            shaojinyiImage.setImageResource(R.drawable.new_taisui_zhiqian2);
            shaojinyiText.setTextColor(yellowColor);
            yizhiView.setVisibility(View.GONE);
        } else {
            shaojinyiImage.setImageResource(R.drawable.new_taisui_zhiqian1);
            shaojinyiText.setTextColor(whiteColor);
            yizhiView.setVisibility(View.VISIBLE);
        }
    }

    public void updateXiangluIcon() {
        PersonProfile profile = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
        if (dayOfYear - profile.getZhinianXiangDay() == 0) {
            xiangluImage.setImageResource(R.drawable.new_taisui_dianxiang2);
            xiangluText.setTextColor(yellowColor);
        } else {
            xiangluImage.setImageResource(R.drawable.new_taisui_dianxiang1);
            xiangluText.setTextColor(whiteColor);
        }
    }

    /**
     * Counts are shown with the suffix 天. The lamp-day count reads getQiFuDays(3) only when
     * getZhinianDays() is positive, and shows 0天 otherwise.
     */
    public void updateTexts() {
        PersonProfile profile = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
        gongfengDays.setText(profile.getGongFengZhiNianDay() + "天");
        gongdeText.setText("" + profile.getGongde());
        int zhinianDays = profile.getZhinianDays();
        if (zhinianDays > 0) {
            int qiFuDays = profile.getQiFuDays(3);
            dengDays.setText(qiFuDays + "天");
        } else {
            dengDays.setText("0天");
        }
    }

    /**
     * Only makes the water visible when tea was poured today; it never hides it.
     */
    public void showWater() {
        PersonProfile profile = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
        if (dayOfYear - profile.getZhinianChaDay() == 0) {
            water1View.setVisibility(View.VISIBLE);
            water2View.setVisibility(View.VISIBLE);
            water3View.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The offering stamp is written before the caller's updateOfferingState, so that call sees
     * today and shows the offerings.
     */
    public void addGongde() {
        userData.setZhinianGongpinDay(dayOfYear);
        userData.setGongde(userData.getGongde() + 1);
        userData.save(getActivity());
        ShortToast.makeShortToast(getActivity(), getString(R.string.taisui_gongde_tip), Toast.LENGTH_SHORT).show();
    }

    /**
     * Nothing is stamped here. XiangActivity is started for result 300, and the day stamp and
     * gongde are written only in onXiangDone when the matching result comes back. The refreshes
     * below therefore show the state before the incense.
     */
    public void onXiangClick() {
        MobclickAgent.onEvent(getActivity(), "shagnxiang", "点击上香按钮");
        if (dayOfYear - userData.getZhinianXiangDay() != 0) {
            activity.setXiangType(2);
            Intent intent = new Intent(getActivity(), XiangActivity.class);
            startActivityForResult(intent, 300);
        } else {
            LongToast.makeLongToast(getActivity(), getString(R.string.taisui_baitaisui_tip1), Toast.LENGTH_SHORT).show();
        }

        updateXiangluIcon();
        updateTexts();
    }

    /**
     * Stamps today as the incense day, adds one gongde and saves.
     */
    public void onXiangDone() {
        userData.setZhinianXiangDay(dayOfYear);
        userData.setGongde(userData.getGongde() + 1);
        userData.save(getActivity());
        ShortToast.makeShortToast(getActivity(), getString(R.string.taisui_gongde_tip), Toast.LENGTH_SHORT).show();
    }

    /**
     * Only the first tap of the day stamps the tea day, adds gongde and toasts; every tap switches
     * to tab 2 and plays the tea pour. After 13 seconds the activity refreshes its state.
     */
    public void onQingchaClick() {
        MobclickAgent.onEvent(getActivity(), "qingcha", "点击请查按钮");
        if (dayOfYear - userData.getZhinianChaDay() != 0) {
            userData.setZhinianChaDay(dayOfYear);
            userData.setGongde(userData.getGongde() + 1);
            userData.save(getActivity());
            activity.selectTab(2);
            this.activity.teaPourAnimator.startAnimation();
            ShortToast.makeShortToast(getActivity(), getString(R.string.taisui_gongde_tip), Toast.LENGTH_SHORT).show();
        } else {
            activity.selectTab(2);
            this.activity.teaPourAnimator.startAnimation();
        }
        updateChaIcon();
        updateTexts();
        // The Handler is created on the calling UI thread, so the delayed refresh runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.refreshState();
            }
        }, 13000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 300 && resultCode == 303) {
            this.onXiangDone();
            initBars();

        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnFragmentInteractionListener)
            this.listener = ((OnFragmentInteractionListener) activity);
        else
            throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
    }

    /**
     * The whole dispatch is skipped when DoubleClickGuard reports a fast repeat click. Two lamp
     * views, the icon and the top-left lamp, both open the lamp main activity.
     */
    public void onClick(View view) {
        if (!DoubleClickGuard.isFastDoubleClick()) {
            if (view.getId() == R.id.taisui_zhinian_bao) {
                onClicktaisuibao();
            } else if (view.getId() == R.id.taisui_huantaisui_cesuan) {
                onClickcesuan();
            } else if (view.getId() == R.id.taisui_zhinian_xianglu_iv) {
                onXiangClick();
            } else if (view.getId() == R.id.taisui_zhinian_cha) {
                onQingchaClick();
            } else if (view.getId() == R.id.taisui_zhinian_diandeng) {
                IntentLauncher.launchMainActivity(getContext());
            } else if (view.getId() == R.id.taisui_zhinian_fuyun) {
                onFuyunClick();
            } else if (view.getId() == R.id.taisui_zhinian_shaojinyi) {
                onShaojinyiClick();
            } else if (view.getId() == R.id.taisui_zhinian_shanggongpin) {
                // addGongde must come first so the offering state and counts reflect the new
                // stamp.
                addGongde();
                updateOfferingState();
                updateTexts();
            } else if (view.getId() == R.id.taisui_zhinian_teapot_space) {
                MobclickAgent.onEvent(getActivity(), "gongzhuo_chahu", "点击供桌上的茶壶");
            } else if (view.getId() == R.id.taisui_zhinian_deng) {   // 点灯的点击
                MobclickAgent.onEvent(getActivity(), "gongzhuo_mingdeng", "点击供桌上的灯");
                onDengClick();
            } else if (view.getId() == R.id.taisui_xingjun_qfdeng) {
                MobclickAgent.onEvent(getActivity(), "Open_qifumingdeng", "点击左上角的灯");
                IntentLauncher.launchMainActivity(getActivity());
            }
        }
    }

    /**
     * Handles clicks on the fortune-sign (yaoqian) button.
     */
    public void onClickcesuan() {
        // Refreshes the online config, logs the event and opens the page in WebBrowserActivity.
        MobclickAgent.updateOnlineConfig(getActivity());
        MobclickAgent.onEvent(getActivity(), "yaoqian", "点击摇签按钮");
        String url = "http://touch.fortune.example/collect?channel=appzxcs_az_111112";
        WebBrowserActivity.openUrl(getContext(), url);
    }

    /**
     * Handles clicks on the Taisui pack button, opening the shop page.
     */
    public void onClicktaisuibao() {
        // Refreshes the online config, logs the event and opens the shop address from WebUrls in
        // WebBrowserActivity.
        MobclickAgent.updateOnlineConfig(getActivity());
        MobclickAgent.onEvent(getActivity(), "open_shangchen", "点击太岁包按钮");
        String url = WebUrls.TAISUI_SHOP_URL;
        WebBrowserActivity.openUrl(getActivity(), url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            argument1 = getArguments().getString("param1");
            argument2 = getArguments().getString("param2");
        }

        setBottomBarVisible(false);
        setNavigationEnabled(false);
    }

    /**
     * Empty marker interface that the host activity must implement to attach.
     */
    public interface OnFragmentInteractionListener {
    }

    private String argument1;
    private String argument2;
    private OnFragmentInteractionListener listener;


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fireRedraw != null) {
            dengContainer.removeCallbacks(fireRedraw);
            fireRedraw = null;
        }
        water1View.clearAnimation();
        water1View = null;
        water2View.clearAnimation();
        water2View = null;
        water3View.clearAnimation();
        water3View = null;
        burnLayout.clearAnimation();
        burnLayout.removeAllViews();
        burnLayout = null;
        guangquan.clearAnimation();
        guangquan = null;
        guangquan2.clearAnimation();
        guangquan2 = null;
        teapot.removeLayout();
        teapot = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (teapot != null) {
            teapot.hidePopup(R.drawable.taisui_gently_touch);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (qifuDengImage != null) {
            LampDao.showLampImage(ImageLoaderHelper.getInstance(getActivity()), qifuDengImage);
            updateDengIcon();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        activity = ((TaisuiGongfengActivity) getActivity());
        initAll();
    }

    // 注意次数的判断，在同一天只有一次点灯的机会
    public void onDengClick() {
        MobclickAgent.onEvent(getActivity(), "diandeng", "点击点灯按钮");
        if (userData.isFirstDiandeng()) {   //如果是首次点灯做的操作
            // 点灯增加功德值
            showFirstDengDialog();
        } else {
            // 判断点灯的天数执行不同的操作
            if (dayOfYear - userData.getDengYouZhiNianLastTime() != 0 && userData.getRemainingDays2(3) > 0) {
                // 增添弹出页面
                userData.setGongde(userData.getGongde() + 1);
                // The stamp is saved before startLights so that a second tap the same day takes
                // the else branch.
                userData.setDengYouZhiNianLastTime(dayOfYear);
                userData.save(getActivity());
                startRotation(guangquan2);
                startLights();
                showDengDialog();
                this.activity.refreshState();
            } else {
                PersonProfile profile = new PersonProfile(UserDataStore.getPerson(getActivity(), userData.getID2()));
                if (profile.getRemainingDays2(3) < 1) {
                    activity.selectTab(2);
                    activity.showPayDialog(2);
                    MobclickAgent.onEvent(getActivity(), "fufei", "弹出付费窗");
                } else {
                    // Example: dayOfYear 100, last lamp day 100, 5 days left. The flag is saved,
                    // startLights then reads it through showLights, picks the second fire view and
                    // clears the flag again.
                    userData.setZhiNianDengBought(true);
                    userData.save(getActivity());
                    startLights();
                    playDengAnimation();

                }
            }
        }
        refreshIcons();
    }

    /**
     * Nothing is saved until the dialog button is pressed; dismissing any other way leaves the
     * first-lamp flag set.
     */
    public void showFirstDengDialog() {
        dialog = new FullScreenDialog(getActivity());
        dialog.setContentView(R.layout.taisui_first_diandeng_dialog);
        firstDengButton = (Button) dialog.findViewById(R.id.first_diandeng_bt);
        dialog.show();
        firstDengButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userData.setGongde(userData.getGongde() + 1);
                ShortToast.makeShortToast(getActivity(), getActivity().getString(R.string.taisui_gongde_tip), Toast.LENGTH_SHORT).show();
                userData.setFirstDiandeng(false);
                userData.setZhinianDays(1);
                userData.setQiFuDaysZhinian(1);
                // Unlike the day-of-year stamps, this stores the current time in milliseconds.
                userData.setZhiNianDengLastTime(Calendar.getInstance().getTimeInMillis());
                userData.save(getActivity());
                dialog.dismiss();
                startLights();
                refreshIcons();
            }
        });

    }

    /**
     * Shows elapsed days out of 365, for example 120 as progress and the text "120/365". A
     * java.util.Timer dismisses the dialog after 2 seconds.
     */
    public void showDengDialog() {
        dialog = new FullScreenDialog(getActivity());
        dialog.setContentView(R.layout.taisui_tiandengyou_dialog);
        progressBar = (ProgressBar) dialog.findViewById(R.id.taisui_myxiangyou_progressBar);
        dayText = (TextView) dialog.findViewById(R.id.taisui_mtxiangyou_day_text);
        progressBar.setProgress(userData.getElapsedDays(3));
        dayText.setText(userData.getElapsedDays(3) + "/365");
        dialog.show();
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        };
        timer.schedule(task, 2000);
    }

    /**
     * The second halo grows from half to double size around its centre while its alpha swings
     * between 0.5 and 1.0. The set waits 500 ms, runs for 3000 ms, and fillAfter keeps the final
     * frame.
     */
    public void playDengAnimation() {

        ScaleAnimation scaleAnimation = new ScaleAnimation(0.5f, 2.0f, 0.5f, 2.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.5f, 1.0f);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        Animation guangAnim2 = AnimationUtils.loadAnimation(getActivity(), R.anim.taisui_guang_rotate);
        Interpolator interpolator = new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        };
        guangAnim2.setInterpolator(interpolator);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setFillAfter(true);
        animationSet.setStartOffset(500);
        animationSet.setDuration(3000);
        guangquan2.startAnimation(animationSet);
        LongToast.makeLongToast(getActivity(), getString(R.string.taisui_baitaisui_tip6), Toast.LENGTH_SHORT).show();
    }

    public void onFuyunClick() {
        showPinganDialog();
    }


    // 点击平安符执行此方法
    public void showPinganDialog() {
        dialog = new FullScreenDialog(getActivity());
        dialog.setContentView(R.layout.taisui_pinganfu_dialog);
        dialog.show();
        Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                dialog.dismiss();
                FuNavigator.startLingFuById(getActivity(), 66);
            }
        };
        timer.schedule(task, 2000);
    }

    /**
     * Once per day. The stamp itself is written only when the user taps the brazier area in
     * startBurning, so leaving before that tap allows another attempt the same day.
     */
    public void onShaojinyiClick() {
        if (dayOfYear - userData.getZhinianLastDays() != 0) {
            burning = true;
            showShuwenDialog();
            bottomButtonsLayout.setVisibility(View.GONE);
            burnLayout.setVisibility(View.VISIBLE);
            startBurning();
        } else {
            LongToast.makeLongToast(getActivity(), getString(R.string.taisui_baitaisui_tip3), Toast.LENGTH_SHORT).show();
        }

        updateTexts();
    }

    /**
     * The dialog is sized from screen pixels, for example 1080x1920 gives 972x1344 (90 percent of
     * width, 70 percent of height).
     */
    public void showShuwenDialog() {
        // 显示值年太岁的疏文
        shuwenDialog = new Dialog(getActivity(), R.style.MyDialogStyle);
        // 加载页面布局
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View shuwenView = inflater.inflate(R.layout.taisui_shuwen_dialog, null);
        // 获得屏幕大小
        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = (int) (dm.widthPixels * 0.9);
        int height = (int) (dm.heightPixels * 0.7);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, height);
        shuwenDialog.setContentView(shuwenView, layoutParams);
        shuwenDialog.show();
        Button shuWenDismiss = (Button) shuwenView.findViewById(R.id.shuWenDismiss);
        shuWenDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shuwenDialog.dismiss();
            }
        });
        TextView textView = (TextView) shuwenView.findViewById(R.id.fozhou);
        textView.setTextSize(15);
        // 输出名称
        String shuwenName = getResources().getString(R.string.taisui_zhinian_title_string);
        String taisuiName = getResources().getString(R.string.taisui_2016_taisui_name);
        String lunarDate = FortuneCalculator.getLunarDateText(getActivity());
        String shuwenTeamplate = getResources().getString(R.string.taisui_baitaisui_shuwen_format);
        String text = LunarCalendar.getDateText(getActivity(), userData.getCalendarMillis());
        // The argument order must match the placeholders in the format resource: the person's date
        // text, the year string, the name, the lunar date, then the title.
        String resultText = String.format(shuwenTeamplate, text, getResources().getString(R.string.taisui_2015), taisuiName, lunarDate, shuwenName);
        textView.setText(resultText);
    }

    /**
     * Puts a fresh brazier into burnLayout and arms a tap on frl_container. The anonymous
     * listener's initializer runs once at construction: it sets the clothes image and shows the
     * touch hint beside it.
     */
    protected void startBurning() {
        burnLayout.removeAllViews();
        View view = getActivity().getLayoutInflater().inflate(R.layout.taisui_brazier, null);
        burnLayout.addView(view);
        FrameLayout frameLayout = (FrameLayout) rootView.findViewById(R.id.frl_container);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            ImageView clothesView = (ImageView) burnLayout.findViewById(R.id.imv_clothes);

            {
                clothesView.setImageResource(R.drawable.taisui_grass_clothes);
                PopupOverlay.PopupItem popupItem = new PopupOverlay.PopupItem() {
                    @Override
                    public void adjustMargins(FrameLayout layout) {
                        // Positions the hint relative to the clothes view before the base margins
                        // are applied.
                        updatePosition(clothesView, layout);
                        super.adjustMargins(layout);
                    }
                };
                ImageView imageView = new ImageView(getActivity());
                imageView.setImageResource(R.drawable.taisui_gently_touch);
                imageView.setId(R.drawable.taisui_gently_touch);
                popupItem.setView(imageView);
                popupItem.setDirection(PopupOverlay.PopupItem.ALIGN_RIGHT);
                teapot.addPopup(popupItem);
                teapot.showPopup(R.drawable.taisui_gently_touch);
            }

            // The first tap stamps today, adds one to the offering-day count and to gongde, and
            // saves. Removing the listener stops repeat taps from counting again, and the fire
            // starts 200 ms later.
            public void onClick(final View v) {
                userData.setZhinianLastDays(dayOfYear);
                userData.setGongFengZhiNianDay(userData.getGongFengZhiNianDay() + 1);
                userData.setGongde(userData.getGongde() + 1);
                userData.save(getActivity());
                teapot.hidePopup(R.drawable.taisui_gently_touch);
                v.setOnClickListener(null);
                burnLayout.postDelayed(new Runnable() {
                    // The initializer shows the fire at scale 0.3 before the first tick.
                    ShaoFire fire = (ShaoFire) burnLayout.findViewById(R.id.view_pot_fire);

                    {
                        fire.setVisibility(View.VISIBLE);
                        fire.setScale(0.3f);
                    }

                    float scaleLimit = 0.9f;
                    float scaleStep = 0.06f;

                    @Override
                    public void run() {
                        // Once onDestroy has nulled burnLayout, the loop stops without reposting.
                        if (burnLayout != null) {
                            // If getScale returns the scale last set, the scale is 0.9 - 0.6 x
                            // 0.9^n after n ticks, and it first exceeds 0.85 near 0.852 around
                            // tick 24. The step is then flipped and grows by 8 percent per tick,
                            // so the fire shrinks until it drops below 0.3.
                            if (fire.getScale() > 0.85f) {
                                scaleStep = -scaleStep;
                                scaleLimit = 1.08f;
                                clothesView.setImageResource(R.drawable.taisui_ash);
                            }
                            // The clothes fade as the fire grows, for example scale 0.3 gives
                            // alpha 178 and scale 0.85 gives 38.
                            clothesView.setAlpha((int) ((1 - fire.getScale()) * 255));
                            fire.setScale(fire.getScale() + scaleStep);
                            if (fire.getScale() < 0.3f) {
                                clothesView.setAlpha(255);
                                fire.setVisibility(View.GONE);
                                finishBurning();
                            } else {
                                scaleStep *= scaleLimit;
                                fire.invalidate();
                                burnLayout.postDelayed(this, 150);
                            }
                        }
                    }
                }, 200);
            }
        });
    }

    /**
     * Clears the flag before refreshIcons so the icon refresh is no longer skipped. The burn stamp
     * is already saved, so the icon shows the done state.
     */
    protected void finishBurning() {

        burning = false;
        burnLayout.removeAllViews();
        updateShaojinyiIcon();
        bottomButtonsLayout.setVisibility(View.VISIBLE);
        refreshIcons();
        ShortToast.makeShortToast(getActivity(), getString(R.string.taisui_gongde_tip), Toast.LENGTH_SHORT).show();
        LongToast.makeLongToast(getActivity(), getString(R.string.taisui_shaojinyi_text1), Toast.LENGTH_SHORT).show();
        LongToast.makeLongToast(getActivity(), getString(R.string.taisui_shaojinyi_text2), Toast.LENGTH_SHORT).show();
        this.activity.refreshState();

    }
}
