/*
 * Runs a daily worship altar screen: tapping incense, tea, offerings, paper burning or the lamp
 * usually writes today's day-of-year and one extra merit point (gongde) into a PersonProfile, then
 * redraws the icons. Most actions first compare the day stored for that action with dayOfYear,
 * which is read once at setup, so an action already done today only shows a toast or plays its
 * animation again. The updaters mostly reload the profile from UserDataStore by its ID2, while the
 * click handlers write to the userInfo held in memory and save it. Paper burning sets a burning
 * flag that holds back status refreshes until the flame animation ends. The lamp flame is redrawn
 * by a self-reposting runnable that onDestroy cancels.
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
import oms.mmc.lunar.LunarCalendar;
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
 * A single click listener serves every tappable view, and onClick dispatches on the view id.
 */
public class TaisuiXingjunFragment extends BaseMMCFragment implements View.OnClickListener {

    private ImageView cesuanImage,xiangImage,xiangluImage,chaImage,dengImage,fuyunImage,
                      shaojinyiImage,baoImage,qifuLampImage,glowImage,glowImage2;
    private Button shanggongpinButton;
    /**
     * Shows the "gently touch" hint popup during paper burning. It is created in initViews, and
     * onDestroy removes its layout and sets it to null.
     */
    public PopupOverlay touchHelper;
    private View water1View, water2View, water3View;
    private ViewGroup  burnContainer,dengContainer;
    private TextView gongdeText,xiangluText,chaText,dengText,fuyunText,shaojinyiText;
    private ShapeFlowView qifuAnimView;
    public SimpleAnimView animView;
    private TextView gongfengDays,dengDays;
    public View teapotSpace;
    private View yizhiView;
    private OppositeLayout bottomButtonsLayout,gongpinLayout;
    private PersonProfile userInfo;
    private LightsFire lightsFire;
    /**
     * Holds the current lamp redraw loop so that a later startLightsFire or onDestroy can remove
     * it from dengContainer.
     */
    private Runnable fireRedraw;

    public Dialog shuwenDialog;

    /**
     * True from the start of a paper burn until onBurnFinished. While it is true,
     * refreshStatusViews only keeps the bottom buttons hidden.
     */
    private boolean burning;
    private View rootView;
    /**
     * Set once in setUp and not refreshed afterwards. Every "done today" check compares a stored
     * day with this value.
     */
    private int dayOfYear;
    
    /**
     * The host activity, cast in onViewCreated. It supplies the profile, altar refresh, scene
     * switching, the tea-pour animator and the pay scene.
     */
    private TaisuiGongfengActivity activity;

    /**
     * Shared by the charm, first-lamp and progress dialogs. Each show replaces the reference, and
     * a pending timer dismisses whatever dialog the field holds when the timer fires.
     */
    private FullScreenDialog dialog;
    private TextView day_text;
    private ProgressBar progressBar;
    
    /**
     * Yellow marks an action done today and white marks one not yet done. Both are resolved in
     * initViewState before any status updater runs.
     */
    private int yellowColor;
    private int whiteColor;
    private Button firstDiandengButton;
	boolean enabled = true;
    
    /**
     * Cup layouts indexed 0 to 2 by showCup.
     */
    private int[] cupIds = {
        R.id.taisui_xingjun_cup1, R.id.taisui_xingjun_cup2,
        R.id.taisui_xingjun_cup3
    };

    private OnFragmentInteractionListener mListener;

    private String mParam1;
    private String mParam2;

    /**
     * Reads the local day of the year, 1 to 366; for example, February 1 gives 32. Stored action
     * days are compared with it only for equality.
     */
    private void initDayOfYear() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the container supplies only layout parameters here.
        return inflater.inflate(R.layout.fragment_gongfeng_xingjun, container, false);
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // rootView and activity must be assigned before setUp, because every view lookup goes
        // through rootView and setUp reads activity.profile.
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        this.activity = (TaisuiGongfengActivity) getActivity();
        setUp();
        
    }

    /**
     * 页面复位
     */
    public void initBars() {
        // Reloads the profile from the store using the ID2 of the current userInfo, so userInfo
        // must already be set. setUp assigns it from the activity first.
        userInfo = new PersonProfile(UserDataStore.getPerson(getActivity(),userInfo.getID2()));
        // Incense is due when the stored incense day differs from today. For example, a stored 199
        // with today 200 gives true, and the burner button then gets the "due" background from the
        // activity.
        boolean isXiangOverTime = (dayOfYear - userInfo.getXingjunXiangDay() != 0);
        xiangluButton.setBackgroundResource(activity.getPositionResource("xingjun_xiang_position",isXiangOverTime));
        // Re-applies offerings, status icons, counters and lamp glow. This runs at setup and again
        // after an incense result is recorded.
        updateOfferingState();
        refreshStatusViews();
        updateCounters();
        updateGlow();
    }

    
    /**
     * Order matters: the profile and dayOfYear feed every state check, initViews binds the views
     * that initViewState and updateGlow use, and initBars then repeats updateGlow, which
     * re-inflates the lamp and restarts its redraw loop.
     */
    private void setUp() {
        userInfo = activity.profile;
        initDayOfYear();
        initViews();
        initViewState();
        updateGlow();
        activity.initAltar();
        initBars();
    }

    /**
     * The rotation resource is given an identity interpolator, so the glow spins at constant speed
     * whatever interpolator the resource declares.
     */
    private void startRotateAnimation(ImageView irv){
        Animation guangAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.taisui_guang_rotate);
        guangAnim.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        irv.startAnimation(guangAnim);
    }

    /**
     * idx must be 0, 1 or 2, or the array access throws. The call reveals only the first child of
     * that cup layout.
     */
    public void showCup(int idx) {
        ViewGroup cupLayout = (ViewGroup) rootView.findViewById(cupIds[idx]);
        cupLayout.getChildAt(0).setVisibility(View.VISIBLE);
    }

    private void initViewState() {
        // The alpha pulse on the first glow ring starts here once, independent of the lamp's
        // remaining days.
        Animation guangAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.taisui_alpha_change);
        glowImage = (ImageView) rootView.findViewById(R.id.taisui_xingjun_guangquan);
        glowImage2 = (ImageView) rootView.findViewById(R.id.taisui_xingjun_guangquan2);
        // Colours are resolved before refreshStatusViews below, because the status updaters pass
        // these ints to setTextColor.
        whiteColor = getResources().getColor(R.color.baitaisui_white);
        yellowColor = getResources().getColor(R.color.baitaisui_yellow);
        glowImage.startAnimation(guangAnim);
        updateOfferingState();
        refreshStatusViews();
        updateWaterVisibility();
    }

    private void initViews() {
        cesuanImage = (ImageView) rootView.findViewById(R.id.taisui_huantaisui_cesuan);
        dengContainer = (ViewGroup) rootView.findViewById(R.id.taisui_xingjun_deng);
        xiangImage = (ImageView) rootView.findViewById(R.id.taisui_xingjunxiang);
        animView = (SimpleAnimView) rootView.findViewById(R.id.xingjun_tea_anim);
        touchHelper = new PopupOverlay(getActivity());
        baoImage= (ImageView) rootView.findViewById(R.id.taisui_xingjun_bao);
        qifuLampImage = (ImageView) rootView.findViewById(R.id.taisui_xingjun_qfdeng);
        qifuAnimView = (ShapeFlowView) rootView.findViewById(R.id.taisui_xingjun_qfdeng_anim);
        gongpinLayout = (OppositeLayout) rootView.findViewById(R.id.taisui_xingjun_gongpin);
        shanggongpinButton = (Button) rootView.findViewById(R.id.taisui_xingjun_shanggongpin);
        yizhiView = rootView.findViewById(R.id.taisui_xingjun_yizhi);
        water1View = rootView.findViewById(R.id.taisui_xingjun_water1);
        water2View = rootView.findViewById(R.id.taisui_xingjun_water2);
        water3View = rootView.findViewById(R.id.taisui_xingjun_water3);
        baoImage= (ImageView) rootView.findViewById(R.id.taisui_xingjun_bao);
        xiangluText = (TextView)rootView.findViewById(R.id.taisui_xingjun_xianglu_text);
        chaText = (TextView)rootView.findViewById(R.id.taisui_xingjun_cha_text);
        dengText = (TextView)rootView.findViewById(R.id.taisui_xingjun_diandeng_text);
        fuyunText = (TextView)rootView.findViewById(R.id.taisui_xingjun_fuyun_text);
        shaojinyiText = (TextView)rootView.findViewById(R.id.taisui_xingjun_shaojinyi_text);
        xiangluImage = (ImageView)rootView.findViewById(R.id.taisui_xingjun_xianglu_iv);
        chaImage = (ImageView)rootView.findViewById(R.id.taisui_xingjun_cha);
        dengImage = (ImageView)rootView.findViewById(R.id.taisui_xingjun_diandeng);
        fuyunImage = (ImageView)rootView.findViewById(R.id.taisui_xingjun_fuyun);
        shaojinyiImage = (ImageView)rootView.findViewById(R.id.taisui_xingjun_shaojinyi);
        gongfengDays = (TextView) rootView.findViewById(R.id.taisui_xingjun_gongfeng_days);
        gongdeText = (TextView)rootView.findViewById(R.id.taisui_xingjun_gongde);
        dengDays = (TextView)rootView.findViewById(R.id.taisui_xingjun_deng_days);
        burnContainer = (ViewGroup) rootView.findViewById(R.id.taisui_xingjun_frl_burn);
        bottomButtonsLayout = (OppositeLayout) rootView.findViewById(R.id.taisui_xingjun_bottom_buttons);
        xiangluButton = (Button)rootView.findViewById(R.id.taisui_xingjun_xianglu);
        teapotSpace = rootView.findViewById(R.id.taisui_xingjun_teapot_space);
        teapotSpace.setVisibility(View.VISIBLE);
        // In test mode the fortune button is hidden, so its listener can never fire.
        if (((BaseTaisuiApplication)getActivity().getApplication()).isTestMode())
            cesuanImage.setVisibility(View.GONE);
        // Listeners are attached only after every view is bound, because setUpOnClickListeners
        // dereferences them all.
        setUpOnClickListeners();
    }

    private void setUpOnClickListeners() {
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
        qifuLampImage.setOnClickListener(this);
    }



    /**
     * Only ever turns the three water views on, when tea was served today. It never hides them.
     */
    public void updateWaterVisibility() {
        PersonProfile personProfile = new PersonProfile(UserDataStore.getPerson(getActivity(),userInfo.getID2()));
        if ((dayOfYear - personProfile.getXingjunChaDay() == 0)) {
            water1View.setVisibility(View.VISIBLE);
            water2View.setVisibility(View.VISIBLE);
            water3View.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads the in-memory userInfo instead of reloading it. If offerings were made today, for
     * example stored 120 with today 120, the offering layout and bottom buttons show, the offer
     * button hides, and the lamp flow animation starts. Otherwise it is the reverse.
     */
    public void updateOfferingState() {
        if ((dayOfYear - userInfo.getXingjunGongpinDay()) == 0) {
            gongpinLayout.setVisibility(View.VISIBLE);
            bottomButtonsLayout.setVisibility(View.VISIBLE);
            shanggongpinButton.setVisibility(View.GONE);
            ViewAnimations.showFlow(qifuAnimView, 15, 55, 0.4f);
        } else {
            gongpinLayout.setVisibility(View.GONE);
            bottomButtonsLayout.setVisibility(View.GONE);
            shanggongpinButton.setVisibility(View.VISIBLE);
        }
    }

    public void refreshStatusViews() {
        // While a burn is running, the individual updaters are skipped so the bottom buttons stay
        // hidden until onBurnFinished.
        if (!burning) {
            updateLampState();
            updateChaState();
            updateZhiqianState();
            updateXiangluState();
            updateCounters();
        } else {
            bottomButtonsLayout.setVisibility(View.GONE);
        }
    }

    public void onXiangClicked() {
    	MobclickAgent.onEvent(getActivity(), "shagnxiang", "点击上香按钮");
        // Only when incense is due does it prepare the incense scene and open XiangActivity with
        // request 300. Merit is not granted here: onActivityResult records it when result 301
        // comes back.
        if ((dayOfYear - userInfo.getXingjunXiangDay()) != 0) {
            activity.prepareXiang(0);
            startActivityForResult(new Intent(getActivity(), XiangActivity.class), 300);
        } else {
            LongToast.makeLongToast(getActivity(), getString(R.string.taisui_baitaisui_tip1),
                    Toast.LENGTH_SHORT).show();
        }
        // These run before the incense activity returns, so they still show the old state.
        // initBars refreshes everything after the result arrives.
        updateXiangluState();
        updateCounters();
    }
    
    /**
     * Called only from onActivityResult. It stamps today's incense day, adds one merit point and
     * saves.
     */
    public void recordXiang() {
        userInfo.setXingjunXiangDay(dayOfYear);
        userInfo.setGongde(userInfo.getGongde() + 1);
        userInfo.save(getActivity());
        ShortToast.makeShortToast(getActivity(),
                getString(R.string.taisui_gongde_tip),
                Toast.LENGTH_SHORT).show();
    }

    public void onQingchaClicked() {
    	MobclickAgent.onEvent(getActivity(), "qingcha", "点击请查按钮");
        // The tea scene and pour animation play in both branches, but the day stamp and merit
        // point are applied only on the first serving of the day.
        if ((dayOfYear - userInfo.getXingjunChaDay()) != 0) {
            userInfo.setXingjunChaDay(dayOfYear);
            userInfo.setGongde(userInfo.getGongde() + 1);
            userInfo.save(getActivity());
            activity.switchScene(0);
            activity.teaPourAnimator.startAnimation();
            ShortToast.makeShortToast(getActivity(),
                    getString(R.string.taisui_gongde_tip),
                    Toast.LENGTH_SHORT).show();
        } else {
            // 今天已经请查过了
            activity.switchScene(0);
            activity.teaPourAnimator.startAnimation();
        }

        updateChaState();
        updateCounters();
        // After 13 seconds, which covers the pour animation, the altar is refreshed through the
        // activity. The Handler is created on the calling thread's looper.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                activity.refreshAltar();
            }
        }, 13000);
    }

    public void onPinganfuClicked() {
        showPinganfuDialog();
    }
    
    /**
     * The dialog shows for 2000 ms. The Timer then dismisses it on its own background thread and
     * opens charm 66 through FuNavigator. Each call creates a new Timer.
     */
    public void showPinganfuDialog(){
        dialog = new FullScreenDialog(getActivity());
        dialog.setContentView(R.layout.taisui_pinganfu_dialog);
        dialog.show();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	dialog.dismiss();
            	 FuNavigator.startLingFuById(getActivity(), 66);
            }
        }, 2000) ;
    }


    public void onShaojinyiClicked() {
        // Paper burning is allowed once a day. The day itself is stamped only when the user taps
        // the brazier in showBrazier, not here.
        if ((dayOfYear - userInfo.getXingjunLastDays()) != 0) {
            // Must be set before the bottom buttons are hidden, so that any refreshStatusViews
            // during the burn keeps them hidden.
            burning = true;
            showShuwenDialog();
            bottomButtonsLayout.setVisibility(View.GONE);
            burnContainer.setVisibility(View.VISIBLE);
            showBrazier();
        } else {
            LongToast.makeLongToast(getActivity(), getString(R.string.taisui_baitaisui_tip3),
                    Toast.LENGTH_SHORT).show();
        }
        updateCounters();
    }

    public void updateCounters() {
        // Reads a fresh profile. The lamp counter shows getQiFuDays(1) only when xingjunDays is
        // positive; otherwise it shows "0天".
        PersonProfile p = new PersonProfile(UserDataStore.getPerson(getActivity(),userInfo.getID2()));
        gongfengDays.setText(p.getGongFengXingJunDay() + "天");
        gongdeText.setText("" + p.getGongde());
        if (p.getXingjunDays() > 0) {
            dengDays.setText(p.getQiFuDays(1) + "天");
        } else {
            dengDays.setText("0天");
        }
    }

    /**
     * The lamp icon follows LampDao.hasPaidLamp alone: a paid lamp gives the lit icon, glowing
     * background and yellow text.
     */
    public void updateLampState() {
        PersonProfile p = new PersonProfile(UserDataStore.getPerson(getActivity(), userInfo.getID2()));

        if (LampDao.hasPaidLamp()) {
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
     * Tea served today gives the filled cup and yellow text. Otherwise the icon is empty and the
     * text white.
     */
    public void updateChaState() {
        PersonProfile personProfile = new PersonProfile(UserDataStore.getPerson(getActivity(),userInfo.getID2()));
        if ((dayOfYear - personProfile.getXingjunChaDay()) == 0) {
            chaImage.setImageResource(R.drawable.new_taisui_cha2);
            chaText.setTextColor(yellowColor);
        } else {
            chaImage.setImageResource(R.drawable.new_taisui_cha1);
            chaText.setTextColor(whiteColor);
        }
    }

    /**
     * Once paper has been burned today, the icon and text turn gold and yizhiView is hidden.
     * Otherwise yizhiView is shown.
     */
    public void updateZhiqianState() {
        PersonProfile personProfile = new PersonProfile(UserDataStore.getPerson(getActivity(),userInfo.getID2()));
        if ((dayOfYear - personProfile.getXingjunLastDays()) == 0) {
            shaojinyiImage.setImageResource(R.drawable.new_taisui_zhiqian2);
            shaojinyiText.setTextColor(yellowColor);
            yizhiView.setVisibility(View.GONE);
        } else {
            shaojinyiImage.setImageResource(R.drawable.new_taisui_zhiqian1);
            shaojinyiText.setTextColor(whiteColor);
            yizhiView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same pattern for incense: a stored incense day equal to today gives the lit burner icon and
     * yellow text.
     */
    public void updateXiangluState() {
        PersonProfile personProfile = new PersonProfile(UserDataStore.getPerson(getActivity(),userInfo.getID2()));
        if ((dayOfYear - personProfile.getXingjunXiangDay()) == 0) {
            xiangluImage.setImageResource(R.drawable.new_taisui_dianxiang2);
            xiangluText.setTextColor(yellowColor);
        } else {
            xiangluImage.setImageResource(R.drawable.new_taisui_dianxiang1);
            xiangluText.setTextColor(whiteColor);
        }
    }

	public void playLampAnimation() {
        // Scales from half size to double about the view's centre.
        ScaleAnimation lampAnim = new ScaleAnimation(0.5f,2,0.5f,2, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        Animation alphaAnimation = new AlphaAnimation(0.5f,1f);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        alphaAnimation.setRepeatCount(Animation.INFINITE);

        Animation guangAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.taisui_guang_rotate);
        guangAnim.setInterpolator(new Interpolator() {
            @Override
            public float getInterpolation(float input) {
                return input;
            }
        });
        // With the shared-interpolator flag set to true, the scale and alpha run under the set's
        // interpolator and its 3000 ms duration. They start after a 500 ms offset, and fillAfter
        // keeps the enlarged glow in place at the end.
        final AnimationSet lampSet = new AnimationSet(true);
        lampSet.addAnimation(lampAnim);
        lampSet.addAnimation(alphaAnimation);
        lampSet.setFillAfter(true);
        lampSet.setStartOffset(500);
        lampSet.setDuration(3000);
        glowImage2.startAnimation(lampSet);

        LongToast.makeLongToast(getActivity(), getString(R.string.taisui_baitaisui_tip6),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Has no day check of its own. The offer button that calls it is hidden by updateOfferingState
     * once today's offering day is stored.
     */
    public void donateGongde() {
        userInfo.setXingjunGongpinDay(dayOfYear);
        userInfo.setGongde(userInfo.getGongde() + 1);
        userInfo.save(getActivity());
        ShortToast.makeShortToast(getActivity(), getString(R.string.taisui_gongde_tip), Toast.LENGTH_SHORT).show();
    }

    public void onLampClicked() {
    	MobclickAgent.onEvent(getActivity(), "diandeng", "点击点灯按钮");
        // A first-time user only gets the welcome dialog; no daily refill is attempted.
        if(userInfo.isFirstDiandeng()){
            showFirstLampDialog();
            }  else {
            // A refill needs both conditions: not refilled today and at least one remaining lamp
            // day. For example, last 199, today 200 and 30 days left takes this branch. It adds
            // merit, stamps the day, relights the lamp and shows the progress dialog.
            if ((dayOfYear - userInfo.getDengYouFengXingJunLastTime()) != 0 && userInfo.getRemainingDays2(1) > 0) {
                userInfo.setGongde(userInfo.getGongde() + 1);
                userInfo.setDengYouFengXingJunLastTime(dayOfYear);
                userInfo.save(getActivity());
                startRotateAnimation(glowImage2);
                updateGlow();
                showProgressDialog();
                activity.refreshAltar();
            } else {
            	// The fallback reloads the profile from the store. With fewer than one day left
            	// the pay scene opens; otherwise the lamp was already refilled today and only the
            	// celebration plays.
            	PersonProfile personProfile = new PersonProfile(UserDataStore.getPerson(getActivity(),userInfo.getID2()));
                if(personProfile.getRemainingDays2(1)<1){
                		activity.switchScene(0);
                    activity.showPayScene(0);
                    MobclickAgent.onEvent(getActivity(), "fufei", "弹出付费窗");
                }else{
                    // This flag is read and cleared by startLightsFire, which updateGlow calls
                    // next, so the larger fire is shown exactly once.
                    userInfo.setXingJunDengBought(true);
                    userInfo.save(getActivity());
                    updateGlow();
                    playLampAnimation();
                }

            }
        }
        // Runs after every branch, including the first-lamp dialog, which is still open at this
        // point.
        refreshStatusViews();
    }

    /**
     * Always re-inflates the lamp, but lights the flame and both glow rings only while remaining
     * lamp days are positive. Nothing here hides them when the days run out.
     */
    protected void updateGlow() {
        View lampView = inflateLamp();
        PersonProfile p = new PersonProfile(UserDataStore.getPerson(getActivity(),userInfo.getID2()));
        if(p.getRemainingDays2(1)>0){
            startLightsFire(lampView);
            glowImage.setVisibility(View.VISIBLE);
            startRotateAnimation(glowImage2);
            glowImage2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Bound in initViews. initBars sets its background from whether incense is due.
     */
    private Button xiangluButton;

    protected View inflateLamp() {
        // Old lamp views are removed first, so repeated calls replace the lamp instead of stacking
        // copies.
        dengContainer.removeAllViews();
        dengContainer.setVisibility(View.VISIBLE);
        // With a null parent, the lamp root's own layout_ attributes are ignored when it is added
        // to the container.
        View lampView = getActivity().getLayoutInflater().inflate(R.layout.taisui_deng,null);
        dengContainer.addView(lampView);
        return lampView;
    }

    protected void startLightsFire(final View lampContainer) {
        // The bought flag is read from the store and, if set, cleared and saved immediately. Later
        // relights therefore fall back to the normal fire view.
        final boolean useLargeFire = new PersonProfile(UserDataStore.getPerson(getActivity(),userInfo.getID2())).isXingJunDengBought();
        if (useLargeFire) {
            userInfo.setXingJunDengBought(false);
            userInfo.save(getActivity());
        }

        // Posting to the lamp view defers the lookup until the freshly added lamp has been
        // attached and laid out.
        lampContainer.post(new Runnable() {
            @SuppressLint("NewApi")
            @Override
            public void run() {
                if (useLargeFire) {
                    lightsFire = (LightsFire) lampContainer.findViewById(R.id.view_lights_fire2);
                } else {
                    lightsFire = (LightsFire) lampContainer.findViewById(R.id.view_lights_fire);
                }

                lightsFire.setVisibility(View.VISIBLE);

                // This runnable re-posts itself every 160 ms; any earlier redraw loop on
                // dengContainer is removed first, so only one loop runs at a time.
                if (fireRedraw != null) {
                    dengContainer.removeCallbacks(fireRedraw);
                }
                fireRedraw = new Runnable() {
                    @Override
                    public void run() {
                        lightsFire.invalidate();
                        dengContainer.postDelayed(this, 160);
                    }
                };
                // The first redraw waits 180 ms. Each run then reposts itself every 160 ms until
                // it is removed.
                dengContainer.postDelayed(fireRedraw, 180);
            }
        });
    }

    public void showFirstLampDialog(){
        dialog = new FullScreenDialog(getActivity());
        dialog.setContentView(R.layout.taisui_first_diandeng_dialog);
        firstDiandengButton = (Button)dialog.findViewById(R.id.first_diandeng_bt);
        dialog.show();
        // Confirming the first lamp grants one merit point, clears the first-time flag, seeds the
        // lamp and prayer day counts at 1, stores the current time in milliseconds, and then
        // lights the lamp.
        firstDiandengButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               userInfo.setGongde(userInfo.getGongde() + 1);
               ShortToast.makeShortToast(getActivity(),
                       getActivity().getString(R.string.taisui_gongde_tip),
                       Toast.LENGTH_SHORT).show();
               userInfo.setFirstDiandeng(false);
               userInfo.setXingjunDays(1);
               userInfo.setQiFuDaysXingjun(1);
               userInfo.setXingJunDengLastTime(Long.valueOf(Calendar.getInstance().getTimeInMillis()));
               userInfo.save(getActivity());
               dialog.dismiss();
               updateGlow();
               refreshStatusViews();
            }
        });
    }
    
    /**
     * Shows elapsed lamp days as progress and as text; for example, 40 gives "40/365". A Timer
     * dismisses the dialog after 2000 ms.
     */
    public void showProgressDialog(){
        dialog = new FullScreenDialog(getActivity());
        dialog.setContentView(R.layout.taisui_tiandengyou_dialog);
        progressBar = (ProgressBar) dialog.findViewById(R.id.taisui_myxiangyou_progressBar);
        day_text = (TextView) dialog.findViewById(R.id.taisui_mtxiangyou_day_text);
        progressBar.setProgress(userInfo.getElapsedDays(1));
        day_text.setText(userInfo.getElapsedDays(1) + "/365");
        dialog.show();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
            	dialog.dismiss();
            }
        }, 2000) ;
    }

    /**
     * Refreshes the analytics online config, logs the tap, then opens the fixed fortune page in
     * the in-app browser.
     */
    public void onClickcesuan() {
        MobclickAgent.updateOnlineConfig(getActivity());
        MobclickAgent.onEvent(getActivity(), "yaoqian", "点击摇签按钮");
        WebBrowserActivity.openUrl(getContext(), "http://touch.portal.example/collect?channel=appzxcs_az_111112");
    }

    public void onClicktaisuibao() {
        MobclickAgent.updateOnlineConfig(getActivity());
        MobclickAgent.onEvent(getActivity(), "open_shangchen", "点击太岁包按钮");
        // Opens the shop page from AppConfig.productUrl in the in-app browser.
        WebBrowserActivity.openUrl(getActivity(), AppConfig.productUrl);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement the marker interface, or attaching fails with a
        // RuntimeException.
        if (activity instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) activity;
        } else {
            throw new RuntimeException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 300 is the request code from onXiangClicked, and 301 is the result meaning incense was
        // completed. Any other pair, including a cancel, records nothing.
        if (requestCode == 300 && resultCode == 301) {
            recordXiang();
            initBars();
        }
    }

    @Override
    public void onClick(View v) {
        // Fast repeated taps are dropped for every view, so a double tap cannot grant merit twice.
        if (!DoubleClickGuard.isFastDoubleClick()) {
        	if (v.getId() == R.id.taisui_xingjun_bao) {
        		 onClicktaisuibao();
			} else if (v.getId() == R.id.taisui_huantaisui_cesuan) {
				onClickcesuan();
			} else if (v.getId() == R.id.taisui_xingjun_xianglu_iv) {
				onXiangClicked();
			} else if (v.getId() == R.id.taisui_xingjun_cha) {
				onQingchaClicked();
			} else if (v.getId() == R.id.taisui_xingjun_diandeng) {
				// The lamp icon in the bar and the top-left lamp both open the lamp activity. Only
				// the altar lamp runs onLampClicked.
				IntentLauncher.launchMainActivity(getContext());
			} else if (v.getId() == R.id.taisui_xingjun_fuyun) {
				onPinganfuClicked();
			} else if (v.getId() == R.id.taisui_xingjun_shaojinyi) {
				onShaojinyiClicked();
			} else if (v.getId() == R.id.taisui_xingjun_shanggongpin) {
				// The day is saved first, so updateOfferingState then hides the offer button and
				// shows today's offerings.
				donateGongde();
				updateOfferingState();
				updateCounters();
			} else if (v.getId() == R.id.taisui_xingjun_teapot_space) {
				MobclickAgent.onEvent(getActivity(), "gongzhuo_chahu", "点击供桌上的茶壶");
			} else if (v.getId() == R.id.taisui_xingjun_deng) {
				MobclickAgent.onEvent(getActivity(), "gongzhuo_mingdeng", "点击供桌上的灯");
				onLampClicked();
			} else if (v.getId() == R.id.taisui_xingjun_qfdeng) {
				MobclickAgent.onEvent(getActivity(), "Open_qifumingdeng", "点击左上角的灯");
				IntentLauncher.launchMainActivity(getActivity());
			}
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Empty marker interface, checked only in onAttach.
     */
    public static interface OnFragmentInteractionListener {
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional. Without them both parameters stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
        // Hides the base fragment's bottom bar and navigation for this full-screen altar.
        setBottomBarVisible(false);
        setNavigationEnabled(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The lamp loop is removed first so it stops invalidating a released lamp view.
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
        burnContainer.clearAnimation();
        burnContainer.removeAllViews();
        // Setting this to null also ends a running flame loop, because each tick checks
        // burnContainer for null before doing anything.
        burnContainer = null;
        glowImage.clearAnimation();
        glowImage = null;
        glowImage2.clearAnimation();
        glowImage2 = null;
        touchHelper.removeLayout();
        touchHelper = null;
    }

    public void showShuwenDialog() {
        // The prayer dialog takes 90% of the screen width and 70% of its height; for example, a
        // 1080×1920 screen gives 972×1344 pixels.
        shuwenDialog = new Dialog(getActivity(), R.style.MyDialogStyle);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.taisui_shuwen_dialog, null);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = (int) (dm.widthPixels * 0.9);
        int height = (int) (dm.heightPixels * 0.7);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, height);
        shuwenDialog.setContentView(v, params);
        shuwenDialog.show();

        Button dismiss = (Button) v.findViewById(R.id.shuWenDismiss);
        dismiss.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shuwenDialog.dismiss();

            }
        });

        TextView shuwen = (TextView) v.findViewById(R.id.fozhou);
        shuwen.setTextSize(15);
        String title = getResources().getString(R.string.taisui_xingjun_title_string);
        String gongli_string = FortuneCalculator.getLunarDateText(getActivity());
        String lunar_string = getResources().getString(R.string.taisui_baitaisui_shuwen_format);
        String nashen_string = LunarCalendar.formatDate(getActivity(),userInfo.getCalendarMillis());
        String coming = getResources().getString(R.string.taisui_2015);
        // The format string receives five values in order: the profile's stored calendar time
        // formatted by LunarCalendar, two empty strings, the date text from FortuneCalculator, and
        // the title.
        String shuwen_string = String.format(lunar_string, nashen_string, "", "", gongli_string, title);
        shuwen.setText(shuwen_string);
    }


    protected void showBrazier() {
        burnContainer.removeAllViews();
        burnContainer.addView(getActivity().getLayoutInflater().inflate(R.layout.taisui_brazier, null));
        FrameLayout root = (FrameLayout) rootView.findViewById(R.id.frl_container);
        // The listener's field and instance initializer run right here while it is constructed.
        // They set the grass clothes image, register a hint popup aligned to the right of the
        // clothes, and show the hint before any tap.
        root.setOnClickListener(new View.OnClickListener() {

            ImageView clothesView = (ImageView) burnContainer.findViewById(R.id.imv_clothes);

            {
                clothesView.setImageResource(R.drawable.taisui_grass_clothes);
                PopupOverlay.PopupItem clothes = new PopupOverlay.PopupItem() {
                    @Override
                    public void adjustMargins(FrameLayout frameLayout) {
                        updatePosition(clothesView, frameLayout);
                        super.adjustMargins(frameLayout);
                    }
                };
                ImageView touchView = new ImageView(getActivity());
                touchView.setImageResource(R.drawable.taisui_gently_touch);
                touchView.setId(R.drawable.taisui_gently_touch);
                clothes.setView(touchView);
                clothes.setDirection(PopupOverlay.PopupItem.ALIGN_RIGHT);
                touchHelper.addPopup(clothes);
                touchHelper.showPopup(R.drawable.taisui_gently_touch);
            }

            @Override
            public void onClick(final View v) {
                // One tap stamps today's burn day, adds one worship day and one merit point, and
                // saves. Clearing the listener below limits each burn to one tap.
                userInfo.setXingjunLastDays(dayOfYear);
                userInfo.setGongFengXingJunDay(userInfo.getGongFengXingJunDay() + 1);
                userInfo.setGongde(userInfo.getGongde() + 1);
                userInfo.save(getActivity());
                touchHelper.hidePopup(R.drawable.taisui_gently_touch);
                v.setOnClickListener(null);
                burnContainer.postDelayed(new Runnable() {

                    // The initializer runs as soon as the tap creates this runnable: the fire
                    // becomes visible at scale 0.3. The first tick follows 200 ms later, then one
                    // tick every 150 ms.
                    ShaoFire fire = (ShaoFire) burnContainer.findViewById(R.id.view_pot_fire);
                    float scaleDelta = 0.06f;
                    float inc = 0.9f;

                    {
                        fire.setVisibility(View.VISIBLE);
                        fire.setScale(0.3f);
                    }

                    @Override
                    public void run() {
                    	if(burnContainer!=null){
                    		// While the fire grows, each step shrinks by a factor of 0.9: 0.06,
                    		// then 0.054, then 0.0486. The total growth is at most 0.06/(1−0.9) =
                    		// 0.6, so the scale heads toward 0.9 and passes 0.85. Whenever it is
                    		// above 0.85 the step's sign flips, the factor becomes 1.08 and the
                    		// clothes turn to ash.
                    		if (fire.getScale() > 0.85f) {
                                scaleDelta = -scaleDelta;
                                inc = 1.08f;
                                clothesView.setImageResource(R.drawable.taisui_ash);
                            }
                            // The clothes fade as the fire grows; at scale 0.3 the alpha is
                            // (int)(255×0.7) = 178.
                            clothesView.setAlpha((int) (255 * (1 - fire.getScale())));
                            fire.setScale(fire.getScale() + scaleDelta);


                            // The burn ends once the shrinking fire drops below 0.3: full alpha is
                            // restored, the fire is hidden and onBurnFinished runs.
                            if (fire.getScale() < 0.3f) {
                                clothesView.setAlpha(255);
                                fire.setVisibility(View.GONE);
                                onBurnFinished();
                            } else {
                                scaleDelta *= inc;
                                fire.invalidate();
                                burnContainer.postDelayed(this, 150);

                            }	
                    	}
                    }
                }, 200);
            }
        });
    }

    protected void onBurnFinished() {
        // burning is cleared before refreshStatusViews, otherwise that refresh would still be
        // skipped.
        burning = false;
        burnContainer.removeAllViews();
        updateZhiqianState();
        bottomButtonsLayout.setVisibility(View.VISIBLE);
        refreshStatusViews();
        ShortToast.makeShortToast(getActivity(),
                getString(R.string.taisui_gongde_tip),
                Toast.LENGTH_SHORT).show();
        LongToast.makeLongToast(getActivity(), getString(R.string.taisui_shaojinyi_text1),
                Toast.LENGTH_SHORT).show();
        LongToast.makeLongToast(getActivity(), getString(R.string.taisui_shaojinyi_text2),
                Toast.LENGTH_SHORT).show();
        activity.refreshAltar();
    }

    @Override
    public void onPause() {
        super.onPause();
        // touchHelper is null after onDestroy, hence the check before hiding the hint.
        if (touchHelper != null)
            touchHelper.hidePopup(R.drawable.taisui_gently_touch);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped until the views are bound. Otherwise the lamp image and icon are reloaded on
        // every resume, for example after returning from the lamp activity.
        if (qifuLampImage != null) {
            LampDao.showLampImage(ImageLoaderHelper.getInstance(getActivity()), qifuLampImage);
            updateLampState();
        }
    }

}
