/*
 * Abstract module type whose only member, launch, each subclass implements.
 */
package oms.mmc.module;

import oms.mmc.bazi.PackageSource;

/**
 * 应用模块：launch() 给出应用入口的来源，没有时返回 null。
 */
public abstract class BaseModule {

    public abstract PackageSource launch();
}
