/*
 * Prices each lingfu action by delegating to PaymentOrderInfo.getPrice with its last flag set to
 * true.
 */
package oms.mmc.fu.core.module.price;

import oms.mmc.fu.core.module.order.PaymentOrderInfo;
import oms.mmc.fu.core.module.order.PaymentParams;

public class DefaultPriceCalculator extends PriceCalculator {
    @Override
    public float getPrice(int type, int id, PaymentParams.PayType payType) {
        return PaymentOrderInfo.getPrice(type, id, payType, true);
    }
}
