/*
 * Hosts a HehunFragment, built from the launching intent, in the shared frame layout with the top
 * bar hidden and navigation disabled. It sends web launches to WebBrowserActivity and answers
 * OnLineMeaNavigation with the detail, hehun and manager activity classes, naming itself as the
 * hehun class. Activity results and back presses go only to the base class; nothing is passed to
 * the fragment.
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

public class OnLineMeaHehunActivity extends BaseMMCFragmentActivity implements
		OnLineMeaNavigation {

	@Override
	public Class<?> getManagerClass() {
		return OnLineUserManagerActivity.class;
	}

	protected HehunFragment contentFragment;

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
		contentFragment = HehunFragment.newInstance(getIntent());
		showFragment(R.id.com_velviria_frame_container, contentFragment);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onTitleReady(TextView txtTitle) {
		txtTitle.setText(R.string.com_velviria_online_hehun_title);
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
