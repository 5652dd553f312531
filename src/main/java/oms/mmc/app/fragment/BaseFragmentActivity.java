/*
 * Fragment host activity that offers key presses to the most recently shown BaseFragment before
 * its own default handling. showFragment replaces the content of a container and records
 * BaseFragment instances on a stack, and onKeyDown asks the top of that stack first. Lifecycle
 * callbacks go to a LifecycleHelper, and creation also starts push initialization.
 */
package oms.mmc.app.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.velviria.push.core.util.PushInitializer;
import oms.mmc.app.helper.LifecycleHelper;

import java.util.Stack;

public class BaseFragmentActivity extends FragmentActivity {
	LifecycleHelper lifecycleHelper = new LifecycleHelper();

	public void showFragment(int viewId, Fragment fr) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(viewId, fr);
		ft.commit();
		if (fr instanceof BaseFragment) {
			// Only BaseFragment instances are recorded, so other fragments never receive key
			// events through handleFragmentKey.
			fragmentStack.push((BaseFragment) fr);
		}
	}

	private Stack<BaseFragment> fragmentStack = new Stack<BaseFragment>();

	protected boolean handleFragmentKey(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (fragmentStack != null && fragmentStack.size() != 0) {
			BaseFragment topFragment = fragmentStack.peek();
			// Only the top entry is asked; an empty stack or a null entry yields false.
			handled = topFragment == null ? false : topFragment.onFragmentKeyDown(keyCode, event);
		}
		return handled;
	}

	public Activity getActivity2() {
		return this;
	}

	public Activity getActivity() {
		return this;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		lifecycleHelper.onCreate(this);
		PushInitializer.init(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = handleFragmentKey(keyCode, event);
		// Returning true consumes the event, so default handling such as back navigation is
		// skipped whenever the top fragment claims the key.
		if (!handled) {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		lifecycleHelper.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifecycleHelper.onResume();
	}
}
