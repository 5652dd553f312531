/*
 * Hosts three fragment pages in a ViewPager whose swiping can be locked, switched by three tab
 * buttons, and drives one tea-pouring animation drawn on an overlay view shared by all pages. The
 * animator is created once. It measures the cup and teapot positions from this activity's layout
 * and reports each poured cup back to the fragment picked by currentPage, and paging stays locked
 * while it runs. Pages call public entry points, many of them plain aliases, to read or save a
 * stored position, to start a purchase through the pay helper, and to drive a rating-prompt flow
 * kept as flags in the default SharedPreferences. Pay results arrive through onActivityResult and
 * the PayCallback methods, which refresh the current page.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import oms.mmc.Fragment.BanScrollViewPager;
import oms.mmc.Fragment.GongfengShengnianFragment;
import oms.mmc.Fragment.TaisuiXingjunFragment;
import oms.mmc.Fragment.TaisuiZhinianFragment;
import oms.mmc.adapter.FragmentListAdapter;
import oms.mmc.app.MMCApplication;
import oms.mmc.app.fragment.BaseMMCFragmentActivity;
import oms.mmc.bazi.AppPrefs;
import oms.mmc.config.AppConfig;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.fu.core.util.FuPrefs;
import oms.mmc.pay.PersonProfile;
import oms.mmc.pay.TaisuiPayHelper;
import oms.mmc.payment.PayCallback;
import oms.mmc.pourtea.TeaPourAnimator;
import oms.mmc.pourtea.TeaPourCallback;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;
import oms.mmc.util.AppUtil;
import oms.mmc.util.LongToast;
import oms.mmc.widget.FullScreenDialog;
import oms.mmc.widget.graphics.SimpleAnimView;
import oms.mmc.widget.graphics.anim.Manager;

public class TaisuiGongfengActivity extends BaseMMCFragmentActivity implements OnClickListener, GongfengShengnianFragment.OnFragmentInteractionListener, TaisuiXingjunFragment.OnFragmentInteractionListener, TaisuiZhinianFragment.OnFragmentInteractionListener, TeaPourCallback, PayCallback {

    private Button xingjunButton;
    private Button shengnianButton;

    private TaisuiXingjunFragment xingjunFragment;
    private GongfengShengnianFragment shengnianFragment;
    private TaisuiZhinianFragment zhinianFragment;
    private BanScrollViewPager viewPager;
    private FragmentListAdapter pagerAdapter;
    /**
     * Holds the three page fragments; their order here sets page indexes 0, 1 and 2, and the
     * switches on currentPage and onPageSelected use those same indexes.
     */
    private List<Fragment> fragments = new ArrayList<>();

    private SharedPreferences prefs;
    /**
     * One editor is kept for the activity's whole life, and every write through it is committed at
     * once.
     */
    private SharedPreferences.Editor prefsEditor;

    /**
     * Created once in initTeaPourAnimator. Its idle flag decides whether tab clicks are honoured
     * and whether paging starts locked, and onDestroy sets it to null.
     */
    public TeaPourAnimator teaPourAnimator;
    private View teapotSpace;
    public SimpleAnimView animView;
    private Button zhinianButton;

    /**
     * Changed only through setCurrentPage and its aliases, never by onPageSelected, so it holds
     * the page a fragment last reported. Any value outside 0 to 2 makes the switches that read it
     * do nothing.
     */
    private int currentPage;

    private FullScreenDialog haopingDialog;
    private FullScreenDialog pinglun1Dialog;
    private FullScreenDialog pinglun2Dialog;

    /**
     * Kept only in memory, so each activity instance schedules the delayed rating dialog at most
     * once.
     */
    private boolean canShowRating = true;
    /**
     * 10000 ms, used both as the Timer delay in scheduleRatingPrompt and as the minimum time away
     * that checkRatingResult counts as a completed rating.
     */
    private int ratingDelay = 10 * 1000;
    /**
     * Starts at 0, is set to the current time when a market button arms the check, and is reset to
     * -1 once checked; any value above 0 means a check is pending.
     */
    private long rateStartTime;

    private SharedPreferences gongyangPrefs;
    private SharedPreferences.Editor gongyangEditor;

    private PersonMap person;
    public PersonProfile profile;
    private TaisuiPayHelper payHelper;

    /**
     * Set by buyDay and cleared by onPaySuccess; while true, onActivityResult hands results with
     * data to the pay helper.
     */
    boolean waitingForPay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setBottomBarVisible(false);
        setContentView(R.layout.activity_taisui_gongfeng);
        initPrefsAndProfile();
        initViews();

        initPayHelper(savedInstanceState);

        // Each page fragment is created here and kept in a field so the activity can call into it
        // directly, outside the pager.
        if (xingjunFragment == null) {
            xingjunFragment = new TaisuiXingjunFragment();
        }
        if (shengnianFragment == null) {
            shengnianFragment = new GongfengShengnianFragment();
        }
        if (zhinianFragment == null) {
            zhinianFragment = new TaisuiZhinianFragment();
        }

        viewPager = (BanScrollViewPager) findViewById(R.id.viewpager);
        fragments.add(xingjunFragment);
        fragments.add(shengnianFragment);
        fragments.add(zhinianFragment);
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(0);
        // Swiping starts locked if the animator is not idle.
        viewPager.setNoScroll(!teaPourAnimator.idle);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every page change first settles any pending rating check.
                checkRatingResult();
                // The new page's bars are rebuilt and its tab turns orange while the others turn
                // light yellow. Page 1 pauses both other pages, but pages 0 and 2 pause only page
                // 1.
                switch (position) {
                    case 0:
                        xingjunFragment.initBars();
                        shengnianFragment.onPause();
                        setActiveColor(xingjunButton);
                        setInactiveColor(shengnianButton);
                        setInactiveColor(zhinianButton);
                        break;
                    case 1:
                        shengnianFragment.initBars();

                        xingjunFragment.onPause();
                        zhinianFragment.onPause();

                        setActiveColor(shengnianButton);
                        setInactiveColor(xingjunButton);
                        setInactiveColor(zhinianButton);
                        break;
                    case 2:
                        zhinianFragment.initBars();
                        shengnianFragment.onPause();
                        setActiveColor(zhinianButton);
                        setInactiveColor(shengnianButton);
                        setInactiveColor(xingjunButton);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * The helper comes from the application and is cast to TaisuiPayHelper. It receives the saved
     * state and registers this activity, so onPaySuccess, onPayFailed and onPayCancel arrive here.
     */
    private void initPayHelper(Bundle savedInstanceState) {
        payHelper = (TaisuiPayHelper) MMCApplication.from(this).getPayHelper(getActivity2());
        payHelper.onCreate(savedInstanceState);
        payHelper.setPayCallback(this);
    }

    private void setInactiveColor(Button view) {
        view.setTextColor(getResources().getColor(R.color.lightgoldenrodyellow));
    }

    private void setActiveColor(Button view) {
        view.setTextColor(getResources().getColor(R.color.orange));
    }

    /**
     * make views and their handlers
     */
    private void initViews() {
        xingjunButton = (Button) findViewById(R.id.taisui_xingjun_xingjun);
        shengnianButton = (Button) findViewById(R.id.taisui_xingjun_shengnian);
        zhinianButton = (Button) findViewById(R.id.taisui_xingjun_zhinian);
        teapotSpace = findViewById(R.id.taisui_teapot_space);
        animView = (SimpleAnimView) findViewById(R.id.tea_anim);

        xingjunButton.setOnClickListener(this);
        shengnianButton.setOnClickListener(this);
        zhinianButton.setOnClickListener(this);
        teapotSpace.setClickable(false);

        initTeaPourAnimator();
    }

    /**
     * Subclasses the animator to supply layout positions and a per-cup reaction, then adds it to
     * the overlay's draw manager; if it already exists, it is only re-registered.
     */
    private void initTeaPourAnimator() {
        Manager manager = animView.getDrawManager();

        if (teaPourAnimator == null) {
            teaPourAnimator = new TeaPourAnimator() {
                @Override
                protected void prepareLayout() {
                    // Each cup's pour point is its window x plus half its width, with window y
                    // unchanged; for example, a cup at x=100 that is 60 wide gives 130.
                    int[][] cupsPosition = new int[cupIds.length][2];

                    for (int i = 0; i < cupsPosition.length; i++) {
                        View cup = findViewById(cupIds[i]);
                        cup.getLocationInWindow(cupsPosition[i]);
                        cupsPosition[i][0] += cup.getWidth() / 2;//计算倒茶位置
                        setCupPosition(i, cupsPosition[i]);
                    }

                    Rect rect = new Rect();
                    int[] teapotPosition = new int[2];
                    teapotSpace.getLocationInWindow(teapotPosition);
                    int[] animPosition = new int[2];
                    animView.getLocationInWindow(animPosition);
                    // Only the vertical axis is moved into the overlay's coordinates. A teapot at
                    // window y=800 over an overlay at y=200 gives a top of 600, while x stays
                    // window-relative.
                    teapotPosition[1] -= animPosition[1];
                    rect.set(teapotPosition[0], teapotPosition[1], teapotPosition[0] + teapotSpace.getWidth(), teapotPosition[1] + teapotSpace.getHeight());

                    setBounds(rect);
                    // The parent's layout step runs only after all cup positions and the bounds
                    // are set.
                    super.prepareLayout();
                }

                @Override
                protected void onCupPoured(final int index) {
                    // The callback's thread is not assumed, so the UI update is posted to the UI
                    // thread. The index follows the order of cupIds, and page 1 shows a lamp where
                    // the others show a cup.
                    final Activity activity = getActivity2();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            switch (currentPage) {
                                case 0:
                                    xingjunFragment.showCup(index);
                                    break;
                                case 1:
                                    shengnianFragment.showLamp(index);
                                    break;
                                case 2:
                                    zhinianFragment.showCup(index);
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                }
            };
        }
        // Registers this activity to receive onAnimationStart and onAnimationEnd.
        teaPourAnimator.setCallback(this);
        manager.add(teaPourAnimator);
    }

    /**
     * Three cups; their order sets the index given to setCupPosition and onCupPoured.
     */
    private int[] cupIds = {
            R.id.taisui_cup1,
            R.id.taisui_cup2,
            R.id.taisui_cup3,
    };

    private void initPrefsAndProfile() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();

        Intent intent = getIntent();

        // The profile is first built from the serialized "PersonMap" extra; buyDay later replaces
        // it with the default person from UserDataStore.
        person = (PersonMap) intent.getSerializableExtra("PersonMap");
        profile = new PersonProfile(person);
    }

    /**
     * For the current day it returns the first entry of AppConfig.emptyIds. Otherwise it reads an
     * int from "gongyang_share" under startPrefix plus the profile ID, defaulting to 0, and uses
     * it as the index, so the stored value must lie inside the array.
     */
    public int getEmptyId(String startPrefix, boolean isCurrentDay) {
        int emptyID;
        if (isCurrentDay) {
            emptyID = AppConfig.emptyIds[0];
        } else {
            gongyangPrefs = getSharedPreferences("gongyang_share", MODE_PRIVATE);
            int position = gongyangPrefs.getInt(startPrefix + profile.getID2(), 0);
            emptyID = AppConfig.emptyIds[position];
        }
        return emptyID;
    }

    // 三个页面以各自的名字调用本类的方法
    public int getPositionResource(String startPrefix, boolean isCurrentDay) { return getEmptyId(startPrefix, isCurrentDay); }
    /**
     * Same lookup as getEmptyId under another name.
     */
    public int getXiangBackground(String startPrefix, boolean isCurrentDay) { return getEmptyId(startPrefix, isCurrentDay); }
    public int getPositionBackground(String startPrefix, boolean isCurrentDay) { return getEmptyId(startPrefix, isCurrentDay); }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /**
     * Aliases that only record the current page.
     */
    public void switchScene(int page) { setCurrentPage(page); }
    public void setCurrentMode(int page) { setCurrentPage(page); }
    public void selectTab(int page) { setCurrentPage(page); }

    @Override
    public void onPaySuccess(String s) {
        // Reloads the person by ID so the profile shows the new purchase, then rebuilds the bars
        // of the current page only.
        profile = new PersonProfile(UserDataStore.getPerson(getActivity2(), profile.getID2()));
        switch (currentPage) {
            case 0:
                xingjunFragment.initBars();
                break;
            case 1:
                shengnianFragment.initBars();
                break;
            case 2:
                zhinianFragment.initBars();
                break;
            default:
                break;
        }
        waitingForPay = false;
        LongToast.makeLongToast(this, getString(R.string.taisui_diandeng_text10), Toast.LENGTH_SHORT).show();
    }

    public void buyDay(int position) {
        // Pays for the default person from AppPrefs, not for the person passed in the launch
        // intent.
        person = UserDataStore.getPerson(this, AppPrefs.getDefaultPersonId(this));
        profile = new PersonProfile(person);
        waitingForPay = true;
        profile.logDebugInfo();
        payHelper.showBuyDialog(getActivity2(), profile, position);
    }

    /**
     * Aliases for buyDay.
     */
    public void showPayScene(int position) { buyDay(position); }
    public void showPayDialog(int position) { buyDay(position); }

    public void savePosition(int position) {

        gongyangPrefs = getSharedPreferences("gongyang_share", MODE_PRIVATE);
        gongyangEditor = gongyangPrefs.edit();

        // Always writes the fixed key "TaisuiPosition"; commit writes synchronously.
        gongyangEditor.putInt("TaisuiPosition", position).commit();
    }

    /**
     * Aliases for savePosition.
     */
    public void prepareXiang(int position) { savePosition(position); }
    public void setXiangType(int position) { savePosition(position); }

    /**
     * Example: a market page opened at time t and a page change at t+12000 sets "haoping", so with
     * "pinglun" and "pinglun1" both set the first follow-up dialog appears. At t+3000 the second
     * dialog appears instead.
     */
    public void checkRatingResult() {
        if (rateStartTime > 0) {
            if (System.currentTimeMillis() - rateStartTime >= ratingDelay) {
                prefsEditor.putBoolean("haoping", true).commit();
                FuPrefs.saveFirstQingFu(getActivity2(), false);
            }
            if (prefs.getBoolean("pinglun", false) && prefs.getBoolean("pinglun1", false)) {
                if (prefs.getBoolean("haoping", false)) {
                    showPinglun1Dialog();
                } else {
                    showPinglun2Dialog();
                }
                prefsEditor.putBoolean("haoping", false).commit();
            }

            // "haoping" is cleared on every pending check, so it only carries a result within this
            // one call.
            prefsEditor.putBoolean("haoping", false).commit();
            // -1 ends the pending state until a market button arms it again.
            rateStartTime = -1L;

        }
    }

    /**
     * 好评对话框
     */
    public void showHaopingDialog() {
        // The dialog and its listeners are built once; later calls only update "qidongday" and
        // show it again.
        if (haopingDialog == null) {
            haopingDialog = new FullScreenDialog(this);
            haopingDialog.setContentView(R.layout.taisui_pinglun_dialog);
            Button button = (Button) haopingDialog.findViewById(R.id.pinglun_haoping);
            ImageView imageView = (ImageView) haopingDialog.findViewById(R.id.pinglun_close);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Test mode opens the preferred market with one package name; otherwise the
                    // default market opens with another.
                    if (((BaseTaisuiApplication) getApplication()).isTestMode()) {
                        AppUtil.openMarketPreferred(getActivity2(), "oms.mmc.fortunetelling_gmpay.hexagramssign.baitaisui");
                    } else {
                        AppUtil.openMarket(getActivity2(), "oms.mmc.fortunetelling.hexagramssign.baitaisui");
                    }
                    // The tap arms the return check only after the Timer in scheduleRatingPrompt
                    // has set "pinglun1".
                    if (prefs.getBoolean("pinglun1", false)) {
                        prefsEditor.putBoolean("pinglun", true).commit();
                        rateStartTime = System.currentTimeMillis();
                    }
                    haopingDialog.dismiss();

                }
            });
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Closing resets "qidong", "qidongcishu" and "pinglun", which stops later
                    // prompts until they are set again.
                    prefsEditor.putBoolean("qidong", false).commit();
                    prefsEditor.putInt("qidongcishu", 0).commit();
                    prefsEditor.putBoolean("pinglun", false).commit();
                    haopingDialog.dismiss();
                }
            });

        }
        // Stores tomorrow's day of year, for example 41 on day 40.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        prefsEditor.putInt("qidongday", day + 1).commit();
        haopingDialog.show();
    }

    /**
     * Failure and cancel do nothing and leave waitingForPay unchanged.
     */
    @Override
    public void onPayFailed() {

    }

    @Override
    public void onPayCancel() {

    }

    /**
     * Same lazy pattern as showHaopingDialog.
     */
    public void showPinglun1Dialog() {
        if (pinglun1Dialog == null) {
            pinglun1Dialog = new FullScreenDialog(this);
            pinglun1Dialog.setContentView(R.layout.taisui_pinglun1_dialog);
            Button button = (Button) pinglun1Dialog.findViewById(R.id.pinglun1_go);
            ImageView imageView = (ImageView) pinglun1Dialog.findViewById(R.id.pinglun1_close);
            // These flags are written only when the dialog is first built, not on each showing.
            prefsEditor.putBoolean("pinglun", false).commit();
            prefsEditor.putBoolean("qidong", false).commit();
            prefsEditor.putBoolean("aso_taisui", true).commit();
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (((BaseTaisuiApplication) getApplication()).isTestMode()) {
                        // Opens the market page for a different package than the other two
                        // dialogs.
                        AppUtil.openMarketPreferred(getActivity2(), "oms.mmc.fortunetelling_gm2");
                    } else {
                        AppUtil.openMarket(getActivity2(), "oms.mmc.fortunetelling");
                    }
                    pinglun1Dialog.dismiss();
                }
            });
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    prefsEditor.putBoolean("qidong", false).commit();
                    prefsEditor.putInt("qidongcishu", 0).commit();
                    prefsEditor.putBoolean("pinglun", false).commit();
                    pinglun1Dialog.dismiss();
                }
            });
        }
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        prefsEditor.putInt("qidongday", day + 1).commit();
        pinglun1Dialog.show();
    }

    /**
     * Same lazy pattern as showHaopingDialog.
     */
    public void showPinglun2Dialog() {
        if (pinglun2Dialog == null) {
            pinglun2Dialog = new FullScreenDialog(this);
            pinglun2Dialog.setContentView(R.layout.taisui_pinglun2_dialog);
            Button button = (Button) pinglun2Dialog.findViewById(R.id.pinglun2_jixu);
            ImageView imageView = (ImageView) pinglun2Dialog.findViewById(R.id.pinglun2_close);
            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Unlike the haoping dialog, this button always arms the return check.
                    prefsEditor.putBoolean("pinglun", true).commit();
                    rateStartTime = System.currentTimeMillis();
                    if (((BaseTaisuiApplication) getApplication()).isTestMode()) {
                        AppUtil.openMarketPreferred(getActivity2(), "oms.mmc.fortunetelling_gmpay.hexagramssign.baitaisui");
                    } else {
                        AppUtil.openMarket(getActivity2(), "oms.mmc.fortunetelling.hexagramssign.baitaisui");
                    }
                    pinglun2Dialog.dismiss();
                }
            });
            imageView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    prefsEditor.putBoolean("qidong", false).commit();
                    prefsEditor.putInt("qidongcishu", 0).commit();
                    prefsEditor.putBoolean("pinglun", false).commit();
                    pinglun2Dialog.dismiss();
                }
            });
        }
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        prefsEditor.putInt("qidongday", day + 1).commit();
        pinglun2Dialog.show();

    }

    /**
     * If "qidong" is set, a new Timer sets "pinglun1" 10 seconds later on the Timer's own thread.
     * Each call starts another Timer.
     */
    public void scheduleRatingPrompt() {
        if (prefs.getBoolean("qidong", false)) {
            new Timer().schedule(new TimerTask() {

                @Override
                public void run() {
                    prefsEditor.putBoolean("pinglun1", true).commit();

                }
            }, ratingDelay);
        }
    }

    /**
     * Aliases for scheduleRatingPrompt.
     */
    public void initAltar() { scheduleRatingPrompt(); }
    public void onFragmentReady() { scheduleRatingPrompt(); }
    public void onFragmentViewsReady() { scheduleRatingPrompt(); }

    public void showRatingDialogDelayed() {
        if (prefs.getBoolean("pinglun1", false)) {
            // The dialog is scheduled only when "pinglun1" and "qidong" are set, FuPrefs reports
            // the first qing fu, and this instance has not scheduled it before.
            if (canShowRating && prefs.getBoolean("qidong", false) && FuPrefs.isFirstQingFu(getActivity2())) {
                // A plain Handler binds to the calling thread's Looper, so this must be called
                // from a thread that has one.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showHaopingDialog();
                    }
                }, 2000);
                canShowRating = false;
            }
        }
    }

    /**
     * Aliases for showRatingDialogDelayed.
     */
    public void refreshAltar() { showRatingDialogDelayed(); }
    public void refreshViews() { showRatingDialogDelayed(); }
    public void refreshState() { showRatingDialogDelayed(); }

    @Override
    public void onAnimationEnd() {
        // View changes are posted to the main looper, but the paging unlock at the end runs at
        // once on the calling thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {

            @Override
            public void run() {
                animView.setVisibility(View.INVISIBLE);
                switch (currentPage) {
                    case 0:
                        xingjunFragment.teapotSpace.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        shengnianFragment.teapotSpace.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        zhinianFragment.teapotSpace.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        });
        viewPager.setNoScroll(false);
    }

    @Override
    public void onAnimationStart() {
        // Unlike onAnimationEnd, this changes views directly on the calling thread.
        animView.setVisibility(View.VISIBLE); // 显示动画层
        // Hides the current page's own teapot while the overlay draws the moving one.
        switch (currentPage) {
            case 0:
                xingjunFragment.teapotSpace.setVisibility(View.INVISIBLE);
                break;
            case 1:
                shengnianFragment.teapotSpace.setVisibility(View.INVISIBLE);
                break;
            case 2:
                zhinianFragment.teapotSpace.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }

        // Paging stays locked until onAnimationEnd unlocks it.
        viewPager.setNoScroll(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only while a purchase started by buyDay is open and data is
        // present; the rating check runs after every result.
        if (waitingForPay && data != null) {
            payHelper.onActivityResult(requestCode, resultCode, data);
        }
        showRatingDialogDelayed();
    }

    @Override
    public void onClick(View v) {
        // Tab taps are ignored while a pour is running; highlighting is left to onPageSelected.
        if (teaPourAnimator.idle) {
            if (v.getId() == R.id.taisui_xingjun_xingjun) {
                viewPager.setCurrentItem(0);
            } else if (v.getId() == R.id.taisui_xingjun_shengnian) {
                viewPager.setCurrentItem(1);
            } else if (v.getId() == R.id.taisui_xingjun_zhinian) {
                viewPager.setCurrentItem(2);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        haopingDialog = null;
        pinglun1Dialog = null;
        pinglun2Dialog = null;
        // The animation is stopped before the overlay's draw manager is stopped and released.
        teaPourAnimator.stopAnimation();
        teaPourAnimator = null;
        animView.clearAnimation();
        animView.getDrawManager().stop();
        animView.getDrawManager().release();
        animView = null;
    }
}
