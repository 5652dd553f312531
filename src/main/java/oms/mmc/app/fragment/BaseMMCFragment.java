/*
 * Abstract fragment that wraps a content view built by a subclass in a layout with top and bottom
 * bars managed by a BarManager. onCreate prepares the manager with the activity. onCreateView
 * hands the manager the result of createContentView, runs the bar hooks and then onFragmentReady,
 * and returns the manager's root view. Pause, resume and destroy are also forwarded to the
 * manager.
 */
package oms.mmc.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.app.helper.BarManager;
import oms.mmc.widget.MMCBottomBarView;
import oms.mmc.widget.MMCTopBarView;

public abstract class BaseMMCFragment extends BaseFragment {
	/**
	 * Hooks run in a fixed order: top bar, bottom bar, title view, back button, right button;
	 * overriding bindBackButton replaces the default back behaviour.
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

	protected void onFragmentReady() {

	}

	public abstract View createContentView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState);

	protected void bindBackButton(Button leftButton) {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// popBackStackImmediate returns false when this fragment manager has nothing to
				// pop, and only then is the activity's back press used.
				if (!getFragmentManager().popBackStackImmediate()) {
					getActivity().onBackPressed();
				}
			}
		});
	}

	protected void onTitleReady(TextView topTextView) {

	}

	protected void onBottomBarReady(MMCBottomBarView mmcBottomBarView) {

	}

	protected void onTopBarReady(MMCTopBarView topBarView) {

	}

	public void setTopBarVisible(boolean visible) {
		barManager.setTopBarVisible(visible);
	}

	protected void onRightButtonReady(Button rightButton2) {

	}

	public void setBottomBarVisible(boolean visible) {
		barManager.setBottomBarVisible(visible);
	}

	@Override
	public View findViewById2(int id) {
		return barManager.findViewById(id);
	}

	public void setNavigationEnabled(boolean enabled) {
		barManager.setNavigationEnabled(enabled);
	}

	BarManager barManager = new BarManager();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		barManager.onCreate(getActivity(), savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The content is handed to the manager before the bars are initialised and before
		// getRootView is read.
		View contentView = createContentView(inflater, container,
				savedInstanceState);
		barManager.setContentView(contentView);
		initBars();
		onFragmentReady();

		return barManager.getRootView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		barManager.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		barManager.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		barManager.onResume();
	}
}
