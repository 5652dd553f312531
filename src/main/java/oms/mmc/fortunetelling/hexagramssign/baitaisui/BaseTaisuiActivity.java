/*
 * Base activity that keeps the application object, cast to BaseTaisuiApplication, for subclasses
 * to reach through getTaisuiApp.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.os.Bundle;

import oms.mmc.app.BaseMMCActivity;

public class BaseTaisuiActivity extends BaseMMCActivity {

	private BaseTaisuiApplication taisuiApp = null;
	
	protected BaseTaisuiApplication getTaisuiApp() {
		return taisuiApp;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so anything that call leads to already sees it; the cast
		// throws ClassCastException if the application is another type.
		taisuiApp = (BaseTaisuiApplication) this.getApplication();
		super.onCreate(savedInstanceState);
	}
	
}
