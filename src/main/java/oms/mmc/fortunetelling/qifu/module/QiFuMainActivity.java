/*
 * Hosts two tab pages in a CustomViewPager whose swiping is turned off, so the page changes only
 * through the two radio-button tabs or through the jump extra in the launch intent. onCreate
 * inflates the layout, builds the pager, starts and binds LampService, applies the jump extra,
 * resubmits failed orders held in the database and starts push. Once the binder connects, the
 * shared service field holds the ILampService proxy and lightLamp is called on it; onDestroy
 * unbinds only when that field has been set. The page-change listener keeps the tabs' checked
 * state and backgrounds in step with the pager.
 */
package oms.mmc.fortunetelling.qifu.module;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.widget.RadioButton;

import java.util.List;

import com.velviria.push.core.PushManager2;
import oms.mmc.fortunetelling.liba_qifu.ILampService;
import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.adapter.LampPagerAdapter;
import oms.mmc.fortunetelling.qifu.base.QiFuBaseActivity;
import oms.mmc.fortunetelling.qifu.component.LampApiClient;
import oms.mmc.fortunetelling.qifu.component.LampResponseCallback;
import oms.mmc.fortunetelling.qifu.database.FailOrderDao;
import oms.mmc.fortunetelling.qifu.database.FailOrderModel;
import oms.mmc.fortunetelling.qifu.module.lamp.LampFragment;
import oms.mmc.fortunetelling.qifu.module.qiandeng.QiandengFragment;
import oms.mmc.fortunetelling.qifu.provide.LampService;
import oms.mmc.fortunetelling.qifu.provide.LampSetting;
import oms.mmc.fortunetelling.qifu.widget.CustomViewPager;
import oms.mmc.fortunetelling.qifu.widget.GuideDialog;
import oms.mmc.pay.service.SaveOrderService;

/**
 * 主界面(Activity), 页面采用ViewPager加载两个页(Fragment)
 */
public class QiFuMainActivity extends QiFuBaseActivity implements View.OnClickListener {
    private CustomViewPager viewPager;
    private RadioButton qingdengTab, qiandengTab;
    /**
     * Every page selection goes through selectTab, so the tabs follow the pager whether the change
     * came from a tab click or from setCurrentItem in handleJumpIntent.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int arg0) {}
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}
        @Override
        public void onPageSelected(int arg0) {
            selectTab(arg0);
        }
    };

    /**
     * Stays null until onServiceConnected runs; stopLampService uses it to decide whether there is
     * a binding to undo.
     */
    public ILampService service = null;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            // asInterface wraps the binder, and lightLamp is called on every connection callback;
            // any exception is printed and not rethrown, so the activity keeps running.
            service = ILampService.Stub.asInterface(arg1);
            try {
                service.lightLamp();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * 选中底部Tab按钮
     * @param index 0:第一个; 1:第二个
     */
    private void selectTab(int index) {
        // Only 0 selects the first tab; any other index is treated as the second, e.g. index 1
        // checks qiandengTab and gives it the selected background while qingdengTab gets the plain
        // one.
        if (index == 0) { // 第一个
            qingdengTab.setChecked(true);
            qingdengTab.setBackgroundResource(R.mipmap.qifu_main_tab_btn_sel);
            qiandengTab.setBackgroundResource(R.mipmap.qifu_main_tab_btn_bg);
        } else { // 第二个
            qiandengTab.setChecked(true);
            qingdengTab.setBackgroundResource(R.mipmap.qifu_main_tab_btn_bg);
            qiandengTab.setBackgroundResource(R.mipmap.qifu_main_tab_btn_sel);
        }
    }

    /**
     * 显示与屏幕同宽、不可取消的对话框
     */
    private void showGuideDialog(int loadType) {
        GuideDialog guideDialog = new GuideDialog(this, loadType, true);
        Display d = getWindowManager().getDefaultDisplay();
        android.view.WindowManager.LayoutParams p = guideDialog.getWindow().getAttributes();
        // The dialog window width is set to the display width in pixels, so the dialog spans the
        // screen.
        p.width = d.getWidth();
        guideDialog.getWindow().setAttributes(p);
        // Both flags are off, so neither the back key nor a touch outside dismisses the dialog.
        guideDialog.setCancelable(false);
        guideDialog.setCanceledOnTouchOutside(false);
        guideDialog.show();
    }

    /**
     * 用两个回调(类型1和2)分别发起灯列表和用户灯的请求.
     */
    public static void registerListeners() {
        // Static, so it needs no activity instance; each request gets its own callback, told apart
        // by type 1 or 2.
        LampResponseCallback lrcList = new LampResponseCallback(1);
        LampResponseCallback lrcUserLamp = new LampResponseCallback(2);
        LampApiClient.getInstance().fetchLampList(lrcList);
        LampApiClient.getInstance().fetchUserLamps(lrcUserLamp);
    }

    /**
     * 初始化控件和两个页面
     */
    private void initViews() {
        viewPager = (CustomViewPager) findViewById(R.id.viewpager);
        qingdengTab = (RadioButton) findViewById(R.id.main_tab_qingdeng);
        qiandengTab = (RadioButton) findViewById(R.id.main_tab_qiandeng);
        qingdengTab.setOnClickListener(this);
        qiandengTab.setOnClickListener(this);

        LampPagerAdapter adapter = new LampPagerAdapter(getSupportFragmentManager());
        // The order of addFragment fixes the page indices: LampFragment is page 0 and
        // QiandengFragment page 1, matching selectTab and onClick.
        adapter.addFragment(LampFragment.newInstance());
        adapter.addFragment(QiandengFragment.newInstance());
        viewPager.setOffscreenPageLimit(0);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // ===========屏蔽viewpager滑动切换==========================
        viewPager.setSildingEnabled(false);
    }

    // 对意图中额外信息(参数)进行处理逻辑
    private void handleJumpIntent() {
        Bundle extras = getIntent().getExtras();
        // Only a true "intent_jump_qiandenglou" extra moves to page 1; missing extras or false
        // leave the current page as it is.
        if (extras != null && extras.getBoolean("intent_jump_qiandenglou", false)) {
            viewPager.setCurrentItem(1);
        }
    }

    // 将数据库中保存的失败订单重新提交, 提交后从数据库删除
    private void retryFailedOrders() {
        // The order-saving service is started with the application context before the stored
        // orders are resubmitted.
        SaveOrderService.start(LampSetting.getApplication());
        List<FailOrderModel> listFail = FailOrderDao.findAll();
        if (listFail != null) {
            for (FailOrderModel model : listFail) {
                // A record with isCreate set is sent as a new lamp with its lampId; otherwise it
                // is a renewal linked to oldOrderId. Both calls pass a null callback, so no result
                // is observed here.
                if (model.isCreate) { //建立新灯
                    LampApiClient.getInstance().createLamp(model.currentOrderId,
                            model.lampId, model.buyDay, null);
                } else { //续灯
                    LampApiClient.getInstance().renewLamp(model.currentOrderId,
                            model.oldOrderId, model.buyDay, null);
                }
                // 移除已重新提交的订单数据
                FailOrderDao.deleteByOrderId(model.currentOrderId);
            }
        }
    }

    private void startLampService() {
        Intent i = new Intent(this, LampService.class);
        // The service is both started and bound, so unbinding in onDestroy does not by itself end
        // a started service.
        startService(i);
        bindService(i, serviceConnection, BIND_AUTO_CREATE);
    }

    private void stopLampService() {
        if (service != null) {
            unbindService(serviceConnection);
        }
    }

    public void showMainDialog(int index) {
        // Opens the full-width guide dialog of type 0; LampFragment calls this from its top-right
        // button.
        showGuideDialog(0);
    }

    public CustomViewPager getViewPager() {
        return viewPager;
    }

    @Override
    public void onClick(View v) {
        // Any view other than qingdengTab selects page 1; the page-change listener then updates
        // the tabs.
        viewPager.setCurrentItem(v == qingdengTab ? 0 : 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestTopBar(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_main);
        // initViews must run before handleJumpIntent, which needs viewPager to be set.
        initViews();
        startLampService();
        handleJumpIntent();
        retryFailedOrders();
        PushManager2.getInstance().init(getApplicationContext(), false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLampService();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent, so handleJumpIntent reads the new intent's extras
        // through getIntent.
        setIntent(intent);
        handleJumpIntent();
    }
}
