/*
 * Shows the user's prizes page by page and returns a chosen prize to the caller. A refresh resets
 * to page 1 and calls requestPrizes; a refresh starts on a pull, on each resume, or from the
 * reload button. Scrolling to the end loads the next page while pages remain. parsePrizes reads
 * each response and also overwrites currentPage and totalPage with the server's values. Page 1
 * replaces the adapter data through showPrizes, which switches between the list, an empty-prizes
 * layout and a reload layout; later pages are appended.
 */
package oms.mmc.pay.prize;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

import oms.mmc.R;
import oms.mmc.app.BaseMMCActivity;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.OrderManager;
import oms.mmc.pay.PayIntentParams;
import oms.mmc.widget.loadmore.LoadMoreContainer;
import oms.mmc.widget.loadmore.LoadMoreHandler;
import oms.mmc.widget.loadmore.LoadMoreListViewContainer;
import oms.mmc.widget.refresh.PtrClassicFrameLayout;
import oms.mmc.widget.refresh.PtrDefaultHandler;
import oms.mmc.widget.refresh.PtrFrameLayout;
import oms.mmc.widget.refresh.PtrHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼包列表
 */
public class MMCPrizeActivity extends BaseMMCActivity implements android.view.View.OnClickListener {

	/**
	 * 礼包列表适配器
	 */
	private PrizeListAdapter adapter;
	
	/**
	 * 拉刷新布局
	 */
    private PtrClassicFrameLayout refreshLayout;
    
    /**
     * 礼包列表
     */
    private ListView listView;

    /**
     * 下一页的加载组件
     */
    private LoadMoreListViewContainer loadMoreContainer;
    
    /**
     * 从父页面传递的参数
     */
    protected PayIntentParams payParams;
    
    /**
     * 支付管理类
     */
    private OrderManager payController;
    
    /**
     * 当前分页
     */
    private int currentPage = 1;
    
    /**
     * 总的分页数
     */
    private int totalPage = 0;
    
    /**
     * 加载失败的时候显示的布局
     */
    private View reloadLayout;

	/**
	 * 没有礼包时显示的布局
	 */
	private LinearLayout prizeLayout;
	/**
	 * 重新加载
	 */
	private Button reloadButton;
	
	@Override
	public void onClick(View view) {
		// Retry goes through the same onRefreshBegin path as a pull-down, so it always restarts at
		// page 1.
		if (view == reloadButton) { 
			refreshLayout.autoRefresh();
		}
	} 
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.oms_mmc_pay_prize);
        bindViews();
        setupViews();
    }
    
    private void bindViews() {
    	reloadLayout = findViewById(R.id.lingji_reload_lay);
		prizeLayout = (LinearLayout) findViewById(R.id.lingji_prize_linearlayout);
		loadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_list_view_container);
		listView = (ListView) findViewById(R.id.lingji_prize_listview);
		refreshLayout = (PtrClassicFrameLayout) findViewById(R.id.lingji_prize_rotate_header);
		reloadButton = (Button) findViewById(R.id.reload_button);
    }
    
    private void setupViews() {
    	payController = OrderManager.getInstance(this);
    	// requestPrizes reads its request fields from these params, so the caller must supply them
    	// under this key.
    	payParams = getIntent().getParcelableExtra("com_velviria_pay_intent_params");
    	loadMoreContainer.setupDefaultFooter();
    	loadMoreContainer.setShowLoadingForFirstPage(true);
    	loadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
			@Override
			public void onLoadMore(LoadMoreContainer frame) {
				// Asks for the next page only while the last server page is below the total, e.g.
				// currentPage 2 of totalPage 3 requests page 3. Otherwise the footer is closed
				// with no new data, and the second argument is false when the two counters match.
				if (currentPage < totalPage) {
					currentPage++; 
					requestPrizes(currentPage);
				} else {
					loadMoreContainer.loadMoreFinish(false, currentPage == totalPage ? false : true);
				}
			}
		});
    	
    	reloadButton.setOnClickListener(this);
    	
    	adapter = new PrizeListAdapter(getContext(), R.layout.oms_mmc_prize_listview_item);
    	listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PrizeEntity prize = (PrizeEntity) parent.getAdapter().getItem(position);
				int status = prize.getPrizestatus();
				// Only statuses 0 and 4 (unused and waiting for activation, per PrizeEntity) can
				// be picked; the prize id goes back with result code 88888 and the page closes,
				// while taps on other rows do nothing.
				if (status == 0 || status == 4) {
					Intent intent = new Intent();
					intent.putExtra("prize", prize.getPrizeid());
					setResult(88888, intent); 
					finish();
				}
			}
		});
    	// Initial state before any response: the list container is visible and the empty and
    	// reload layouts are hidden.
    	showPrizes(null, true, false);
    	listView.setAdapter(adapter);
    	
    	refreshLayout.setLastUpdateTimeRelateObject(this);
    	refreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Restarting at page 1 and re-enabling load-more lets a list that had run out of
				// pages page again.
				currentPage = 1;
				loadMoreContainer.setHasMore(true);
				requestPrizes(currentPage);
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Pull-down is allowed only when the list itself is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, listView, header);
			}
    	});

    	refreshLayout.setResistance(1.7f);
    	refreshLayout.setRatioOfHeaderHeightToRefresh(1.2f);
    	refreshLayout.setDurationToClose(200);
    	refreshLayout.setDurationToCloseHeader(1000);
    	refreshLayout.setPullToRefresh(false);
    	refreshLayout.setKeepHeaderWhenRefresh(true);
    }
    
    private void requestPrizes(int page) {
    	payController.requestFreeOrder(payParams.appId, payParams.userId, payParams.productId, page, payParams.channel, payParams.serviceId, new MMCPayController.PayResultListener() {
			@Override
			public void onResult(String content, int code) {
				// Code 1 counts as success. The page check here uses the page that was requested;
				// parsing then overwrites currentPage and totalPage from the response.
				if (code == 1) {
					if (currentPage == 1) {
						showPrizes(content, false, false);
						refreshLayout.refreshComplete();
					} else {
						appendPrizes(content);
						// appendPrizes must run first because it updates totalPage; for page 3 of
						// 3 the second argument then becomes false.
						loadMoreContainer.loadMoreFinish(TextUtils.isEmpty(content), currentPage == totalPage ? false : true);
					}
				} else {
					// A failed first page shows the reload layout. A failed later page rolls
					// currentPage back, so the next load-more asks for the same page again. The
					// refresh header and the load-more footer are closed in both cases.
					if (currentPage == 1) {
						showPrizes(null, false, true);
					} else {
						currentPage--;
					}
					refreshLayout.refreshComplete();
					loadMoreContainer.loadMoreFinish(false, true);
					Toast.makeText(getActivity(), R.string.oms_mmc_web_net_no, Toast.LENGTH_SHORT).show();
				}
			}
		});
    }
    
	/**
	 * Non-empty content is parsed; the list is shown if it has items, otherwise the empty-prizes
	 * layout is shown. With empty content, the flags pick the layouts: (true,false) is the initial
	 * state, (false,false) shows the empty layout, (false,true) shows the reload layout, and
	 * (true,true) only makes the list container visible.
	 */
	private void showPrizes(String content, boolean isFirst, boolean isError) {
        if (!TextUtils.isEmpty(content)) {
        	ArrayList<PrizeEntity> list = new ArrayList<PrizeEntity>();
        	list = parsePrizes(content);
        	if (null != list && list.size() > 0) {
            	adapter.setData(list);
            	reloadLayout.setVisibility(View.GONE);
            	prizeLayout.setVisibility(View.GONE);
            	refreshLayout.setVisibility(View.VISIBLE);
        	} else {
        		prizeLayout.setVisibility(View.VISIBLE);
        		reloadLayout.setVisibility(View.GONE);
        	}
        } else {
        	refreshLayout.setVisibility(View.VISIBLE);
            if (isFirst && !isError) {
            	prizeLayout.setVisibility(View.GONE);
            	reloadLayout.setVisibility(View.GONE);
            } else if (!isFirst && !isError) {
            	prizeLayout.setVisibility(View.VISIBLE);
            	reloadLayout.setVisibility(View.GONE);
            } else if (!isFirst && isError) {
            	prizeLayout.setVisibility(View.GONE);
            	reloadLayout.setVisibility(View.VISIBLE);
            }
        }
    }
    
    private void appendPrizes(String content) {
    	adapter.addData(parsePrizes(content));
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    	if (refreshLayout != null) {
    		// Each return to the page reloads page 1 after 100 ms, which also covers the first
    		// load after onCreate.
    		refreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshLayout.autoRefresh();
				}
			}, 100);
    	}
    }
    
    /**
     * 解析JSON串生成礼包列表实体类
     */
    private ArrayList<PrizeEntity> parsePrizes(String content) {
    	// Missing numbers read as 0 and missing strings as empty, per the org.json opt methods. A
    	// JSONException stops parsing and keeps the items already read, so the result is never
    	// null but may be empty or partial.
    	ArrayList<PrizeEntity> list = new ArrayList<PrizeEntity>();
    	try {
			JSONObject jsonObject = new JSONObject(content);
			// Overwrites the page counters used by load-more; a response without "total_page" sets
			// totalPage to 0, so onLoadMore requests no further pages.
			currentPage = jsonObject.optInt("current_page");
			totalPage = jsonObject.optInt("total_page");
			JSONArray array = new JSONArray(jsonObject.optString("lists"));
			for (int i = 0; i < array.length(); i++) {
				PrizeEntity prize = new PrizeEntity();
				JSONObject prizeJSONObject = array.getJSONObject(i);
				prize.setPrizeid(prizeJSONObject.optString("prizeid"));
				prize.setPrizeruleid(prizeJSONObject.optString("prizeruleid"));
				prize.setCurl(prizeJSONObject.optString("curl"));
				prize.setPrizestatus(prizeJSONObject.optInt("prizestatus"));
				prize.setPrizename(prizeJSONObject.optString("prizename"));
				prize.setCode(prizeJSONObject.optString("code"));
				prize.setNum(prizeJSONObject.optLong("num"));
				prize.setOvertime(prizeJSONObject.optString("overtime"));
				prize.setTotallimit(prizeJSONObject.optInt("totallimit"));
				prize.setCurrentlimit(prizeJSONObject.optInt("currentlimit"));
				prize.setProductidAndroid(prizeJSONObject.optString("productid_android"));
				prize.setExtra(prizeJSONObject.optString("extra"));
				
				list.add(prize);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
    }
}
