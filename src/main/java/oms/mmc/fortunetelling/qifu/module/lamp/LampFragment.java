/*
 * Shows lamps in two linked views: a top ViewPager with one inflated page per lamp and a
 * horizontal RecyclerView list below it. Content is built lazily: onViewCreated marks the view
 * ready and calls setUserVisibleHint(true), which leads to lazyLoad, which runs initContent once
 * until onDestroyView resets the flags. Lamps come from LampDao; when the database returns null, a
 * background thread polls it every second and posts message 0 to LampHandler, which rebuilds both
 * views on the main thread. Selecting a lamp in either view syncs the other and moves the flame
 * animations to that page, while tapping a lamp opens a detail dialog whose button, like the top
 * button, opens the pay page for the current lamp.
 */
package oms.mmc.fortunetelling.qifu.module.lamp;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.adapter.LampListAdapter;
import oms.mmc.fortunetelling.qifu.adapter.TopLampAdapter;
import oms.mmc.fortunetelling.qifu.animation.ShapeFlowView;
import oms.mmc.fortunetelling.qifu.animation.ViewAnimations;
import oms.mmc.fortunetelling.qifu.base.Lamp;
import oms.mmc.fortunetelling.qifu.database.LampDao;
import oms.mmc.fortunetelling.qifu.lamp.ImageLoaderHelper;
import oms.mmc.fortunetelling.qifu.lamp.IntentLauncher;
import oms.mmc.fortunetelling.qifu.lamp.LampConfig;
import oms.mmc.fortunetelling.qifu.module.QiFuMainActivity;
import oms.mmc.fortunetelling.qifu.widget.QingdengDetailDialog;

/**
 * 祈福主界面中的第一个页面(Fragment)
 */
public class LampFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Cast from getActivity in onCreate; the host must be QiFuMainActivity, whose finish and
     * showMainDialog the click handler uses.
     */
    private QiFuMainActivity activity;
    private RecyclerView recyclerView;
    private ViewPager topViewPager;
    /**
     * Replaced as a whole by the database result, either in loadCachedLamps or on the polling
     * thread; both adapters are built from whatever list this holds at setup time.
     */
    private List<Lamp> lamps = new ArrayList<>();
    private ShapeFlowView topAnimationView;  // 顶部动画View
    private LampListAdapter bottomAdapter;  // 底部列表适配器
    /**
     * topViews, outerImages and innerImages are parallel lists indexed by lamp position, which
     * startLampAnimation reads by that same index.
     */
    private List<View> topViews = new ArrayList<>();  // 顶部每个灯的页面布局
    private List<ImageView> outerImages = new ArrayList<>();
    private List<ImageView> innerImages = new ArrayList<>();

    // 灯的详情对话框
    private QingdengDetailDialog lampDialog;
    private Button topButton;  // 顶部按钮
    //动画
    private ObjectAnimator outerAnimator, innerAnimator;//图片动画
    //导航栏左右按钮
    private View topLeftView, topRightView;
    // 加载图片
    private ImageLoaderHelper imageLoader;

    /** 同步底部列表的选中位置. */
    private void syncPosition(int position) {
        // Selects the item in the adapter and scrolls the list so the item is visible.
        bottomAdapter.selectItem(position);
        recyclerView.scrollToPosition(position);
    }

    /** 停止旧动画, 启动指定位置的灯的动画. */
    private void startLampAnimation(int position) {
        // Returns without touching the running animations when there are no pages or the index is
        // past the end, e.g. position 3 with three pages.
        if (topViews.size() <= 0 || topViews.size() <= position) {
            return;
        }
        // The previous page's animations are stopped first, so only one page animates at a time.
        releaseAnimations();

        topAnimationView =  (ShapeFlowView)topViews.get(position).findViewById(R.id.qingdeng_top_animation);
        ViewAnimations.showFlow(topAnimationView);
        // The outer image fades and the inner one rotates; the returned animators are kept so
        // releaseAnimations can cancel them.
        outerAnimator = ViewAnimations.fadeTarget(outerImages.get(position));
        innerAnimator = ViewAnimations.rotateView(innerImages.get(position));
    }

    // 初始化懒加载标识位
    private boolean isViewReady = false;
    /** 视图准备就绪. */
    private void markReady() {
        // The flag is set first so that lazyLoad, reached through the setUserVisibleHint override,
        // passes its isViewReady check and builds content as soon as the view exists.
        isViewReady = true;
        setUserVisibleHint(true);//自动调用下面：lazyLoad()
    }

    /**
     * Lamps are loaded before the views are built, so both adapters start from the cached list;
     * with no cache they start empty and are rebuilt when the handler message arrives.
     */
    private void initContent() {
        // 优先读取数据库中的灯信息, 没有时在后台等待数据
        loadCachedLamps();
        //1. 设置底部列表
        setupBottomList();
        //2. 设置顶部ViewPager
        setupTopPager();
    }

    /** 加载数据库中已经缓存的灯信息. */
    private void loadCachedLamps() {
        List<Lamp> cachedLamps = LampDao.listAllLamps();
        // Only null starts polling; a non-null empty list counts as a cache and leaves both views
        // empty.
        if (cachedLamps != null) {
            lamps = cachedLamps;
        //2.数据库无缓存时, 后台轮询等待数据
        } else {
            // An immediate rebuild is posted and the polling thread started; the thread posts the
            // same message again once it finds data.
            handler.sendEmptyMessage(0);
            loadThread = new Thread(loadLampsTask);
            loadThread.start();
        }
    }

    private void resetState() {
        // Clearing both flags lets a recreated view go through lazyLoad again, and makes
        // LampHandler drop rebuild messages while no view exists.
        isViewReady = false;
        isDataLoaded = false;
    }

    // 初始化底部列表
    private void setupBottomList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // With a horizontal orientation the bottom list scrolls sideways.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // 构建底部列表的适配器
        bottomAdapter = new LampListAdapter(getActivity(), lamps);
        bottomAdapter.setListener(lampSelectListener);
        recyclerView.setAdapter(bottomAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    // 设置顶部灯页面
    private void setupTopPager() {
        // Each call builds a new adapter around freshly inflated pages.
        TopLampAdapter topAdapter = new TopLampAdapter(getContext());
        // 清空原先的页面布局
        if (lamps.size() > 0 && topViews.size() > 0) {
            topViews.clear();
        }
        // 如果图片列表提前有了, 就清空原先列表
        if (lamps.size() > 0 && outerImages.size() > 0) {
            outerImages.clear();
        }
        if (lamps.size() > 0 && innerImages.size() > 0) {
            innerImages.clear();
        }
        //1. 遍历数据源, 添加页面并设置名字、图片和点击事件
        for(int i=0; i<lamps.size(); i++) {
            Lamp lamp = lamps.get(i);
            View topView = LayoutInflater.from(getContext()).inflate(R.layout.layout_qingdeng_top_item, null);
            topViews.add(topView);
            // 2.1 设置灯的名字
            TextView nameTextView = (TextView) topView.findViewById(R.id.qifu_qingdeng_lamp_box);
            nameTextView.setText(lamp.getLampName());
            // 2.2 加载灯图片
            ImageView lampImageView = (ImageView) topView.findViewById(R.id.qifu_qingdeng_lamp);
            // The third argument is a resource LampConfig picks from the lamp name.
            imageLoader.displayImage(lamp.getLampImageUrl(), lampImageView,
                    LampConfig.getLampImageRes(lamp.getLampName(), false, false));
            // 2.3 灯火图片设置
            ImageView xinImageView = (ImageView) topView.findViewById(R.id.qingdeng_top_lamp_xin);
            // The inner flame image is drawn half transparent.
            xinImageView.setAlpha(0.5f);
            innerImages.add(xinImageView);
            ImageView waiImageView = (ImageView) topView.findViewById(R.id.qingdeng_top_lamp_wai);
            outerImages.add(waiImageView);
            //2.4 灯图和名字都添加了点击事件
            topAdapter.addView(topView);
            // Both listeners read the pager's current item rather than the clicked view, so the
            // dialog always shows the lamp on screen.
            waiImageView.setOnClickListener(lampClickListener);
            nameTextView.setOnClickListener(lampClickListener);
        }
        // 加载顶部灯列表(顶部VP)
        topViewPager.setAdapter(topAdapter);
        // 监听顶部ViewPager切换
        topViewPager.addOnPageChangeListener(pageChangeListener);
        // A new adapter starts on page 0, so that page's animation is started; with no lamps
        // nothing starts.
        if(lamps.size() > 0) {
            startLampAnimation(0);
        }
    }

    // -----------------------------//
    // Widget
    // -----------------------------//
    private LampHandler handler = new LampHandler(this);
    /**
     * Static and holding the fragment only weakly, so pending messages do not keep a destroyed
     * fragment alive; only message 0 is handled.
     */
    private static class LampHandler extends Handler {
        // 弱引用, 避免Handler持有Fragment
        private WeakReference<LampFragment> fragmentRef;
        public LampHandler(LampFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {//int what=0:来做区分
                // Nothing is rebuilt once the fragment is collected or its view is destroyed.
                LampFragment fragment = fragmentRef.get();
                if (fragment == null || !fragment.isViewReady) {
                    return;
                }
                fragment.setupBottomList();
                fragment.setupTopPager();
            }
        }
    }
    /**
     * Interrupted and cleared in onDestroyView so polling stops with the view.
     */
    private Thread loadThread;
    private Runnable loadLampsTask = new Runnable() {
        // 后台线程轮询数据库中的灯列表, 获取到后通知Handler刷新界面.
        @Override
        public void run() {
            // This loop polls the database once per second until a non-null list is returned or
            // the thread is interrupted.
            while (!Thread.currentThread().isInterrupted()) {
                //1.从数据库中获取灯列表信息
                List<Lamp> cachedLamps = LampDao.listAllLamps();
                //2.如果信息获取成功, break.
                if (cachedLamps != null) {
                    // Assigned on the polling thread, then the handler message makes the main
                    // thread rebuild both views from it.
                    LampFragment.this.lamps = cachedLamps;
                    handler.sendEmptyMessage(0);
                    break;
                }
                //3. 没有数据的时候, 等待后重试
                try {
                    Thread.sleep(1000); // 查询线程休眠1秒钟
                } catch (InterruptedException e) {
                    // Catching InterruptedException clears the thread's interrupt flag, so the
                    // task returns here instead of relying on the loop condition.
                    e.printStackTrace();
                    return;
                }
            }
        }
    };

    // 底部列表点击灯的回调, 顶部VP同步切换
    private LampListAdapter.LampSelectListener lampSelectListener = new LampListAdapter.LampSelectListener() {
        @Override
        public void onLampSelected(int position, Lamp lamp) {
            // When the page actually changes, pageChangeListener runs the same sync and animation
            // calls again; releaseAnimations inside startLampAnimation keeps only one set running.
            topViewPager.setCurrentItem(position);//ViewPager 切换灯图
            syncPosition(position);
            startLampAnimation(position);
        }
    };

    // 顶部ViewPager切换的回调
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {}
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}
        @Override
        public void onPageSelected(int arg0) {
            syncPosition(arg0);
            startLampAnimation(arg0);
        }
    };

    // 点击灯, 弹出灯的详情对话框
    private View.OnClickListener lampClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Pages exist only for loaded lamps, so the pager's current index names the lamp on
            // screen.
            Lamp lamp = lamps.get(topViewPager.getCurrentItem());
            lampDialog = new QingdengDetailDialog(getContext());
            // The dialog text is the detail and the effect joined by a line break.
            lampDialog.setDetailText(lamp.getLampDetail() + "\n" + lamp.getLampEffect());
            lampDialog.setNameText(lamp.getLampName());//灯的名字
            lampDialog.loadIcon(getContext(), lamp.getLampThumbUrl(), lamp.getLampName());
            lampDialog.setOnQifuClickListener(dialogListener);
            lampDialog.show();
        }
    };

    // 对话框中按钮的点击
    private QingdengDetailDialog.OnQifuClickListener dialogListener = new QingdengDetailDialog.OnQifuClickListener() {
        @Override
        public void onClick2(View v) {
            // The dialog is closed before the pay page is launched for the lamp on the current
            // page.
            lampDialog.close();
            IntentLauncher.launchPayPage(getContext(), lamps.get(topViewPager.getCurrentItem()).getLampId(), true, true);
        }
    };

    public static LampFragment newInstance() {
        LampFragment fragment = new LampFragment();
        return fragment;
    }

    // 懒加载
    private boolean isDataLoaded = false;  // 设置加载数据标识
    /** 可见且视图就绪时, 只加载一次数据 */
    public void lazyLoad() {
        // All three must hold: visible, not yet loaded, and view ready. A call from
        // setUserVisibleHint(true) before onViewCreated returns early, and markReady calls it
        // again later.
        if (!getUserVisibleHint() || isDataLoaded || !isViewReady) {
            return;
        }
        // Set before initContent, so a repeated visibility call during setup does not build the
        // content twice.
        isDataLoaded = true;
        initContent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Child views are looked up in onViewCreated, which runs after this returns the root.
        View rootView = inflater.inflate(R.layout.layout_qingdeng, null);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (QiFuMainActivity) getActivity();
        // One shared loader instance is used for all lamp images.
        imageLoader = ImageLoaderHelper.getInstance(getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = (RecyclerView)view.findViewById(R.id.qingdeng_bottom_recyclerView);
        topViewPager = (ViewPager)view.findViewById(R.id.qingdeng_top_viewPager);
        //1.顶部按钮
        topButton = (Button) view.findViewById(R.id.qingdeng_top_button);
        topButton.setOnClickListener(this);
        //2.导航栏左右按钮
        topLeftView = view.findViewById(R.id.main_top_left);
        topLeftView.setOnClickListener(this);
        topRightView = view.findViewById(R.id.main_top_right);
        topRightView.setOnClickListener(this);

        // Called last, after every view field is assigned, because it can trigger initContent,
        // which uses recyclerView and topViewPager.
        markReady();  //准备就绪
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 退出的时候, 动画停止
        releaseAnimations();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 重置懒加载标识
        resetState();
        // Interrupting ends the polling loop either at its condition or during its sleep.
        if (loadThread != null) {
            loadThread.interrupt();
            loadThread = null;
        }
    }


    // 释放动画资源
    private void releaseAnimations() {
        // Each animation is stopped and its field nulled, so a second call does nothing.
        if (topAnimationView != null) {
            topAnimationView.stop();
            topAnimationView = null;
        }
        if(outerAnimator != null) {
            outerAnimator.cancel();
            outerAnimator = null;
        }
        if (innerAnimator != null) {
            innerAnimator.cancel();
            innerAnimator = null;
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only becoming visible triggers loading; hiding the page changes nothing here.
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    @Override
    public void onClick(View v) {
        // The left button finishes the host activity, and the right one asks it for the guide
        // dialog.
        if (v == topLeftView) {
            activity.finish();
        } else if (v == topRightView) {
            activity.showMainDialog(0);
        } else if (v == topButton) {
            // With no lamps loaded, the click does nothing.
            if (lamps.isEmpty()) {
                return;
            }
            // The pay page opens for the lamp on the current top page.
            IntentLauncher.launchPayPage(getContext(), lamps.get(topViewPager.getCurrentItem()).getLampId(), true, true);
        }
    }
}
