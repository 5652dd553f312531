/*
 * Base module whose subclasses each supply a title string.
 */
package oms.mmc.fu.core.module.price;

import oms.mmc.base.BaseModule;

public abstract class TitledModule extends BaseModule {
    public abstract String getTitle();
}
