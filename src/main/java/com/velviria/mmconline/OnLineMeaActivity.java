/*
 * Full-screen entry activity that places a YunShiFragment, built from the launching intent, into
 * one frame container and passes every activity result on to it. Callers open it through start,
 * which packs web parameters into the intent. The right button given by the base class triggers
 * the fragment's recover action. The OnLineMeaNavigation methods answer with the detail, hehun and
 * manager activity classes, and openWeb launches pages through WebBrowserActivity.
 */
package com.velviria.mmconline;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.app.fragment.BaseMMCFragmentActivity;
import oms.mmc.web.WebIntentParams;

/**
 * Hosts a YunShiFragment under the base class's top bar (title and the recover button); the
 * navigation is switched off in onCreate.
 */
public class OnLineMeaActivity extends BaseMMCFragmentActivity implements
		OnLineMeaNavigation {

	@Override
	public Class<?> getManagerClass() {
		return OnLineUserManagerActivity.class;
	}
	protected YunShiFragment contentFragment;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is handed to the fragment. contentFragment is assigned in onCreate, which
		// runs before any result is delivered.
		contentFragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_velviria_frame_layout);
		setNavigationEnabled(false);
		contentFragment = YunShiFragment.newInstance(getIntent());
		showFragment(R.id.com_velviria_frame_container, contentFragment);
	}

	/**
	 * Starting from a context that is not an Activity, such as an application context, needs
	 * FLAG_ACTIVITY_NEW_TASK, or startActivity throws. Any exception here is printed and
	 * swallowed, so callers never see a failed launch.
	 */
	public static void start(Context context, WebIntentParams params) {
		try {
			Intent intent = new Intent(context, OnLineMeaActivity.class);
			if (!(context instanceof Activity)) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra("com_velviria_web_intent_params", params);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onTitleReady(TextView txtTitle) {
		txtTitle.setText(R.string.com_velviria_online_title);
	}

	@Override
	protected void onRightButtonReady(Button rightButton) {
		rightButton.setText(R.string.com_velviria_online_recover);
		rightButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against a click arriving before onCreate has assigned the fragment.
				if (contentFragment != null) {
					contentFragment.recoverProduct();
				}
			}
		});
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
