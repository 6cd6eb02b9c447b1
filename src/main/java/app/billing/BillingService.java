package app.billing;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.android.vending.billing.IInAppBillingService;

/**
 * Owner of the store's billing service binding: bind connects it, BillingServiceConnection sets
 * service and calls onConnected.
 */
public class BillingService {
    public IInAppBillingService service;
    public ServiceConnection serviceConnection;

    public void bind(Context context) {
        serviceConnection = new BillingServiceConnection(this);
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void onConnected() {
    }
}
