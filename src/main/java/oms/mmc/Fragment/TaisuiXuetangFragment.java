/*
 * Hosts a study tab with three kinds of controls. Four buttons switch a view pager among the
 * shengxiao, shengchen, mingzi and fangwei pages. Five underlined text views open dialogs or a web
 * page, and an image opens the offering screen for the current person. onViewCreated calls
 * initBars to look up and wire the views, then initPager to build the child fragments and adapter,
 * and every click handler expects both to have run. The tab index links highlightTab, the buttons,
 * the fragments list and the adapter's onPageSelected, all counting 0 to 3 in the same order, so
 * taps and swipes keep the colours in step.
 */
package oms.mmc.Fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.app.fragment.BaseMMCFragment;
import oms.mmc.bazi.MarkupSpanParser;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.AddPersonActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.BaseTaisuiApplication;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.MainActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.TaisuiGongfengActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.marker.Flag;
import oms.mmc.user.PersonMap;

/**
 * 学堂的tab页。
 * 包括：学习太岁向导、本命年的生辰、属相、命制和方位学习内容介绍
 */
public class TaisuiXuetangFragment extends BaseMMCFragment implements OnClickListener, Flag{
	/**
	 * Argument keys read in onCreate; param1 and param2 are filled only when arguments were
	 * supplied.
	 */
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	/**
	 * Holds the latest dialog from showDialog so its close button can dismiss it; each call
	 * replaces the reference.
	 */
	private Dialog dialog;
	private MarkupSpanParser textFormatter;
	private ImageView baitaisuiImageView;

	private String param1;
	private String param2;

	private OnFragmentInteractionListener listener;
	
	private TextView text1View;
	private TextView text2View;
	private TextView text3View;
	private TextView text4View;
	private TextView text5View;
	
	private ViewPager viewPager;	
	private TaisuiPagerAdapter pagerAdapter;
	private TaisuiShengxiaoFragment shengxiaoFragment;
	private TaisuiShengchenFragment shengchenFragment;
	private TaisuiMingzhiFragment mingziFragment;
	private FangweiFragment fangweiFragment;
	/**
	 * Page list read by the adapter; its order fixes each page's index (0 shengxiao, 1 shengchen,
	 * 2 mingzi, 3 fangwei).
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	
	private Button shengchenButton;
	private Button shengxiaoButton;
	private Button mingziButton;
	private Button fangweiButton;
	
	public TaisuiXuetangFragment() {
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			param1 = getArguments().getString(ARG_PARAM1);
			param2 = getArguments().getString(ARG_PARAM2);
		}
		//隐藏bar
		setBottomBarVisible(false);
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_minsu_xuetang, container, false);
		return rootView;
	}
	
	/**
	 * The selected tab gets mingsu_textcolor and the other three get baitaisui_black; a value
	 * outside 0 to 3 changes no colour. Example: tab 2 recolours only mingziButton with the
	 * selected colour. Needs initBars to have run, or the buttons are null.
	 */
	public void highlightTab(int tab) {
		int colorLight = getResources().getColor(R.color.baitaisui_black);
		int colorDark = getResources().getColor(R.color.mingsu_textcolor);
		if (tab == 0) {
			shengxiaoButton.setTextColor(colorDark);
			shengchenButton.setTextColor(colorLight);
			mingziButton.setTextColor(colorLight);
			fangweiButton.setTextColor(colorLight);
			
		}else if (tab == 1) {
			shengxiaoButton.setTextColor(colorLight);
			shengchenButton.setTextColor(colorDark);
			mingziButton.setTextColor(colorLight);
			fangweiButton.setTextColor(colorLight);
		}else if (tab == 2) {
			shengxiaoButton.setTextColor(colorLight);
			shengchenButton.setTextColor(colorLight);
			mingziButton.setTextColor(colorDark);
			fangweiButton.setTextColor(colorLight);
		}else if (tab == 3) {
			shengxiaoButton.setTextColor(colorLight);
			shengchenButton.setTextColor(colorLight);
			mingziButton.setTextColor(colorLight);
			fangweiButton.setTextColor(colorDark);
		}
	}
	
	/**
	 * Looks views up through the base class's findViewById2 and routes every button, text view and
	 * the image to this fragment's onClick.
	 */
	private void initBars(){
		viewPager = (ViewPager) findViewById2(R.id.taisui_xuetang_viewpager);
		baitaisuiImageView = (ImageView) findViewById2(R.id.taisui_xuetang_baitaisui_iv);
		
		shengchenButton = (Button) findViewById2(R.id.taisui_xuetang_shengchen);
		shengxiaoButton = (Button) findViewById2(R.id.taisui_xuetang_shengxiao);
		mingziButton = (Button) findViewById2(R.id.taisui_xuetang_mingzi);
		fangweiButton = (Button) findViewById2(R.id.taisui_xuetang_fangwei);
		
		text1View = (TextView) findViewById2(R.id.taisui_xuetang_text1);
		text2View = (TextView) findViewById2(R.id.taisui_xuetang_text2);
		text3View = (TextView) findViewById2(R.id.taisui_xuetang_text3);
		text4View = (TextView) findViewById2(R.id.taisui_xuetang_text4);
		text5View = (TextView) findViewById2(R.id.taisui_xuetang_text5);
		
		shengchenButton.setOnClickListener(this);
		shengxiaoButton.setOnClickListener(this);
		mingziButton.setOnClickListener(this);
		fangweiButton.setOnClickListener(this);
		
		text1View.setOnClickListener(this);
		text2View.setOnClickListener(this);
		text3View.setOnClickListener(this);
		text4View.setOnClickListener(this);
		text5View.setOnClickListener(this);
		
		baitaisuiImageView.setOnClickListener(this);
	}
	
	/**
	 * Must run after initBars because it styles the text views and fills the viewPager looked up
	 * there.
	 */
	private void initPager(){
		setBottomBarVisible(false);
		textFormatter = new MarkupSpanParser(getActivity());
		// setFlags replaces the whole flag set rather than adding to it, so each text view's paint
		// keeps only the underline flag.
		text1View.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);//下划线
		text2View.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		text3View.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		text4View.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		text5View.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		
		shengxiaoFragment = new TaisuiShengxiaoFragment();
		shengchenFragment = new TaisuiShengchenFragment();
		mingziFragment = new TaisuiMingzhiFragment();
		fangweiFragment = new FangweiFragment();
		
		shengxiaoFragment.setData(this);
		shengchenFragment.setData(this);
		mingziFragment.setData(this);
		fangweiFragment.setListener(this);
		
		// Clearing first keeps the list at four pages when the view is recreated and this runs
		// again on the same instance.
		fragments.clear();
		fragments.add(shengxiaoFragment);
		fragments.add(shengchenFragment);
		fragments.add(mingziFragment);
		fragments.add(fangweiFragment);
		
		// The child fragment manager ties the pages to this fragment's lifecycle. The adapter is
		// also the page-change listener, so a swipe reaches highlightTab through onPageSelected.
		pagerAdapter = new TaisuiPagerAdapter(getChildFragmentManager());
		viewPager.setOnPageChangeListener(pagerAdapter);
		viewPager.setAdapter(pagerAdapter);
		// Page 0 and tab 0 are set together so the shengxiao button starts highlighted even if no
		// page-change callback fires for the initial item.
		viewPager.setCurrentItem(0);
		highlightTab(0);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		initBars();
		//初始化页面
		initPager();
	}

	/**
	 * num 1 to 3 show a fixed title and long text. 4 shows the fourth title with plain text in
	 * test mode, or rendered markup with clickable links otherwise. Any other value leaves the
	 * title and body as the layout has them.
	 */
	public void showDialog(int num){
		dialog = new Dialog(getActivity(),R.style.MyDialogStyle);
		View view = getActivity().getLayoutInflater().inflate(R.layout.taisui_shuwen_dialog, null);
		// 获取屏幕宽高
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// The dialog fills 90% of the screen width and 80% of its height, truncated to int; on a
		// 1080x1920 screen that is 972x1536 pixels.
		int screenWidth = (int) (dm.widthPixels * 0.9);
		int screenHeight = (int) (dm.heightPixels*0.8);
		
		android.view.ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				screenWidth, screenHeight);
		dialog.setContentView(view, lp);
		dialog.show();

		TextView title = (TextView) view.findViewById(R.id.taisui_title);
		Button dismiss = (Button) view.findViewById(R.id.shuWenDismiss);
		dismiss.setText(R.string.taisui_person_wangcheng);
		dismiss.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView context = (TextView) view.findViewById(R.id.fozhou);
		context.setTextSize(15);
		if (num == 1) {
			title.setText(R.string.taisui_xuetang_text1);
			context.setText(R.string.taisui_xuetang_long_text1);
		}
		else if(num == 2) {
			title.setText(R.string.taisui_xuetang_text2);
			context.setText(R.string.taisui_xuetang_long_text2);
		}
		else if(num == 3) {
			title.setText(R.string.taisui_xuetang_text3);
			context.setText(R.string.taisui_xuetang_long_text3);
		}
		else if(num == 4) {
			title.setText(R.string.taisui_xuetang_text4);
			if(((BaseTaisuiApplication)getActivity().getApplication()).isTestMode()){
				context.setText(getActivity().getString(R.string.taisui_xuetang_long_text5));
			}
			else{
				// LinkMovementMethod lets the clickable spans produced by renderMarkup respond to
				// taps.
				context.setMovementMethod(LinkMovementMethod.getInstance());
				context.setText(textFormatter.renderMarkup(getActivity().getResources().getString(R.string.taisui_xuetang_long_text4)));
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Fails fast with a RuntimeException when the host activity does not implement
		// OnFragmentInteractionListener.
		if (!(activity instanceof OnFragmentInteractionListener)) 
			throw new RuntimeException(activity.toString() + " must implement OnFragmentInteractionListener");
		listener = (OnFragmentInteractionListener) activity;
	}

	@Override
	public void onClick(View v) {
		// Tab buttons move the pager and recolour at once. text1 to text4 only set isShowDialog,
		// and the dialog number is chosen in a second pass below. text5 and the image start other
		// screens instead.
		boolean isShowDialog = false;
		if (v.getId() == R.id.taisui_xuetang_shengxiao) {
			highlightTab(0);
			viewPager.setCurrentItem(0);
			isShowDialog =false;
		}else if(v.getId() == R.id.taisui_xuetang_shengchen) {//变色和切换页面
			highlightTab(1);
			viewPager.setCurrentItem(1);
			isShowDialog = false;
		}else if(v.getId() == R.id.taisui_xuetang_mingzi) {
			highlightTab(2);
			viewPager.setCurrentItem(2);
			isShowDialog = false;
		}else if(v.getId() == R.id.taisui_xuetang_fangwei) {
			highlightTab(3);
			viewPager.setCurrentItem(3);
			isShowDialog = false;
		}else if(v.getId() == R.id.taisui_xuetang_text1){
			isShowDialog = true;
		}else if(v.getId() == R.id.taisui_xuetang_text2) {
			isShowDialog = true;
		}else if(v.getId() == R.id.taisui_xuetang_text3) {
			isShowDialog = true;
		}else if(v.getId() == R.id.taisui_xuetang_text4) {
			isShowDialog = true;
		}else if(v.getId() == R.id.taisui_xuetang_text5) {
			isShowDialog = false;
			// In test mode text5 opens a different web page than in normal builds.
			if(((BaseTaisuiApplication)getActivity().getApplication()).isTestMode()){
				WebBrowserActivity.openUrl(getActivity(), "http://m.fortune.example/?channel=gm_liuliangyingyong");
			}
			else{
				WebBrowserActivity.openUrl(getActivity(), "http://touch.fortune.example/collect?channel=appzxcs_az_baitaisui");
			}
		}else if(v.getId() == R.id.taisui_xuetang_baitaisui_iv) {
			// Assumes the host is MainActivity; the cast throws ClassCastException otherwise. A
			// null person means no profile exists yet, so the add-person screen opens instead of
			// the offering screen.
			PersonMap person = ((MainActivity)getActivity()).getCurrentPerson();
			//有个人资料的或者查看个人拜太岁
			if(person != null){
				Intent intent = new Intent(getActivity(),TaisuiGongfengActivity.class);
				intent.putExtra("PersonMap", person);
				getActivity().startActivity(intent);
				isShowDialog = false;
			}
			else{
				startActivity(new Intent(getActivity(),AddPersonActivity.class));
			}
		}
		
		// Maps the clicked id back to a dialog number, for example text1 gives 1 and text4 gives
		// 4. isShowDialog is true only for those four ids, so type is never left at 0 here.
		if (isShowDialog) {
			int type = 0;
			if (v.getId() == R.id.taisui_xuetang_text1) {
				type = 1;
			} else if (v.getId() == R.id.taisui_xuetang_text2) {
				type = 2;
			} else if (v.getId() == R.id.taisui_xuetang_text3) {
				type = 3;
			} else if (v.getId() == R.id.taisui_xuetang_text4) {
				type = 4;
			}
			showDialog(type);
		}
	}
	@Override
	public void onDetach() {
		super.onDetach();
		// Drops the activity reference set in onAttach once the fragment is detached.
		listener = null;
	}

	/**
	 * Interface with no methods; onAttach requires the host activity to implement it.
	 */
	public interface OnFragmentInteractionListener {

	}
		
	/**
	 * Serves pages straight from the fragments list and doubles as the pager's page-change
	 * listener.
	 */
	private class TaisuiPagerAdapter extends FragmentPagerAdapter implements OnPageChangeListener{

		public TaisuiPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the button colours in step when the user swipes rather than taps a tab.
			highlightTab(position);
		}
		
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE treats every page as changed, so notifyDataSetChanged makes the pager
			// remove and re-add all pages rather than keep their old positions.
			return POSITION_NONE;
		}
		
	}
	
}
