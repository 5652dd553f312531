/*
 * Gets the payment key from PaySigner.buildKey, passing an empty int array.
 */
package oms.mmc.util;

import oms.mmc.pay.PaySigner;

public class PaySignUtil {
    public static String getPayKey() {
        return PaySigner.buildKey(new int[]{});
    }
}
