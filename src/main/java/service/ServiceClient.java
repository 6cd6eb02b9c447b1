/*
 * Base for clients of MessengerService: once BoundServiceConnection sets service and connected, it
 * calls register and then onConnected. ClientHandler passes each message to onMessage only while
 * its referenced client is still available.
 */
package service;

import android.content.ServiceConnection;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import app.config2.WeakHandler;

public abstract class ServiceClient
{
	public static int sequence = 0;

	public boolean connected = false;
	public MessengerService service;
	public int id;
	public Messenger messenger;
	public ServiceConnection connection = new BoundServiceConnection(this);

	public void onConnected()
	{
	}
	public void onMessage( Message msg )
	{
		//Override to do message processing
	}

	/**
	 * Ids come from one static counter across all instances, starting at 1; messenger should be
	 * set beforehand, or broadcasts skip this client.
	 */
	public final void register()
	{
		ServiceClient.sequence++;
		this.id = ServiceClient.sequence;
		service.addClient(messenger, id);
	}

	public class ClientHandler extends WeakHandler<ServiceClient> {
		public ClientHandler(Looper mainLooper, ServiceClient client) {
			super(mainLooper, client);
		}
		@Override
		public void handleMessage(Message msg) {
			ServiceClient client = ref.get();
			if( client != null )
				client.onMessage(msg);
		}
	}



}
