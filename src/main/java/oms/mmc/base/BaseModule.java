package oms.mmc.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 绑定在一个 Activity 上的模块（由 MMCApplication 按登记的类创建并 attach）
 */
public abstract class BaseModule {

    private Activity hostActivity;

    public void attach(Activity activity) {
        this.hostActivity = activity;
    }

    public Activity getHostActivity() {
        return hostActivity;
    }

    public Context getHostContext() {
        return hostActivity;
    }

    public void onCreate(Bundle savedInstanceState) {
        onModuleCreate(savedInstanceState);
    }

    public void onModuleCreate(Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }
}
