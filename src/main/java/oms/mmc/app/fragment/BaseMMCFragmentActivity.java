/*
 * Activity counterpart of BaseMMCFragment: every setContentView variant ends by wrapping the given
 * view with top and bottom bars through a BarManager and installing the manager's root view as the
 * window content. After each wrap the same bar hooks run, so subclasses set up the title and
 * buttons there. Titles go to the bar when the manager accepts them and to the window otherwise.
 * Lifecycle calls reach the manager after the parent's.
 */
package oms.mmc.app.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.app.helper.BarManager;
import oms.mmc.widget.MMCBottomBarView;
import oms.mmc.widget.MMCTopBarView;

public class BaseMMCFragmentActivity extends BaseFragmentActivity {

	/**
	 * Runs from setContentView, so these hooks fire again each time the content view is set.
	 */
	private void initBars() {
		MMCTopBarView topView = barManager.getTopBarView();
		MMCBottomBarView botView = barManager.getBottomBarView();
		onTopBarReady(topView);
		onBottomBarReady(botView);
		onTitleReady(topView.getTopTextView());
		bindBackButton(topView.getLeftButton());
		onRightButtonReady(topView.getRightButton());
	}

	protected void onRightButtonReady(Button rightButton2) {

	}

	protected void onTitleReady(TextView topTextView) {

	}

	protected void bindBackButton(Button leftButton) {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops this activity's fragment back stack first; onBackPressed runs only when
				// there was nothing to pop.
				if (!getSupportFragmentManager().popBackStackImmediate()) {
					onBackPressed();
				}
			}
		});
	}

	protected void onBottomBarReady(MMCBottomBarView mmcBottomBarView) {

	}
	protected void onTopBarReady(MMCTopBarView topBarView) {

	}

	public MMCTopBarView getTopBarView() {
		return barManager.getTopBarView();
	}

	public void setTopBarVisible(boolean visible) {
		barManager.setTopBarVisible(visible);
	}

	public void setBottomBarVisible(boolean visible) {
		barManager.setBottomBarVisible(visible);
	}

	public void setNavigationEnabled(boolean enabled) {
		barManager.setNavigationEnabled(enabled);
	}

	BarManager barManager = new BarManager();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after BaseFragmentActivity.onCreate, so a subclass that calls setContentView after
		// super.onCreate finds the manager already created.
		barManager.onCreate(this, savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		barManager.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		barManager.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		barManager.onResume();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflates with a null parent, so layout parameters on the layout's root are not applied;
		// the next overload gives the view full-size parameters instead.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// The content must reach the manager before getRootView is read and before initBars looks
		// up the bar views.
		barManager.setContentView(view);
		super.setContentView(barManager.getRootView(), params);
		initBars();
	}

	@Override
	public void setTitle(int resId) {
		// A false result from the manager falls back to the standard window title.
		if (!barManager.setTitle(resId)) {
			super.setTitle(resId);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		if (!barManager.setTitle(title)) {
			super.setTitle(title);
		}
	}
}
