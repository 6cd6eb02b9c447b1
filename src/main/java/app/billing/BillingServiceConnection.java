/*
 * Bridges Android service binding to the billing holder. On connect it wraps the binder as the
 * in-app billing interface, stores it on the shared BillingService and notifies it. On disconnect
 * it clears that reference.
 */
package app.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

public class BillingServiceConnection implements ServiceConnection {
    
    public final BillingService service;
    
    public BillingServiceConnection(BillingService service) {
        this.service = service;
    }
    
    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service.service = IInAppBillingService.Stub.asInterface(binder);
        service.onConnected();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        service.service = null;
    }
    
}
