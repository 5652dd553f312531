/*
 * Shows the user's paid lamps as a three-column grid in a ListView, with a final "请灯" entry. Data
 * is bound once per view, the first time the fragment is both visible (setUserVisibleHint, then
 * onShown) and has its view (onViewReady). The dataLoaded and viewCreated flags guard this, and
 * onDestroyView resets them. onResume reloads only once an adapter exists. Tapping a lamp with 15
 * days or less left first shows LampExpireDialog, which either opens the pay page or falls back to
 * the detail dialog. Other lamps open the detail dialog directly.
 */
package oms.mmc.fortunetelling.qifu.module.qiandeng;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.animation.ShapeFlowView;
import oms.mmc.fortunetelling.qifu.animation.ViewAnimations;
import oms.mmc.fortunetelling.qifu.base.Lamp;
import oms.mmc.fortunetelling.qifu.base.Wish;
import oms.mmc.fortunetelling.qifu.database.LampDao;
import oms.mmc.fortunetelling.qifu.database.WishDao;
import oms.mmc.fortunetelling.qifu.database.WishModel;
import oms.mmc.fortunetelling.qifu.lamp.IntentLauncher;
import oms.mmc.fortunetelling.qifu.module.QiFuMainActivity;
import oms.mmc.fortunetelling.qifu.module.lamp.adapter.LampItemAdapter;
import oms.mmc.fortunetelling.qifu.widget.LampDetailDialog;
import oms.mmc.fortunetelling.qifu.widget.LampExpireDialog;

public class QiandengFragment extends Fragment implements View.OnClickListener {
    private ListView listView;
    /**
     * Paid lamps from LampDao followed by one trailing "请灯" placeholder; buildLampGrid lays this
     * list out.
     */
    private List<Lamp> lamps = new ArrayList<>();
    /**
     * The lamps split into rows of three, rebuilt on every refresh. The click handler indexes it
     * by row and column.
     */
    private Lamp[][] lampGrid;
    private LampItemAdapter adapter;
    private QiFuMainActivity mainActivity;

    private ShapeFlowView flowView;
    /**
     * Set only in onShown, so a bind that starts from onViewReady leaves it false.
     */
    private boolean dataLoaded;
    private boolean viewCreated;

    private View topLeftButton;
    private View topRightButton;

    public static QiandengFragment newInstance() {
        return new QiandengFragment();
    }

    /**
     * 显示灯
     */
    private void showLamp(Lamp lamp) {
        // Attaches the saved wish for this lamp's order, if there is one, before the dialog opens.
        WishModel wishModel = WishDao.findWish(lamp.getOrderId());
        if (wishModel != null) {
            Wish wish = new Wish();
            wish.setWishPersonName(wishModel.wishName);
            wish.setWishPersonSex(wishModel.sex);
            wish.setWishPersonBirthday(wishModel.birthday);
            wish.setLunar(wishModel.isLunar);
            wish.setWishFor(wishModel.wishFor);
            wish.setWish(wishModel.wish);
            lamp.setWish(wish);
        }

        // 1/2: 无愿望（未用/已用），3/4: 有愿望（未用/已用）
        int state;
        // For example, a used lamp with no saved wish gives state 2.
        if (lamp.getIsUsed()) {
            state = wishModel == null ? 2 : 4;
        } else {
            state = wishModel == null ? 1 : 3;
        }
        showLampDialog(lamp, state);
    }

    /**
     * 显示灯详情对话框
     */
    private void showLampDialog(Lamp lamp, int state) {
        LampDetailDialog dialog = new LampDetailDialog(getActivity(), lamp, state);
        dialog.show();
    }

    private void showConfirmDialog(final Lamp lamp, int day) {
        LampExpireDialog dialog = new LampExpireDialog(getActivity(),
                day);
        dialog.setListener(new LampExpireDialog.ExpireListener() {
            @Override
            public void onCancel() {
                // Declining the renewal still shows the lamp details.
                showLamp(lamp);
            }

            @Override
            public void onCommit() {
                // Confirming opens the pay page for this lamp's order.
                IntentLauncher.launchPayPage(getActivity(), lamp.getOrderId(), false, false);
            }
        });
        dialog.show();
    }

    private void bindData() {
        loadLampList();
        updateAdapter();
    }

    private void onViewReady() {
        viewCreated = true;
        // If the fragment is not visible yet, loading waits for onShown.
        if (this.getUserVisibleHint() && !dataLoaded) {
            bindData();
        }
    }

    private void updateAdapter() {
        if (adapter == null) {
            // Created once and kept across refreshes; later calls only update its listener and
            // rows.
            adapter = new LampItemAdapter(getActivity(), R.layout.qifu_qiandeng_dengzuo_listview_item);
        }

        adapter.setClickListener(lampClickListener);
        refreshGrid();

        listView.setAdapter(adapter);
    }

    /**
     * 加载灯列表数据
     */
    private void loadLampList() {

        // When the database has lamps, they replace the list. Clearing first empties the old list
        // object before the field is reassigned.
        List<Lamp> dbLampList = LampDao.listPaidLamps();
        if (dbLampList.size() > 0) {
            lamps.clear();
            lamps = dbLampList;
        } else if (lamps.size() > 0) { // 去掉末尾的请灯项
            lamps.remove(lamps.size() - 1);
        }

        Lamp reqLamp = new Lamp();
        // The click handler sends any lamp whose id is null to page 0 of the pager.
        reqLamp.setLampName("请灯");
        lamps.add(reqLamp);
    }

    private void refreshLamps() {
        // Before the first bind the adapter is null, so an early onResume does nothing.
        if (adapter != null) {
            loadLampList();
            refreshGrid();
        }
    }

    private Lamp[][] buildLampGrid() {
        final int cols = 3;
        // Ceiling division: 7 lamps give 7 / 3 = 2 full rows plus a remainder of 1, so 3 rows.
        int rows = lamps.size() / cols;
        if (lamps.size() % cols > 0) {
            rows += 1;
        }
        lampGrid = new Lamp[rows][cols];

        int index = 0, row = 0;
        for (Lamp lamp : lamps) {
            // Fills row by row. Unused slots in the last row stay null, and the click handler
            // ignores a null lamp; with 7 lamps the last row is [lamp, null, null].
            lampGrid[row][index] = lamp;
            index++;
            if (index == cols) {
                index = 0;
                row++;
            }
        }

        return lampGrid;
    }

    private void refreshGrid() {
        buildLampGrid();

        // An empty grid hides the table. Otherwise the rows go to the adapter as a fixed-size list
        // backed by the array.
        if (lampGrid.length <= 0 && adapter != null) {
            adapter.hideTable();
        } else {
            List<Lamp[]> items = Arrays.asList(lampGrid);
            adapter.setItems(items);
        }
    }

    public void onShown() {
        // Loads only when the fragment is visible, has its view, and has not loaded yet. The flow
        // animation runs on every show regardless.
        if (this.getUserVisibleHint() && !dataLoaded && viewCreated) {
            dataLoaded = true;
            bindData();
        }
        ViewAnimations.showFlow(flowView, 45, 70, 0.35f);
    }

    @Override
    public void onClick(View v) {
        if (v == topLeftButton) {
            mainActivity.getViewPager().setCurrentItem(0);
        } else if (v == topRightButton) {
            mainActivity.showMainDialog(1);
        }
    }

    private View.OnClickListener lampClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row comes from the clicked view's tag, and the column from which of the three
            // lamp view ids was clicked.
            int pos = (int) v.getTag();
            Lamp lamp = null;
            if (v.getId() == R.id.qifu_qiandeng_table_item_lmap1) {
                lamp = lampGrid[pos][0];
            } else if (v.getId() == R.id.qifu_qiandeng_table_item_lmap2) {
                lamp = lampGrid[pos][1];
            } else if (v.getId() == R.id.qifu_qiandeng_table_item_lmap3) {
                lamp = lampGrid[pos][2];
            }

            if (lamp != null) {
                if (lamp.getLampId() == null) {
                    mainActivity.getViewPager().setCurrentItem(0);
                } else {
                    // Time left in milliseconds, compared against 15 days. For example, 36 hours
                    // left gives ceil(1.5) = 2 days. An already expired lamp also takes this
                    // branch; 12 hours past the end gives ceil(-0.5), which casts to 0.
                    long leftTime = lamp.getEndLampTime() - System.currentTimeMillis();
                    if (leftTime <= AlarmManager.INTERVAL_DAY * 15) {
                        int day = (int) Math.ceil((double) leftTime / AlarmManager.INTERVAL_DAY);
                        showConfirmDialog(lamp, day);
                    } else {
                        showLamp(lamp);
                    }
                }
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be QiFuMainActivity, or this cast throws. The button and click handlers
        // rely on it.
        mainActivity = (QiFuMainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.layout_qiandeng, null);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so that a recreated view binds its data again.
        viewCreated = false;
        dataLoaded = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on return, for example after the pay page, but only once an adapter exists.
        refreshLamps();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.qiandeng_main_list_view);

        topLeftButton = view.findViewById(R.id.main_top_left);
        topLeftButton.setOnClickListener(this);
        topRightButton = view.findViewById(R.id.main_top_right);
        topRightButton.setOnClickListener(this);

        flowView = (ShapeFlowView) view.findViewById(R.id.qidu_qiandeng_animation);
        // Called after the view lookups because bindData needs listView.
        onViewReady();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible runs onShown, which loads only if the view already exists. Becoming
        // hidden stops the flow animation, and the null check covers calls that arrive before the
        // view is created.
        if (isVisibleToUser) {
            onShown();
        } else if (flowView != null) {
            flowView.stop();
        }
    }

}
