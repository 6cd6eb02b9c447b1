package app.billing;

public class ResponseForwarder implements PurchaseVerifier.ReplyCallback {
	
	public final PurchaseVerifier client;
	public final PurchaseVerifier.VerifyCallback listener;
	
	public ResponseForwarder(PurchaseVerifier client, PurchaseVerifier.VerifyCallback listener){
		this.client = client;
		this.listener = listener;
	}
	
	/**
	 * Passes every reply to the client's handleReply unchanged, with this forwarder's client and listener.
	 */
	@Override
	public void onReply(PurchaseVerifier.ServerReply reply) {
		// Handle response
		this.client.handleReply(this.listener, reply);
	}

}
