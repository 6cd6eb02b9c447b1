package app.config2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.dallania.service.MWCNotificationService;

import service.ServiceClient;

/**
 * A ServiceClient for MWCNotificationService. connect creates a Messenger whose handler runs on
 * the main looper, then binds to the service. Incoming messages with what 4 pass their data Bundle
 * to onBundleReceived. Messages with what 5 ask the service to sendPending, but only when
 * isServiceReady is true. In this class the hooks are empty and isServiceReady returns false, so
 * type 5 does nothing unless a subclass overrides it.
 */
public class NotificationClient extends ServiceClient {
    public boolean isServiceReady() {
        return false;
    }

    public void onBundleReceived(Bundle data) {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onMessage(Message msg) {

        switch(msg.what) {
            case 4: {
                // message carrying a data bundle
                onBundleReceived(msg.getData());

                break;
            }
            case 5: {
                if (isServiceReady()) {
                    ((MWCNotificationService) service).sendPending();
                }

                break;
            }
        }
    }

    public void connect(Context context) {
        // Both branches use the main looper, because on the main thread myLooper is the main
        // looper. Incoming messages are therefore always handled on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            messenger = new Messenger(new ClientHandler(Looper.myLooper(), this));
        } else {
            messenger = new Messenger(new ClientHandler(Looper.getMainLooper(), this));
        }

        // Flags of 0 omit BIND_AUTO_CREATE, so the binding connects only to a service that is
        // already running or started elsewhere.
        context.bindService(new Intent(context, MWCNotificationService.class), connection, 0);
    }

    public void disconnect(Context context) {
        // Deregisters from the service only if the connection was made. unbindService then throws
        // IllegalArgumentException if this connection was never bound.
        if (connected) {
            service.removeClient(id);
            connected = false;
        }

        context.unbindService(connection);
    }
}
