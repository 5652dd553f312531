/*
 * Hosts an OnLineMeaFragment in the shared frame layout with the top bar hidden and navigation
 * disabled. It answers OnLineMeaNavigation with the same classes as the other online activities.
 * Its one distinct step comes on a back press, when the fragment writes the selected person's ID
 * as the activity result before the activity closes.
 */
package com.velviria.mmconline;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.app.fragment.BaseMMCFragmentActivity;
import oms.mmc.web.WebIntentParams;

public class OnLineMeaDetailActivity extends BaseMMCFragmentActivity implements
		OnLineMeaNavigation {

	@Override
	public Class<?> getManagerClass() {
		return OnLineUserManagerActivity.class;
	}

	protected OnLineMeaFragment contentFragment;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_velviria_frame_layout);
		setTopBarVisible(false);
		setNavigationEnabled(false);
		contentFragment = OnLineMeaFragment.newInstance(getIntent());
		showFragment(R.id.com_velviria_frame_container, contentFragment);
	}

	@Override
	public void onBackPressed() {
		// This must run before super.onBackPressed, which finishes the activity; a result set
		// after finishing is not delivered to the caller.
		contentFragment.saveResult();
		super.onBackPressed();
	}

	@Override
	protected void onTitleReady(TextView txtTitle) {
		txtTitle.setText(R.string.com_velviria_online_title);
	}

	@Override
	protected void onRightButtonReady(Button rightButton) {
		// GONE removes the button from the layout, so it leaves no empty space.
		rightButton.setVisibility(View.GONE);
	}

	@Override
	public void openWeb(WebIntentParams params) {
		WebBrowserActivity.launch(getActivity2(), params);
	}

	@Override
	public Class<?> getDetailClass() {
		return OnLineMeaDetailActivity.class;
	}
	@Override
	public Class<?> getHehunClass() {
		return OnLineMeaHehunActivity.class;
	}
}
