/*
 * Holder for the values of one payment, with the pay step as an enum whose integer codes map back
 * through valueOf(int).
 */
package oms.mmc.fu.core.module.order;

import oms.mmc.fu.core.module.bean.LingFu;

/**
 * 一次灵符支付的参数
 */
public class PaymentParams {

    /** 请符、开光、加持，getValue() 依次为 1、2、3 */
    public enum PayType {
        QING(1), KAIGUANG(2), JIACHI(3);

        private final int value;

        PayType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Linear scan of the three constants; any code other than 1, 2 or 3 returns null, so
         * callers must check the result. It overloads the built-in valueOf(String) rather than
         * replacing it.
         */
        public static PayType valueOf(int value) {
            for (PayType type : values()) {
                if (type.value == value) {
                    return type;
                }
            }
            return null;
        }
    }

    public LingFu fu;
    public PayType type;
    public float price;
    /** 灵符的 fuId，作为订单里的灵符编号 */
    public String id;
    public String shopName;
    public String shopContent;
}
