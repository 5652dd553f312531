// Stand-in for Google Play In-app Billing (IabHelper sample code): a purchase record.
package oms.mmc.pay.gmpay;

public class Purchase {
    String itemType;
    public String orderId;
    String sku;
    String developerPayload;
    public String token;
    public String signature;
    public int amount;

    Purchase(String itemType, String orderId, String sku, String developerPayload, String token) {
        this.itemType = itemType;
        this.orderId = orderId;
        this.sku = sku;
        this.developerPayload = developerPayload;
        this.token = token;
        // The signature is empty here, whereas the sample keeps the signature Play sent with the
        // purchase data.
        this.signature = "";
    }

    public String getItemType() {
        return itemType;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    /** 购买数据的 JSON（Play 返回的 INAPP_PURCHASE_DATA） */
    public String getOriginalJson() {
        try {
            return new org.json.JSONObject().put("orderId", orderId).put("productId", sku)
                    .put("developerPayload", developerPayload).put("purchaseToken", token).toString();
        } catch (org.json.JSONException e) {
            return "{}";
        }
    }

    @Override
    public String toString() {
        return "Purchase(" + itemType + "):" + orderId + " " + sku;
    }
}
