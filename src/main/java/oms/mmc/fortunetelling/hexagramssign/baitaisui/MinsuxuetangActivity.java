/*
 * Shows the folk-school screen: four tab buttons over a ViewPager of four fragments, plus
 * underlined text items that open a text dialog. onCreate must run its steps in order: create the
 * markup parser, bind the views, then build the fragments, whose setup uses the bound TextViews.
 * One inner adapter feeds pages from the shared fragments list and also listens for page changes,
 * so tab colours follow swipes. Public View-taking methods handle the tab, text, worship and web
 * clicks. The back key uses the handler created at the end of onCreate for a two-press exit.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.Fragment.FangweiFragment;
import oms.mmc.Fragment.TaisuiMingzhiFragment;
import oms.mmc.Fragment.TaisuiShengchenFragment;
import oms.mmc.Fragment.TaisuiShengxiaoFragment;
import oms.mmc.app.WebBrowserActivity;
import oms.mmc.app.fragment.BaseMMCFragmentActivity;
import oms.mmc.bazi.AppPrefs;
import oms.mmc.bazi.MarkupSpanParser;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.marker.Flag;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;

/**
 * 民俗学堂主类
 */
public class MinsuxuetangActivity extends BaseMMCFragmentActivity implements View.OnClickListener, Flag {

	private ViewPager viewPager;
	private Button shengxiao_button;
	private Button shengchen_button;
	private Button mingzhi_button;
	private Button fangwei_button;
	private TextView shuwen1TextView;
	private TextView shuwen2TextView;
	private TextView shuwen3TextView;
	private TextView shuwen4TextView;
	private TextView shuwen5TextView;
	private Handler handler;

	private TaisuiShengxiaoFragment shengxiaofragment;
	private TaisuiShengchenFragment shengchenfragment;
	private TaisuiMingzhiFragment mingzhifragment;
	private FangweiFragment fangweifragment;
	/**
	 * The order of this list fixes the page indexes: 0 shengxiao, 1 shengchen, 2 mingzhi and 3
	 * fangwei. setTabColor and OnClickxuetangtitle use the same indexes.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	private XuetangPagerAdapter pagerAdapter;
	private SharedPreferences prefs;

	private Dialog dialog;
	private PersonMap person;

    /**
     * Created in onCreate. Only the type-4 dialog outside test mode uses it to render markup.
     */
    private MarkupSpanParser textFormatter;

	private void initBars() {
		viewPager = (ViewPager) findViewById(R.id.taisui_xuetang_viewpager);
		shengchen_button = (Button) findViewById(R.id.taisui_xuetang_shengchen);
		shengxiao_button = (Button) findViewById(R.id.taisui_xuetang_shengxiao);
		mingzhi_button = (Button) findViewById(R.id.taisui_xuetang_mingzi);
		fangwei_button = (Button) findViewById(R.id.taisui_xuetang_fangwei);

		shuwen1TextView = (TextView) findViewById(R.id.taisui_xuetang_text1);
		shuwen2TextView = (TextView) findViewById(R.id.taisui_xuetang_text2);
		shuwen3TextView = (TextView) findViewById(R.id.taisui_xuetang_text3);
		shuwen4TextView = (TextView) findViewById(R.id.taisui_xuetang_text4);
		shuwen5TextView = (TextView) findViewById(R.id.taisui_xuetang_text5);
	}

	private void setupFragments() {
		setBottomBarVisible(false);

		// Paint.setFlags replaces the whole flag set, so each of these paints ends up with only
		// the underline flag.
		shuwen1TextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		shuwen2TextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		shuwen3TextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		shuwen4TextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		shuwen5TextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);

		shengxiaofragment = new TaisuiShengxiaoFragment();
		shengchenfragment = new TaisuiShengchenFragment();
		mingzhifragment = new TaisuiMingzhiFragment();
		fangweifragment = new FangweiFragment();
		// Three fragments get this activity through setData, and the fangwei fragment gets it
		// through setListener.
		shengxiaofragment.setData(this);
		shengchenfragment.setData(this);
		mingzhifragment.setData(this);
		fangweifragment.setListener(this);
		fragments.add(shengxiaofragment);
		fragments.add(shengchenfragment);
		fragments.add(mingzhifragment);
		fragments.add(fangweifragment);

		pagerAdapter = new XuetangPagerAdapter(getSupportFragmentManager());
		// The adapter is also the page listener, so swiping calls setTabColor. The explicit
		// setTabColor(0) below colours the first tab without waiting for a page-selected callback.
		viewPager.setOnPageChangeListener(pagerAdapter);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		setTabColor(0);

	}

	/**
	 * Left empty. Clicks in this screen are handled by the named public methods that take a View.
	 */
	@Override
	public void onClick(View v) {
	}

	/**
	 * Maps each tab button id to its page index and sets the colour and page together. An id
	 * outside the four buttons does nothing.
	 */
	public void OnClickxuetangtitle(View v) {
		if (v.getId() == R.id.taisui_xuetang_shengxiao) {
			setTabColor(0);
			viewPager.setCurrentItem(0);
		} else if (v.getId() == R.id.taisui_xuetang_shengchen) {
			setTabColor(1);
			viewPager.setCurrentItem(1);
		} else if (v.getId() == R.id.taisui_xuetang_mingzi) {
			setTabColor(2);
			viewPager.setCurrentItem(2);
		} else if (v.getId() == R.id.taisui_xuetang_fangwei) {
			setTabColor(3);
			viewPager.setCurrentItem(3);
		}
	}

	/**
	 * Sets the focus colour on one button and the normal colour on the rest. A pos outside 0 to 3
	 * leaves all colours unchanged.
	 */
	public void setTabColor(int pos) {
		int colorFocusId;
		int colorNormalId;
		colorNormalId = getResources().getColor(R.color.baitaisui_black);
		colorFocusId = getResources().getColor(R.color.mingsu_textcolor);
		if (pos == 0) {
			shengxiao_button.setTextColor(colorFocusId);
			shengchen_button.setTextColor(colorNormalId);
			mingzhi_button.setTextColor(colorNormalId);
			fangwei_button.setTextColor(colorNormalId);
		} else if (pos == 1) {
			shengxiao_button.setTextColor(colorNormalId);
			shengchen_button.setTextColor(colorFocusId);
			mingzhi_button.setTextColor(colorNormalId);
			fangwei_button.setTextColor(colorNormalId);
		} else if (pos == 2) {
			shengxiao_button.setTextColor(colorNormalId);
			shengchen_button.setTextColor(colorNormalId);
			mingzhi_button.setTextColor(colorFocusId);
			fangwei_button.setTextColor(colorNormalId);
		} else if (pos == 3) {
			shengxiao_button.setTextColor(colorNormalId);
			shengchen_button.setTextColor(colorNormalId);
			mingzhi_button.setTextColor(colorNormalId);
			fangwei_button.setTextColor(colorFocusId);
		}
	}

	/**
	 * 展示对话框
	 * 
	 * @param type
	 *            类型
	 */
	public void showShuwenDialog(int type) {
		// Each call builds a new Dialog and overwrites this field. The dismiss button reads the
		// field, so it closes the most recent dialog.
		this.dialog = new Dialog(this, R.style.MyDialogStyle);
		View dialogView = getLayoutInflater().inflate(R.layout.taisui_shuwen_dialog, null);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Sized to 90% of the screen width and 80% of its height. For example, a 1080x1920 screen
		// gives 972x1536.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (width * 0.9), (int) (height * 0.8));
		dialog.setContentView(dialogView, params);
		dialog.show();

		TextView titleTextView = (TextView) dialogView.findViewById(R.id.taisui_title);
		Button dismissButton = (Button) dialogView.findViewById(R.id.shuWenDismiss);
		dismissButton.setText(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.string.taisui_person_wangcheng);
		dismissButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView wubieTextView = (TextView) dialogView.findViewById(R.id.fozhou);
		wubieTextView.setTextSize(15f);

		// Only types 1 to 4 set text. Any other type leaves the layout's default title and body.
		if (type == 1) {
			titleTextView.setText(R.string.taisui_xuetang_text1);
			wubieTextView.setText(R.string.taisui_xuetang_long_text1);
		} else if (type == 2) {
			titleTextView.setText(R.string.taisui_xuetang_text2);
			wubieTextView.setText(R.string.taisui_xuetang_long_text2);
		} else if (type == 3) {
			titleTextView.setText(R.string.taisui_xuetang_text3);
			wubieTextView.setText(R.string.taisui_xuetang_long_text3);
		} else if (type == 4) {
			titleTextView.setText(R.string.taisui_xuetang_text4);
            // In test mode the body is the plain text5 string. Otherwise the text4 string is
            // rendered by the markup parser, and LinkMovementMethod lets its clickable spans
            // respond to taps.
            if (((BaseTaisuiApplication) getActivity().getApplication()).isTestMode()) {
                wubieTextView.setText(getString(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.string.taisui_xuetang_long_text5));
            } else {
                wubieTextView.setMovementMethod(LinkMovementMethod.getInstance());
                wubieTextView.setText(textFormatter.renderMarkup(getActivity().getResources().getString(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.string.taisui_xuetang_long_text4)));
            }
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private boolean backPressed = false;
	private Toast exitToast = null;
	private Runnable exitRunnable = new Runnable() {
		@Override
		public void run() {
			backPressed = false;
			if (exitToast != null) {
				exitToast.cancel();
			}
		}
	};

	/**
	 * Looks up the default person on each click. If found, it opens TaisuiGongfengActivity with
	 * the person under the "PersonMap" extra. If not, it opens AddPersonActivity so a person can
	 * be added first.
	 */
	public void onClickbaitaisui(View v) {
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String defaultID = AppPrefs.getDefaultPersonId(this);
		person = UserDataStore.getPerson(this, defaultID);
		if (person != null) {
			Intent intent = new Intent(getActivity(), TaisuiGongfengActivity.class);
			intent.putExtra("PersonMap", person);
			getActivity().startActivity(intent);
		} else {
			Intent i = new Intent(this, AddPersonActivity.class);
			startActivity(i);
		}
	}

	/**
	 * Only text2, text3 and text4 map to their own types. Any other view, including text1 and
	 * text5, gives type 1.
	 */
	public void onClickShuWen(View v) {
		int type;
		if (v.getId() == R.id.taisui_xuetang_text2) {
			type = 2;
		} else if (v.getId() == R.id.taisui_xuetang_text3) {
			type = 3;
		} else if (v.getId() == R.id.taisui_xuetang_text4) {
			type = 4;
		} else {
			type = 1;
		}
		showShuwenDialog(type);
	}

	/**
	 * The two addresses differ only in their channel query value, chosen by test mode.
	 */
	public void onClicklingjiwang(View v){
		if (((BaseTaisuiApplication) getApplication()).isTestMode()) {
			WebBrowserActivity.openUrl(getActivity(), "http://m.fortune.example/?channel=gm_liuliangyingyong");
		} else {
			WebBrowserActivity.openUrl(getActivity(), "http://m.fortune.example/?channel=cn_liuliangyingyong");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTopBarVisible(true);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taisui_minzuxuetang_layout);
        // Must exist before a type-4 dialog can open, and before initBars and setupFragments,
        // which in turn must run in that order.
        textFormatter = new MarkupSpanParser(this);
		initBars();
		setupFragments();
		// Created last. onKeyDown uses it without a null check, so it must not be moved out of
		// onCreate.
		handler = new Handler();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFinish = true;

		// A first back press shows the toast and posts a reset for 3000 ms, returning true. A
		// second press within that window cancels the reset and the toast and passes the event to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backPressed) {
				handler.removeCallbacks(exitRunnable);
				if (exitToast != null) {
					exitToast.cancel();
				}
				isFinish = super.onKeyDown(keyCode, event);
			} else {
				backPressed = true;
				if (exitToast == null) {
					exitToast = Toast.makeText(this, R.string.baitaisui_back_exit_tips, Toast.LENGTH_SHORT);
				}
				exitToast.show();
				handler.postDelayed(exitRunnable, 3000);
			}
		} else {
			isFinish = super.onKeyDown(keyCode, event);
		}
		return isFinish;
	}

	/**
	 * Reads the outer fragments list for both the count and the items. As the page listener, it
	 * keeps the tab colours in step with swipes.
	 */
	private class XuetangPagerAdapter extends android.support.v4.app.FragmentPagerAdapter
			implements ViewPager.OnPageChangeListener {
		public XuetangPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
			// refresh all fragments when data set changed
			return POSITION_NONE;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public int getCount() {
			// Returns 4 once setupFragments has filled the list.
			return fragments.size();
		}

		@Override
		public void onPageSelected(int page) {
			setTabColor(page);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	}
}
