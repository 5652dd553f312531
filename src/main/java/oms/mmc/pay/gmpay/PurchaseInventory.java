package oms.mmc.pay.gmpay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代表购买后信息的类
 */
public class PurchaseInventory {
    /**
     * Both maps are keyed by SKU, so a second purchase or detail with the same SKU replaces the
     * first.
     */
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    PurchaseInventory() {
    }

    /** Returns the purchase corresponding to the given SKU, if the item is owned. Otherwise, returns null. */
    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.getSku(), p);
    }

    void addSkuDetails(SkuDetails d) {
        mSkuMap.put(d.getSku(), d);
    }

    /** Returns whether or not we own the given SKU. */
    public boolean hasPurchase(String sku) {
        return mPurchaseMap.containsKey(sku);
    }

    /** Returns a list of all owned product IDs of a given type */
    List<String> getSkusByType(String itemType) {
        // Compares with equals on each purchase's item type, so a purchase with a null type
        // throws.
        List<String> result = new ArrayList<String>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }

}
