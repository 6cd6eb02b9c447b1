package service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Class for interacting with the main interface of the service.
 *
 */
public class BoundServiceConnection implements ServiceConnection {
	public final ServiceClient client;

	public BoundServiceConnection(ServiceClient client)
	{
		this.client = client;
	}

	/**
	 * Order matters: register() calls service.addClient, so service must be set first, and
	 * onConnected runs only after the id exists.
	 */
	@Override
	public void onServiceConnected(ComponentName className,
	                               IBinder service) {
		// The binder is the service's local binder, which gives direct
		// access to the service object.
		client.service = ((MessengerService.LocalBinder)service).getService();
		client.connected = true;
		client.register();
		client.onConnected();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		// Called when the connection with the service has been lost.
		client.connected = false;
	}
}
