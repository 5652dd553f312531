/*
 * Base activity for the lamp screens that runs the parent's onCreate first and then switches off
 * ad display.
 */
package oms.mmc.fortunetelling.qifu.base;

import android.os.Bundle;

import oms.mmc.app.BaseMMCActionBarActivity;

/**
 * <h1>供灵的基础Activity，处理一些基础的事情</h1>
 */
public class QiFuBaseActivity extends BaseMMCActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setShowAd(false);
    }
}
