// Stand-in for the Alibaba feedback SDK (com.alibaba.sdk.android.feedback.impl.FeedbackAPI): keeps
// the application context the app hands over; no feedback service.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Context;

public class FeedbackAPI {

    public static Context mContext;

    public static void init(Application application, String appKey) {
        mContext = application;
    }
}
