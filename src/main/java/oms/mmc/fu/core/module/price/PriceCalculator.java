/*
 * Module contract that returns a float price for a lingfu type, id and pay type.
 */
package oms.mmc.fu.core.module.price;

import oms.mmc.base.BaseModule;
import oms.mmc.fu.core.module.order.PaymentParams;

public abstract class PriceCalculator extends BaseModule {
    public abstract float getPrice(int type, int id, PaymentParams.PayType payType);
}
