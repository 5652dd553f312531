/*
 * Screen module base that reports no package source and adds nothing to screen creation.
 */
package oms.mmc.fu.core.module.price;

import android.os.Bundle;

import oms.mmc.base.BaseScreenModule;
import oms.mmc.bazi.PackageSource;

public abstract class BaseScreen extends BaseScreenModule {

    @Override
    public PackageSource getPackageSource() {
        return null;
    }

    @Override
    public void onScreenCreate(Bundle savedInstanceState) {
        super.onScreenCreate(savedInstanceState);
    }

}
