/*
 * Splash screen: schedules the reminder broadcast, shows the loading layout, and after 3 seconds
 * opens MainActivity and finishes itself.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.push.RemindReceiver;

public class LoadingActivity extends BaseMMCActivity{

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestTopBar(false);
		super.onCreate(savedInstanceState);
		
		// Keeps the splash from rotating while it is shown.
		setRotationEnabled(false);
		/* 设置提醒广播 */
		RemindReceiver.remind(this, new Intent());
		
		setContentView(R.layout.new_taisui_loading);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		
		// Created on the main thread in onCreate, so the delayed runnable also runs on the UI
		// thread.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {			
			@Override
			public void run() {
				if (prefs.getBoolean("guide_activity", false)) {
					Intent intent = new Intent(); 
					intent.setClass(LoadingActivity.this, MainActivity.class); 
					startActivity(intent); 
					
				} else {
					Intent intent = new Intent(); 
					intent.setClass(LoadingActivity.this, MainActivity.class); 
					startActivity(intent);

				}

				// Finishing removes the splash from the back stack, so Back from MainActivity does
				// not return to it.
				LoadingActivity.this.finish();

			}
		}, 3000);
	}
}
