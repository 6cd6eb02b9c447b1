/*
 * Base bound service that keeps a set of client records, each a Messenger plus an integer id.
 * Local clients get the service object itself through LocalBinder. addClient records a client and
 * calls the subclass's onClientAdded, broadcast messages the others, and removeClient and failed
 * sends drop records and call onClientRemoved.
 */
package service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Basic Messenger Service
 */
public abstract class MessengerService extends Service{

	public Set<ClientRecord> clients = new HashSet<ClientRecord>();

   public final IBinder binder = new LocalBinder();

	/**
	 * Without equals or hashCode, records compare by identity, so the set can hold several records
	 * with the same id.
	 */
	public class ClientRecord
	{
		public Messenger messenger;
		public int clientId;

		public ClientRecord(Messenger messenger, int clientId)
		{
			this.messenger = messenger;
			this.clientId = clientId;
		}
	}

	public class LocalBinder extends Binder
	{
		public MessengerService getService() {
			// Return this instance so clients can call public methods
			return MessengerService.this;
		}
	}

   @Override
   public void onCreate() {
      super.onCreate();
   }

	@Override
	public int onStartCommand(Intent intent, int flags, int startid) {
		//The system does not restart this service after killing it
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
      // Every bind returns the same LocalBinder.
      return binder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void addClient( Messenger messenger, int clientId )
	{
		ClientRecord client = new ClientRecord( messenger, clientId );

		clients.add(client);

		onClientAdded( client );
	}

	public abstract void onClientAdded( ClientRecord newClient );
	public void onClientRemoved( ClientRecord removedClient )
	{

	}


	/**
	 * True if any record has a different id; false for an empty set or when all records share this
	 * id.
	 */
	public boolean hasOtherClients( ClientRecord thisClient )
	{
		Iterator<ClientRecord> it = clients.iterator();

		while( it.hasNext() )
		{
			ClientRecord client = it.next();
			if( client.clientId != thisClient.clientId )
				return true;
		}
		return false;
	}

	/**
	 * A null sender reaches every client. Each send gets its own copy from Message.obtain. A
	 * client whose process has died (RemoteException) is removed, and the others still get it.
	 */
	public void broadcast( ClientRecord sender, Message msg )
	{
		Iterator<ClientRecord> it = clients.iterator();
		while( it.hasNext() )
		{
			ClientRecord client = it.next();
			if( sender == null || client.clientId != sender.clientId )
			{
				try {
					// A record with a null messenger is skipped but kept.
					if( client.messenger != null )
						client.messenger.send(Message.obtain(msg));
				} catch (RemoteException e) {
					it.remove();
					onClientRemoved(client);
				}
			}
		}
	}

	public void removeClient( int clientId )
	{
		// If several records share the id, only the last one met in iteration is removed.
		Iterator<ClientRecord> it = clients.iterator();

		ClientRecord client = null;
		while( it.hasNext() )
		{
			ClientRecord candidate = it.next();
			if( candidate.clientId == clientId )
			{
				client = candidate;
			}
		}

		if( client != null )
		{
			clients.remove(client);
		}

		// Called even when no record matched, with null, so overrides must accept null.
		onClientRemoved(client);
	}

	/**
	 * Returns the last matching record in the set's iteration order, or null when none matches.
	 */
	public ClientRecord findClient( int clientId )
	{
		ClientRecord client = null;

		Iterator<ClientRecord> it = clients.iterator();

		while( it.hasNext() )
		{
			ClientRecord candidate = it.next();
			if( clientId == candidate.clientId )
			{
				client = candidate;
			}
		}

		return client;
	}

}
