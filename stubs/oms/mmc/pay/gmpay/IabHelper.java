// Stand-in for Google Play In-app Billing (IabHelper sample code). There is no Play billing service
// here: setup answers "billing unavailable" (3) and nothing can be bought. Only a test may call
// setPaid(true); then setup succeeds with an empty inventory and each purchase flow completes paid,
// and the order it pays becomes paid on OrderServer.
package oms.mmc.pay.gmpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.pay.server.OrderServer;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private static volatile boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    boolean mSetupDone = false;
    private boolean disposed = false;
    private int purchaseCount = 0;

    /**
     * Both arguments are ignored here, while the sample's helper keeps the context and uses the
     * key to verify purchase signatures.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * The listener is called before this returns and no billing service is bound; the sample's
     * helper first binds to the Play billing service.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        if (paid) {
            mSetupDone = true;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
        } else {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void dispose() {
        disposed = true;
        mSetupDone = false;
    }

    public boolean subscriptionsSupported() {
        return mSetupDone;
    }

    /**
     * This always gives false, while the sample gives true for its own purchase request code and
     * finishes the purchase there.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        launch(ITEM_TYPE_INAPP, sku, listener, extraData);
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener, String extraData) {
        launch(ITEM_TYPE_SUBS, sku, listener, extraData);
    }

    /**
     * The purchase completes at once with no Play purchase screen; in the sample the result only
     * arrives later through handleActivityResult.
     */
    private void launch(String type, String sku, OnIabPurchaseFinishedListener listener, String extraData) {
        if (!mSetupDone || disposed) {
            throw new IllegalStateException("IAB helper is not set up.");
        }
        purchaseCount++;
        OrderServer.paid(extraData); // Google's server tells the order server (extraData: its order id)
        Purchase purchase = new Purchase(type, "GPA.local." + purchaseCount, sku, extraData, "token" + purchaseCount);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
    }

    /**
     * This runs on the calling thread and never throws; the sample queries on a background thread
     * and throws IllegalStateException when setup is not done.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        if (!mSetupDone) {
            listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."), null);
            return;
        }
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."),
                new PurchaseInventory());
    }

    /**
     * Nothing is consumed and every sku reports success; the sample asks Play to consume it on a
     * background thread.
     */
    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) throws IabAsyncInProgressException {
        listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
    }

    public void consumeAsync(List<Purchase> purchases, OnConsumeMultiFinishedListener listener) throws IabAsyncInProgressException {
        List<IabResult> results = new ArrayList<IabResult>();
        for (Purchase purchase : purchases) {
            results.add(new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
        }
        listener.onConsumeMultiFinished(purchases, results);
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, PurchaseInventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public interface OnConsumeMultiFinishedListener {
        void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }
}
