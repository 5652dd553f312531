package oms.mmc.base;

import android.os.Bundle;

import oms.mmc.bazi.PackageSource;

/**
 * 带入口来源的页面模块
 */
public abstract class BaseScreenModule extends BaseModule {

    public abstract PackageSource getPackageSource();

    public void onScreenCreate(Bundle savedInstanceState) {
        onModuleCreate(savedInstanceState);
    }
}
