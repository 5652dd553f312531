/*
 * Screen listing purchased LingFu records. onCreate sets the layout, gets FuDataManager and runs
 * initViews, which sizes the top bar and then either loads the list directly (when the intent flag
 * isComeFromDaDe is true) or goes through syncOrdersThenLoad, which on first use starts an order
 * sync and loads once it reports back. loadList builds the adapter from DataUtils.getPurchasedFus.
 * Rows open FyLingFuActivity for a result; on return refreshList reloads the data and records
 * whether the count changed, so the back button can call fuManager.notifyChanged.
 */
package oms.mmc.fu.core.mylingfu;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import oms.mmc.fu.core.R;
import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.fu.core.module.data.FuDataManager;
import oms.mmc.fu.core.module.order.OrderSyncCallback;
import oms.mmc.fu.core.module.order.OrderSyncManager;
import oms.mmc.fu.core.ui.FyBaseActivity;
import oms.mmc.fu.core.ui.FyLingFuActivity;
import oms.mmc.fu.core.util.BitmapUtils;
import oms.mmc.fu.core.util.DataUtils;
import oms.mmc.fu.core.util.FuNavigator;
import oms.mmc.fu.core.util.FuPrefs;

public class MyLingFuActivity extends FyBaseActivity implements View.OnClickListener, LingFuAdapter.LingFuClickListener {

    private ImageView menuImage, backImage;

    private TextView emptyText;

    private RecyclerView recyclerView;


    private LingFuAdapter adapter;

    private FuDataManager fuManager;

    private boolean listChanged;

    private List<LingFu> myLingFus;

    private void initViews() {
        backImage = findViewById(R.id.fy_top_back_image);
        backImage.setOnClickListener(this);

        // Scale for the title and menu images: 1.3 when the first value from getScreenSize exceeds
        // 1000, otherwise 1. For example, 212 × 1.3 = 275.6 truncates to 275 and 56 × 1.3 = 72.8
        // truncates to 72.
        float radio = 1.0f;
        int[] screenSize = BitmapUtils.getScreenSize(this);
        if (screenSize[0] > 1000) {
            radio = 1.3f;
        }

        FrameLayout.LayoutParams backParams = (FrameLayout.LayoutParams) backImage.getLayoutParams();
        if (backParams == null) {
            backParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        // The back image height is a fixed 50 px and is not scaled by radio.
        backParams.height = 50;
        backImage.setLayoutParams(backParams);


        TextView titleText = findViewById(R.id.fy_top_title_text);
        titleText.setBackgroundResource(R.drawable.fy_dade_top_menu2);
        FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) titleText.getLayoutParams();
        if (titleParams == null) {
            titleParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        }
        titleParams.width = (int) (212 * radio);
        titleParams.height = (int) (56 * radio);
        titleText.setLayoutParams(titleParams);

        emptyText = findViewById(R.id.fy_my_lingfu_non_qing);
        emptyText.setOnClickListener(this);


        recyclerView = findViewById(R.id.fyMyLingFuRecyclerView);

        menuImage = findViewById(R.id.fy_top_menu_image);
        // Decides whether the menu image is hidden and the list loads at once, or the order sync
        // path runs and the menu is shown.
        boolean isComeFromDaDe = getIntent().getBooleanExtra("isComeFromDaDe", false);

        if (isComeFromDaDe) {

            menuImage.setVisibility(View.GONE);
            loadList();

        } else {

            // The sync may finish later, so loadList can run after the menu setup below.
            syncOrdersThenLoad();

            menuImage.setBackgroundResource(R.drawable.fy_dade_title);
            menuImage.setOnClickListener(this);


            FrameLayout.LayoutParams menuParams = (FrameLayout.LayoutParams) menuImage.getLayoutParams();
            if (menuParams == null) {
                menuParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            }
            menuParams.width = (int) (150 * radio);
            menuParams.height = (int) (39 * radio);
            menuImage.setLayoutParams(menuParams);
        }
    }


    private void loadList() {

        // Each call builds a new layout manager and adapter. When there is no data, the adapter is
        // left unattached and the empty view's parent is shown instead of the list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setHasFixedSize(true);

        adapter = new LingFuAdapter();
        adapter.setOnItemClickListener(this);


        myLingFus = DataUtils.getPurchasedFus(getApplicationContext());
        if (myLingFus != null && myLingFus.size() > 0) {
            adapter.setData(myLingFus);
            recyclerView.setAdapter(adapter);

        } else {
            ((View) emptyText.getParent()).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

        }

    }

    private void syncOrdersThenLoad() {

        // Only the first load goes through the order sync; later opens call loadList directly.
        boolean isFirst = FuPrefs.isFirstLoadDingDan(this);

        if (!isFirst) {
            loadList();
        } else {

            // Both callbacks end in loadList, so the stored list is shown whether or not the sync
            // found or changed any orders.
            OrderSyncManager.getInstance(this).start2(new OrderSyncCallback() {
                @Override
                public void onNoOrders() {
                    // The sync runs on its own thread; views are touched on the UI thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            loadList();
                        }
                    });
                }

                @Override
                public void onChanged(boolean isChanged) {
                    // The reload is posted to the main looper so that loadList touches views on
                    // the UI thread. A failed sync (isChanged false) still shows the stored list.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            loadList();
                        }
                    });
                }
            });

            // The flag is written right after the sync starts, not inside the callbacks, so later
            // opens take the direct path whatever the sync's outcome.
            FuPrefs.saveFirstLoadDingDan(this, false);
        }

    }

    /**
     * Only a change in count sets listChanged, for example going from 3 to 4 records; a same-size
     * list with different items does not. Nothing here resets it to false.
     */
    private void refreshList() {
        List<LingFu> myLingFus = DataUtils.getPurchasedFus(getApplicationContext());
        if (this.myLingFus != null && myLingFus != null && myLingFus.size() != this.myLingFus.size()) {
            listChanged = true;
        }
        // A non-empty list is rebound and shown, an empty list shows the empty view, and a null
        // result leaves the screen unchanged.
        if (myLingFus != null && myLingFus.size() > 0 && adapter != null) {
            adapter.setData(myLingFus);
            adapter.notifyDataSetChanged();


            ((View) emptyText.getParent()).setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);


        } else if (myLingFus != null && myLingFus.size() == 0) {
            ((View) emptyText.getParent()).setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }


    @Override
    public void onUseLingFu(LingFu fu) {
        Intent intent = new Intent(this, FyLingFuActivity.class);
        intent.putExtra("ext_data", fu.getType());
        intent.putExtra("ext_data_1", fu.getId());

        intent.putExtra("isComeFromMyLingFu", true);
        // Use sends action 0 for an expired record and 1 otherwise, while view sends -2. Both use
        // request code 234.
        intent.putExtra("myLingFuActionCmd", LingFu.isExpired(fu) ? 0 : 1);
        intent.putExtra("myLingFuId", fu.getFuId());

        startActivityForResult(intent, 234);
    }

    @Override
    public void onViewLingFu(LingFu fu) {
        Intent intent = new Intent(this, FyLingFuActivity.class);
        intent.putExtra("ext_data", fu.getType());
        intent.putExtra("ext_data_1", fu.getId());

        intent.putExtra("isComeFromMyLingFu", true);
        intent.putExtra("myLingFuActionCmd", -2);
        intent.putExtra("myLingFuId", fu.getFuId());

        startActivityForResult(intent, 234);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshList();
    }

    @Override
    public void onClick(View v) {
        // The menu image and the empty text both open the choice screen with 5 and close this one.
        // Back notifies the data manager only when a refresh saw the count change.
        if (v == menuImage) {
            FuNavigator.startFyChoice(MyLingFuActivity.this, 5);
            finish();
        } else if (v == backImage) {
            if (fuManager != null && listChanged) {
                fuManager.notifyChanged();
            }
            finish();
        } else if (v == emptyText) {
            FuNavigator.startFyChoice(MyLingFuActivity.this, 5);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fy_fu_my_lingfu);
        // Fetched before initViews and read later by the back button to send the change notice.
        fuManager = FuDataManager.getInstance(getApplicationContext());
        initViews();

    }

}
