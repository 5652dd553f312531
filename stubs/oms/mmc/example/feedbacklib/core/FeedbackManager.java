// Stand-in for the vendor feedback library (oms.mmc.example.feedbacklib): hands the application to
// the feedback SDK stand-in.
package oms.mmc.example.feedbacklib.core;

import android.app.Application;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

public class FeedbackManager {

    public static void init(Application application, String appKey) {
        FeedbackAPI.init(application, appKey);
    }
}
