/*
 * Base fragment that passes its create, resume and pause callbacks to a LifecycleHelper, handing
 * it the page name from getPageName on resume and pause. Subclasses override getPageName and
 * onFragmentKeyDown, which BaseFragmentActivity calls for key events.
 */
package oms.mmc.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import oms.mmc.app.MMCApplication;
import oms.mmc.app.helper.LifecycleHelper;

public class BaseFragment extends Fragment {
	LifecycleHelper lifecycleHelper = new LifecycleHelper();

	public String getPageName() {
		return null;
	}

	public MMCApplication getMMCApplication() {
		return lifecycleHelper.getMMCApplication();
	}

	/**
	 * Returning false lets the hosting BaseFragmentActivity fall back to its default key handling.
	 */
	public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Returns null instead of throwing when called before onCreateView has returned or after the
	 * view is gone, because getView() is null then.
	 */
	public View findViewById2(int id) {
		return getView() == null ? null : getView().findViewById(id);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lifecycleHelper.onCreate(getActivity());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		lifecycleHelper.onPagePause(getPageName());
	}

	@Override
	public void onResume() {
		super.onResume();
		lifecycleHelper.onPageResume(getPageName());
	}
}
