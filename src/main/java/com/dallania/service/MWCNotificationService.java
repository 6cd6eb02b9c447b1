/*
 * Queues notification data per client and tells connected clients to sync. enqueue wraps the data
 * in a what-4 Message addressed to the sender's client record and adds it to pending. A what-5
 * sync message is then broadcast if hasOtherClients is true for that record, and it is broadcast
 * again whenever a client is added while messages wait. sendPending delivers each queued message
 * to its target and clears the queue.
 */
package com.dallania.service;

import android.os.Bundle;
import android.os.Message;

import service.MessengerService;

import java.util.ArrayList;

public class MWCNotificationService extends MessengerService {
  public ArrayList<PendingMessage> pending = new ArrayList<PendingMessage>();
  
  public void enqueue(int sender, Bundle data) {
    Message msg = Message.obtain(null, 4, 0, 0);
    msg.setData(data);
    PendingMessage pm = new PendingMessage();
    pm.target = findClient(sender);
    pm.message = msg;
    pending.add(pm);
    // The queued message stays in pending whether or not a sync is sent, so a later client
    // connection still triggers the sync.
    if (hasOtherClients(pm.target)) {
      sendSync();
    }
  }
  
  public void sendSync() {
    Message msg = Message.obtain(null, 5, 0, 0);
    broadcast(null, msg);
  }
  
  @Override
  public void onClientAdded(ClientRecord client) {
    // A client that connects while messages are waiting receives the sync broadcast, even if
    // pending was filled before any client existed.
    if (pending.size() > 0) {
      sendSync();
    }
  }
  
  // Delivers every queued message to its target client and empties the queue.
  public void sendPending() {
    for (PendingMessage pm : pending) {
      broadcast(pm.target, pm.message);
    }
    pending.clear();
  }
  
  class PendingMessage {
    public ClientRecord target;
    public Message message;

    public PendingMessage() {}
  }
}
