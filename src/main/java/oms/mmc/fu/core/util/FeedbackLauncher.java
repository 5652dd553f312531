/*
 * Opens the feedback screen from the given Activity with an explicit intent that carries no
 * extras.
 */
package oms.mmc.fu.core.util;

import android.app.Activity;
import android.content.Intent;

import oms.mmc.fu.core.ui.feedbackactivityNoTopview;

public class FeedbackLauncher {

	/**
	 * 打开意见反馈
	 * @param activity
	 */
	public static void openFeedback(Activity activity) {
		Intent feedbackIntent = new Intent();
		feedbackIntent.setClass(activity, feedbackactivityNoTopview.class);

        activity.startActivity(feedbackIntent);
	}
	
}
