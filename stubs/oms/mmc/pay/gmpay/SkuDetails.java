// Stand-in for Google Play In-app Billing (IabHelper sample code): details of a SKU.
package oms.mmc.pay.gmpay;

public class SkuDetails {
    String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
