/*
 * Screen that shows charms in category pages: a DadeTopLayout tab strip picks the page, and a
 * ListView with a ListItemAdapter shows that page's list from FuDataManager. A tab choice calls
 * animateToPage, which slides the list out, swaps the adapter data when that animation ends, then
 * slides it back in. The end of the slide-in sets tipReady, which gates the highlight guide posted
 * by onLingFuGuide. Groups come either from the manager at once or later through
 * onLingFuDataChanged after requestLingFuGroups, and the activity is registered as a data listener
 * only between onResume and onPause. On create it may also sync orders and show an introduction
 * dialog, each driven by a FuPrefs flag.
 */
package oms.mmc.fu.core.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.List;

import oms.mmc.app.adapter.ListItemAdapter;
import oms.mmc.fu.core.R;
import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.fu.core.module.data.FuDataListener;
import oms.mmc.fu.core.module.data.FuDataManager;
import oms.mmc.fu.core.module.order.OrderSyncCallback;
import oms.mmc.fu.core.module.order.OrderSyncManager;
import oms.mmc.fu.core.ui.creator.DadeFuyunItemsCreator;
import oms.mmc.fu.core.ui.creator.DadeFuyunItemsCreator.LingFuWrapper;
import oms.mmc.fu.core.ui.dialog.IntroductionDialog;
import oms.mmc.fu.core.util.BitmapUtils;
import oms.mmc.fu.core.util.EventLogger;
import oms.mmc.fu.core.util.FuNavigator;
import oms.mmc.fu.core.util.FuPrefs;
import oms.mmc.fu.core.view.DadeTopLayout;
import oms.mmc.fu.core.view.anim.AnimationEndListener;
import oms.mmc.util.LogUtil;
import oms.mmc.util.UtilBase;

import zhy.com.highlight.HighLight;

public class FyChoiceActivity extends FyBaseActivity implements View.OnClickListener, FuDataListener, DadeFuyunItemsCreator.DadeItemCallbackListener {
    private static String TAG = "FyChoiceActivity";

    private ListView listView = null;
    private ListItemAdapter<LingFuWrapper> adapter = null;
    /**
     * Pages of charm lists indexed by page; null until the manager has data, and loadData uses
     * that null to decide whether to request it.
     */
    private List<List<LingFuWrapper>> lingFuGroups = null;
    private FuDataManager dataManager = null;
    private DadeTopLayout topLayout = null;

    private AnimationSet bottomOutAnimation = null;
    private AnimationSet bottomInAnimation = null;
    /**
     * Zero-based tab index, set from the intent's 1-based "ext_data" extra and by tab selections.
     */
    private int selectedIndex = 0;

    /**
     * highlight 控制
     */
    private HighLight highlight;
    /**
     * Set when the list's slide-in ends and cleared once a highlight is shown, so at most one
     * highlight appears per completed slide-in.
     */
    private boolean tipReady = false;

    /**
     * Opens an IntroductionDialog of the given type at full screen width; back can cancel it,
     * touching outside cannot.
     */
    private void showChoiceDialog(int type) {
        IntroductionDialog dialog = new IntroductionDialog(this, type, true);
        Display d = this.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        android.view.WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        dialog.getWindow().setAttributes(p); // 设置生效
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog1) {
                // Only when the dialog reports finished is a click sent to the top layout's child
                // at index 8; any other dismissal does nothing.
                if (dialog.finished) {
                    topLayout.onClick(topLayout.getChildAt(8));
                }
            }
        });
        dialog.show();
    }

    private void animateToPage(final int currentIndex, final boolean scroll2Top) {
        // Both listeners are replaced on every call, so a second call made before the slide-out
        // ends replaces the first call's target page and scroll flag.
        bottomInAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);
                //动画结束后允许显示高亮提示
                tipReady = true;
            }
        });

        bottomOutAnimation.setAnimationListener(new AnimationEndListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                super.onAnimationEnd(animation);

                int newPageIndex = currentIndex;
                //第4页与第6页的数据位置互换
                switch (newPageIndex) {
                    // For example tab 4 shows lingFuGroups.get(6), tab 6 shows get(4), and any
                    // other tab shows the group at its own index.
                    case 4:
                        newPageIndex = 6;
                        break;
                    case 6:
                        newPageIndex = 4;
                        break;
                    default:
                        break;
                }

                List<LingFuWrapper> dataLists = lingFuGroups.get(newPageIndex);
                adapter.setData(dataLists);
                adapter.notifyDataSetChanged();

                // Tab selections pass true to start the new page at the top; data reloads pass
                // false and keep the scroll position.
                if (scroll2Top)
                    listView.setSelection(0);
                listView.startAnimation(bottomInAnimation);
            }
        });
        // fillAfter is set on this animation in onCreate, so the list stays in its slid-out state
        // until the slide-in starts.
        listView.startAnimation(bottomOutAnimation);
    }

    private void printPluginVersion() {
        System.out.println("是否插件版：" + true);
    }

    private void loadData(boolean firstLoad) {
        // Groups read from the manager directly; the first load only hands the index to
        // topLayout.setSelection, later loads animate to the page without scrolling, and with no
        // data a request is made whose answer arrives through onLingFuDataChanged.
        lingFuGroups = dataManager.getLingFuGroups();
        if (lingFuGroups != null) {
            Log.i(TAG, lingFuGroups.get(6).toString());
            if (firstLoad) {
                topLayout.setSelection(selectedIndex);
            } else {
                animateToPage(selectedIndex, false);
            }
        } else {
            dataManager.requestLingFuGroups();
        }
    }

    @Override
    public void onLingFuUse(View view, LingFu lingFu) {
        LogUtil.d("lingfu clicked. fu= " + lingFu);
        // Opens the charm by its type and id; onLingFuInfo uses the startLingFuWithFlag variant
        // with the same arguments.
        FuNavigator.startLingFuOfType(this, lingFu.getType(), lingFu.getId());
    }

    @Override
    public void onLingFuDataChanged(List<List<LingFuWrapper>> group) {
        // 首次数据到达时按首次加载处理，选中分类标签
        loadData(topLayout.getSelection() < 0);
    }

    @Override
    public void onLingFuInfo(View view, LingFu lingFu) {
        FuNavigator.startLingFuWithFlag(this, lingFu.getType(), lingFu.getId());
    }

    //灵符高亮引导
    @Override
    public void onLingFuGuide(final View view, LingFu lingFu) {
        // Reposts itself every 500 ms until tipReady is true or the activity is finishing; when
        // ready with a null view it stops without showing anything.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (FyChoiceActivity.this != null && !FyChoiceActivity.this.isFinishing()) {
                    if (tipReady) {
                        try {
                            if (view != null) {
                                // Mask color 0 leaves the mask fully transparent; the tip uses
                                // layout info_tip, placed by HighlightTipOffset next to a
                                // rectangle around the view.
                                highlight = new HighLight(FyChoiceActivity.this)//
                                        .maskColor(0)
                                        .addHighLight(view, R.layout.info_tip, new HighlightTipOffset(), new zhy.com.highlight.shape.RectLightShape());
                                highlight.show();
                                // Cleared so no further guide appears until the next slide-in
                                // finishes.
                                tipReady = false;
                            }
                        } catch (Exception err) {
                            // 忽略
                        }
                    } else {
                        //动画未结束，延迟重试
                        FyChoiceActivity.this.postDelayed(this, 500L);
                    }
                }
            }

        };
        postDelayed(runnable, 0L);
    }


    /**
     * 灵符使用高亮提示规则
     * <p/>
     * 高亮tip提示信息
     */
    public class HighlightTipOffset extends zhy.com.highlight.position.OnBaseCallback {

        /**
         * 根据实际情况添加偏移量
         *
         * @param left_x
         * @param top_y
         * @param viewPosRect
         * @param tipViewRlp
         */
        @Override
        public void getPosition(float left_x, float top_y, RectF viewPosRect, HighLight.MarginInfo tipViewRlp) {
            // leftMargin is right minus width, which is the view's left edge; topMargin puts the
            // tip below the view: with left 100, right 300, height 80 and top_y 400, leftMargin is
            // 100 and topMargin is 480 plus the inherited offset.
            tipViewRlp.leftMargin = (viewPosRect.right - viewPosRect.width());
            tipViewRlp.topMargin = (viewPosRect.height() + top_y + offset);
        }
    }

    /**
     * highlight点击事件
     * 点击后显示对话框并移除高亮
     *
     * @param v
     */
    public void clickKnown(View v) {
        // Acts only after onLingFuGuide has created a highlight; it opens dialog type 4 and then
        // removes the highlight.
        if (highlight != null) {
            this.showChoiceDialog(4);
            highlight.remove();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads only when the result carries ext_flag true; loadData(false) then animates the
        // current page without scrolling, or requests data if none is held.
        if (data != null && data.getBooleanExtra("ext_flag", false)) {
            LogUtil.d("[activity result] data changed.");
            loadData(false);
        }
    }


    @Override
    public void onClick(View v) {
        // The back and menu ids are checked independently; the menu click logs an analytics event,
        // clears the first-click flag and opens My LingFu.
        if (v.getId() == R.id.fy_top_back_image) {
            finish();
        }

        if (v.getId() == R.id.fy_top_menu_image) {
            MobclickAgent.onEvent(getApplicationContext(), "V930_CeSuan_DaDe_WoDeLiFu_click");
            FuPrefs.saveFirstClickMyLingFuFromDade(getApplicationContext(), false);
            FuNavigator.startMyLingFu(this, true);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fy_activity_dadefuyun);

        // Sync runs only while FuPrefs marks the first order load; the flag is cleared only on a
        // reported success, so a failed or empty sync runs again on the next create.
        if (FuPrefs.isFirstLoadDingDan(this)) {
            OrderSyncCallback callback2 = new OrderSyncCallback() {
                @Override
                public void onNoOrders() {
                }

                @Override
                public void onChanged(final boolean result) {
                    // 同步成功时提示
                    FyChoiceActivity.this.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (result) {
                                Toast.makeText(FyChoiceActivity.this, R.string.oms_mmc_order_async_success, Toast.LENGTH_SHORT).show();
                                FuPrefs.saveFirstLoadDingDan(FyChoiceActivity.this, false);
                            }
                        }
                    }, 0L);
                }
            };
            // 同步订单
            OrderSyncManager.getInstance(this).start2(callback2);
        }


        int[] screenSize = BitmapUtils.getScreenSize(this);
        final float ratio;
        // When the first value from getScreenSize is at least 1000, header images are scaled by
        // 1.3: the menu becomes 192 x 50 instead of 148 x 39, since the int cast truncates.
        if (screenSize[0] >= 1000) {
            ratio = 1.3f;
        } else {
            ratio = 1.0F;
        }


        ImageView ivMenu = (ImageView) UtilBase.findViewWithClick(FyChoiceActivity.this, R.id.fy_top_menu_image, this);
        ivMenu.setBackgroundResource(R.drawable.fy_dade_top_menu2);

        FrameLayout.LayoutParams lp2 = (FrameLayout.LayoutParams) ivMenu.getLayoutParams();
        // Fresh FrameLayout params are used when the view has none yet, so the sizes below can
        // still be applied; the same pattern follows for the title and back views.
        if (lp2 == null) {
            lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        lp2.width = (int) (ratio * 148);
        lp2.height = (int) (ratio * 39);
        ivMenu.setLayoutParams(lp2);


        TextView tvTitle = (TextView) findViewById(R.id.fy_top_title_text);
        tvTitle.setBackgroundResource(R.drawable.fy_dade_title);

        FrameLayout.LayoutParams lp3 = (FrameLayout.LayoutParams) tvTitle.getLayoutParams();
        if (lp3 == null) {
            lp3 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        lp3.width = (int) (ratio * 214);
        lp3.height = (int) (ratio * 56);
        lp3.bottomMargin = 2;
        tvTitle.setLayoutParams(lp3);
        ImageView mImageBack = (ImageView) UtilBase.findViewWithClick(this, R.id.fy_top_back_image, this);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mImageBack.getLayoutParams();
        if (lp == null) {
            lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }

        // Only the back image's height is fixed, at 50 px and not scaled by ratio.
        lp.height = 50;
        mImageBack.setLayoutParams(lp);

        topLayout = (DadeTopLayout) UtilBase.findView(this, R.id.fy_dadefuyun_top);

        // Dialog type 0 is shown once for the key "2017": the flag is cleared right after it is
        // shown.
        if (FuPrefs.isFirstUseApp(this, "2017")) {
            this.showChoiceDialog(0);
            FuPrefs.saveFirstUseApp(FyChoiceActivity.this, "2017", false);

        }


        topLayout.setOnItemSelectedListener(new DadeTopLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(int position) {
                // Tab selections always scroll the new page to the top.
                selectedIndex = position;
                animateToPage(selectedIndex, true);
            }
        });

        // "ext_data" is 1-based with default 1, so a missing extra opens tab 0 and a value of 3
        // opens tab 2.
        selectedIndex = getIntent().getIntExtra("ext_data", 1) - 1;

        //推华打开
        if (getIntent().getIntExtra("ext_data_7", 0) == 1) {
            EventLogger.logTuiHuaPush(FyChoiceActivity.this);
        }
        //2天紧急
        if (getIntent().getIntExtra("ext_data_6", 0) == 1) {
            EventLogger.logTwoDayPush(FyChoiceActivity.this);
        }
        //节日开弊统计
        if (getIntent().getIntExtra("ext_data_5", 0) == 1) {
            EventLogger.logJieRiPush(FyChoiceActivity.this);
        }

        LogUtil.d("current selected =" + selectedIndex);

        listView = (ListView) UtilBase.findView(this, R.id.fy_dadefuyun_listview);

        // The item creator gets this activity, which implements DadeItemCallbackListener.
        adapter = new ListItemAdapter<LingFuWrapper>(getLayoutInflater(), new DadeFuyunItemsCreator(FyChoiceActivity.this));
        listView.setAdapter(adapter);
        // Both animations must be loaded before loadData, because animateToPage sets listeners on
        // both.
        bottomInAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.fy_dade_bottom_in);
        bottomOutAnimation = (AnimationSet) AnimationUtils.loadAnimation(this, R.anim.fy_dade_bottom_out);
        bottomOutAnimation.setFillAfter(true);
        // The first loadData reads the manager directly; registering as a listener waits for
        // onResume.
        dataManager = FuDataManager.getInstance(this);
        loadData(true);

        printPluginVersion();

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A missing "ext_data" keeps the previous selection; 1 switches to tab 0.
        int index = intent.getIntExtra("ext_data", 0);
        if (index != 0) {
            index = index - 1;
            selectedIndex = index;
        }
        LogUtil.d("current selected= " + selectedIndex);
        // Before any data arrives only selectedIndex changes; loadData applies it once the groups
        // come in.
        if (lingFuGroups != null) {
            topLayout.setSelection(selectedIndex);
        }
    }

    @Override
    protected void onPause() {
        // Paired with addListener in onResume, so this screen is registered for data changes only
        // while in the foreground.
        dataManager.removeListener(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        dataManager.addListener(this);
        super.onResume();
    }


}
