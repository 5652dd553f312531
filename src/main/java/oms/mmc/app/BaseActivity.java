package oms.mmc.app;

import android.app.Activity;
import android.os.Bundle;

import oms.mmc.app.helper.LifecycleHelper;

/**
 * 不带顶栏的 Activity 基类，生命周期交给统计。
 */
public class BaseActivity extends Activity {

    private final LifecycleHelper lifecycleHelper = new LifecycleHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lifecycleHelper.onCreate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
    }
}
