/*
 * Paged introduction dialog whose nine pages are built up front from the paired pageTexts and
 * pageImages arrays. An adapter adds and removes those same views. A page-change listener keeps
 * the done button and the dot indicators in step with the selected page, and the dialog can open
 * on a chosen start page. The close, done and last-page buttons all dismiss it, but only the
 * last-page button sets finished, so callers can tell a full run from an early exit.
 */
package oms.mmc.fu.core.ui.dialog;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fu.core.R;
import oms.mmc.fortunetelling.qifu.widget.ScaleTransformer;
import oms.mmc.widget.FullScreenDialog;

public class IntroductionDialog extends FullScreenDialog {

	LinearLayout indicatorLayout;
	ViewPager pager;
	List<View> pages;
	Button doneButton;
	Context context;
	LayoutInflater inflater;
	int startPage = 0;
	boolean smoothScroll = true;
	
	/**
	 * Set true only by the button on the last page; it stays false when the dialog is closed any
	 * other way.
	 */
	public boolean finished = false;
	
	/**
	 * Images and texts pair up by index, so both arrays must keep the same length. Pages are built
	 * from pageTexts but counted from pageImages.
	 */
	int[] pageImages = new int[] {R.drawable.fy_intro_dialog_1,R.drawable.fy_intro_dialog_2,R.drawable.fy_intro_dialog_5,
			R.drawable.fy_intro_dialog_8,R.drawable.fy_intro_dialog_3,R.drawable.fy_intro_dialog_7,
			R.drawable.fy_intro_dialog_9,R.drawable.fy_intro_dialog_6,R.drawable.fy_intro_dialog_4
	};
	
	int[] pageTexts = new int[] {R.string.introdiction_dialog_text1,R.string.introdiction_dialog_text2,R.string.introdiction_dialog_text3,
			R.string.introdiction_dialog_text7,R.string.introdiction_dialog_text8,R.string.introdiction_dialog_text9,
			R.string.introdiction_dialog_text10,R.string.introdiction_dialog_text5,R.string.introdiction_dialog_text6
	};
	
	
	public IntroductionDialog(Context context,int startPage,boolean smoothScroll) {
		super(context, R.style.BgColorDialog);
	
		this.context = context;
		this.startPage = startPage;
		this.smoothScroll = smoothScroll;
		initViews();
	}

	private void initViews() {
		pages = new ArrayList<View>();
		
		inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_introductions, null,false);
		
		for (int i = 0; i < pageTexts.length; i++) {
			View view = inflater.inflate(R.layout.item_introductions, null,false);
			TextView tv = (TextView) view.findViewById(R.id.text);
			ImageView iv1 = (ImageView) view.findViewById(R.id.img_1);
		
			tv.setText(pageTexts[i]);
			iv1.setImageResource(pageImages[i]);
			// Only the last page shows its extra button, which marks the intro as finished before
			// dismissing.
			if(i==pageTexts.length-1){
				Button go2017 = (Button) view.findViewById(R.id.go2017);
				go2017.setVisibility(View.VISIBLE);
				go2017.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finished = true;
						dismiss();
					}
				});
			}
			
			pages.add(view);
		}
		
		v.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		indicatorLayout = (LinearLayout) v.findViewById(R.id.daohang);
		pager = (ViewPager) v.findViewById(R.id.content);
		pager.setPageTransformer(false, new ScaleTransformer(context));
		doneButton = (Button) v.findViewById(R.id.done);
		doneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
		// The done button starts unclickable and becomes clickable only while the last page is
		// selected.
		doneButton.setClickable(false);
		
		pager.setAdapter(new IntroPagerAdapter());
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				
				if(arg0 == pageTexts.length-1){
					doneButton.setClickable(true);
					doneButton.setText(R.string.done2);
				}else{
					doneButton.setClickable(false);
					doneButton.setText(R.string.done1);
				}
				// The indicator layout must hold at least one ImageView child per page. The
				// selected index gets one drawable and every other index gets the other.
				for (int i = 0; i < pageTexts.length; i++) {
					if(i == arg0){
						((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.drawable.fy_introductions_putong);
					}else{
						((ImageView) indicatorLayout.getChildAt(i)).setImageResource(R.drawable.fy_introductions_mei);
					}
				}
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		setContentView(v);
		// The listener is already attached, so jumping to a nonzero start page also updates the
		// done button and indicators. Page 0 is already the first item, so no jump is made for it.
		if(startPage!=0){
			pager.setCurrentItem(startPage, smoothScroll);
		}
	}
	

	public class IntroPagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Pages are the prebuilt views, so the returned View is itself the key that
			// isViewFromObject compares against.
			View view = pages.get(position);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object arg2) {
			container.removeView(pages.get(position));
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {
			return pageImages.length;
		}
	}
	
}
