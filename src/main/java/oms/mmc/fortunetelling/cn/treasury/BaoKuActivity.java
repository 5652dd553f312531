/*
 * Shows a paged list of apps that the user can download, cancel, install or open. Pages come from
 * AppListFetcher on a background thread and return on the UI thread to onPageLoaded, which wraps
 * them in AppItems and adds them to BaoKuInfoController. The controller owns the item list and
 * calls onDataChanged so the adapter redraws. Loading starts in onCreate, and again when the list
 * scrolls to its end or the footer is tapped. The controller is started in onResume, stopped in
 * onPause and released in onDestroy; after that it is null, and any late page is dropped.
 */
package oms.mmc.fortunetelling.cn.treasury;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.cn.treasury.baoku.AppInfo;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppItem;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppListFetcher;
import oms.mmc.fortunetelling.cn.treasury.baoku.BaoKuInfoController;

/**
 * 宝库：分页的应用列表，可下载、取消、安装和打开应用
 */
public class BaoKuActivity extends Activity implements BaoKuInfoController.Listener {

    /**
     * Owns the item list that the adapter reads. It is null after onDestroy, which getCount and
     * onPageLoaded both check.
     */
    private BaoKuInfoController controller;
    private AppListFetcher fetcher;
    private ListView listView;
    private TextView footer;
    private final AppAdapter adapter = new AppAdapter();

    /** 从非界面的 Context 打开宝库 */
    public static void initWithContext(Context context) {
        Intent intent = new Intent(context, BaoKuActivity.class);
        // NEW_TASK is needed because a non-Activity Context has no task to start the activity
        // into.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 从界面打开宝库 */
    public static void initForActivity(Activity activity) {
        activity.startActivity(new Intent(activity, BaoKuActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.china_baoku_activity);
        listView = (ListView) findViewById(R.id.baoku_list);
        footer = (TextView) findViewById(R.id.baoku_footer);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The totalItemCount > 0 guard stops an empty list from matching (0 + 0 >= 0)
                // while the first page from onCreate is still loading. This callback fires on
                // every scroll while the last row is visible, so loadNextPage's own checks decide
                // whether a request actually starts.
                if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });
        controller = new BaoKuInfoController(this, this);
        // The fetcher holds the paging state, loading and has-more, that loadNextPage checks
        // before each request.
        fetcher = new AppListFetcher("1");
        loadNextPage();
    }

    /** 在后台取下一页 */
    void loadNextPage() {
        // Returns early while a page is in flight or after the fetcher reports no more pages, so
        // scroll and footer taps can call this freely.
        if (fetcher.isLoading() || !fetcher.isHasMore()) {
            return;
        }
        footer.setText(R.string.china_baoku_loading);
        // Captured in a final local so the anonymous thread can use it.
        final AppListFetcher current = fetcher;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread. A null page reaches onPageLoaded and is shown as a
                // failed load.
                final List<AppInfo> page = current.nextPage();
                // The result goes back to the UI thread because the controller and the views are
                // updated there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPageLoaded(page);
                    }
                });
            }
        }, "baoku-list").start();
    }

    void onPageLoaded(List<AppInfo> page) {
        // The activity may have been destroyed while the thread ran; the controller is then null
        // and the page is dropped.
        if (controller == null) {
            return;
        }
        if (page != null) {
            List<AppItem> items = new ArrayList<AppItem>();
            for (AppInfo info : page) {
                items.add(new AppItem(info));
            }
            controller.addItems(items);
            controller.refresh();
        }
        // "No more pages" takes priority. Otherwise, a null page shows the load-failed text and a
        // real page shows load-more. For example, a failed request while more pages remain shows
        // the failure text, and tapping the footer retries.
        if (!fetcher.isHasMore()) {
            footer.setText(R.string.china_baoku_no_more);
        } else {
            footer.setText(page == null ? R.string.china_baoku_load_failed : R.string.china_baoku_load_more);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        controller.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        controller.stop();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy and then nulled, the state that getCount and
        // onPageLoaded test for.
        controller.release();
        controller = null;
        super.onDestroy();
    }

    @Override
    public void onDataChanged() {
        // Called by the controller when items or their states change.
        adapter.notifyDataSetChanged();
    }

    void onItemAction(AppItem item) {
        // Status codes as handled here. Statuses 1 and 4 cancel the download. Status 3 opens the
        // installed app, or downloads again when an update is needed. Any other status, including
        // 2, starts a download. These match the labels in actionText.
        switch (item.getStatus()) {
            case 1:
            case 4:
                controller.cancelDownload(item);
                break;
            case 3:
                if (!item.isNeedUpdate()) {
                    Intent launch = getPackageManager().getLaunchIntentForPackage(item.getInfo().getPackageName());
                    // getLaunchIntentForPackage gives null when the package is not installed or
                    // has no launcher activity; the tap then does nothing.
                    if (launch != null) {
                        startActivity(launch);
                    }
                    break;
                }
                controller.startDownload(item);
                break;
            default:
                controller.startDownload(item);
                break;
        }
    }

    private String actionText(AppItem item) {
        switch (item.getStatus()) {
            case 1:
                // Status 1 shows progress as a percentage, for example "42%".
                return item.getProgress() + "%";
            case 2:
                return getString(R.string.china_baoku_action_resume);
            case 3:
                return getString(item.isNeedUpdate() ? R.string.china_baoku_action_update : R.string.china_baoku_action_open);
            case 4:
                return getString(R.string.china_baoku_action_queued);
            default:
                return getString(R.string.china_baoku_action_download);
        }
    }

    private class AppAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Reports zero rows once the controller is released, so the list never reads through a
            // null controller.
            return controller == null ? 0 : controller.getItems().size();
        }

        @Override
        public AppItem getItem(int position) {
            return controller.getItems().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across data changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates a row only when no recycled view is given.
                convertView = getLayoutInflater().inflate(R.layout.china_baoku_list_item, parent, false);
            }
            final AppItem item = getItem(position);
            ((TextView) convertView.findViewById(R.id.baoku_item_title)).setText(item.getInfo().getTitle());
            ((TextView) convertView.findViewById(R.id.baoku_item_desc)).setText(item.getInfo().getDescription());
            Button action = (Button) convertView.findViewById(R.id.baoku_item_action);
            action.setText(actionText(item));
            // A new listener is set on each bind and captures this position's item, so a recycled
            // row never acts on the item it showed before.
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemAction(item);
                }
            });
            return convertView;
        }
    }
}
