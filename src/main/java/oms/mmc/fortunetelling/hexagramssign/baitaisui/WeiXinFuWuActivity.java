/*
 * Offers two text actions for an account. One copies a fixed ID string to the clipboard and
 * confirms with a toast. The other starts WXService and then opens another app's launcher screen
 * by explicit component. Ads and the base class's button are both turned off.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.service.WXService;

public class WeiXinFuWuActivity extends BaseMMCActivity {
	TextView weixinCopyView;
	TextView weixinFollowView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qifumingdeng_weixing_guangzhu_activity_layout);
		setShowAd(false);
		bindListeners();
	}

	private void bindListeners() {
		weixinCopyView = (TextView) findViewById(R.id.Weixin_fuzhi_tv);
		weixinCopyView.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
				// Uses the older text-only clipboard call, hence the deprecation suppression on
				// this method.
				cmb.setText("sample_wechat_id".toString());
				Toast.makeText(getApplicationContext(),
						R.string.qifumingdeng_weixin_chenggong,
						Toast.LENGTH_SHORT).show();
			}
		});
		weixinFollowView = (TextView) findViewById(R.id.Weixin_guanzhu_tv);
		weixinFollowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent it = new Intent(WeiXinFuWuActivity.this,
						WXService.class);
				// WXService is started first and the external launch follows. The launch names the
				// package and class directly and adds a new-task flag.
				startService(it);
				Intent intent = new Intent();
				ComponentName cmp = new ComponentName("com.tencent.mm",
						"com.tencent.mm.ui.LauncherUI");
				intent.setAction(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setComponent(cmp);
				startActivityForResult(intent, 0);
			}
		});
	}
	@Override
	protected void configureButton(Button b) {
		super.configureButton(b);
		b.setVisibility(View.GONE);
		
	}
}
