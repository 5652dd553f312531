/*
 * Hosts the user list fragment in a single frame, with the user-picker title and the right title
 * button hidden.
 */
package com.velviria.mmconline;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.app.fragment.BaseMMCFragmentActivity;
import oms.mmc.web.WebIntentParams;

/**
 * 选择或添加测算用户：承载 UserListFragment，选中后以 RESULT_OK 和 "ext_data"=用户ID 返回。
 */
public class OnLineUserManagerActivity extends BaseMMCFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.com_velviria_frame_layout);
		// The web parameters arrive as a parcelable extra and go to the fragment unchanged; when
		// the extra is absent, the fragment receives null.
		WebIntentParams params = getIntent().getParcelableExtra("com_velviria_web_intent_params");
		showFragment(R.id.com_velviria_frame_container, UserListFragment.newInstance(params));
	}

	@Override
	protected void onTitleReady(TextView txtTitle) {
		txtTitle.setText(R.string.com_velviria_online_user_title);
	}

	@Override
	protected void onRightButtonReady(Button rightButton) {
		rightButton.setVisibility(View.GONE);
	}
}
