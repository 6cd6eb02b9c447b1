/*
 * Connects a notification client to a notification service: once connected, it queues its Bundle
 * of extras under its client id and disconnects through the messaging service. Incoming messages
 * either pass a data Bundle on or ask the service to send whatever is pending.
 */
package app.config;

import android.os.Bundle;
import android.os.Message;

import app.config2.NotificationClient;

import com.dallania.firebase.MWCFirebaseMessagingService;
import com.dallania.service.MWCNotificationService;

public class NotificationTask extends NotificationClient {

	public final MWCFirebaseMessagingService messagingService;
	public final Bundle extras;

	public NotificationTask(MWCFirebaseMessagingService service, Bundle extras) {
		super();
		this.messagingService = service;
		this.extras = extras;
	}

	@Override
	public void onMessage(Message message) {

		// Message code 4 hands the message's data Bundle to onBundleReceived, and code 5 calls
		// sendPending only while isServiceReady holds. Any other code is ignored.
		switch (message.what) {
		case 4:
			this.onBundleReceived(message.getData());
			break;

		case 5:
			if (isServiceReady()) {
				((MWCNotificationService) service).sendPending();
			}
			break;
		}
	}

	/**
	 * Once connected, the extras are queued under this client's id and the client then disconnects
	 * through messagingService.
	 */
	@Override
	public void onConnected() {
		((MWCNotificationService) service).enqueue(this.id, this.extras);
		disconnect(this.messagingService);
	}
}
