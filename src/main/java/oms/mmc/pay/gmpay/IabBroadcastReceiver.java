/*
 * Turns any broadcast it is registered for into a single onIabBroadcast callback on the listener
 * passed at construction, ignoring the intent's contents.
 */
package oms.mmc.pay.gmpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IabBroadcastReceiver extends BroadcastReceiver {

    // Listener interface
    public interface Listener {
        public void onIabBroadcast();
    }

    private final Listener listener;


    public IabBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener makes each broadcast a no-op.
        if (listener != null) {
            listener.onIabBroadcast();
        }
    }

}
