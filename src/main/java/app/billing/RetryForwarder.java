package app.billing;

public class RetryForwarder implements PurchaseVerifier.ReplyCallback {

	public final PurchaseVerifier client;
	public final PurchaseVerifier.VerifyCallback listener;
	
	public RetryForwarder(PurchaseVerifier client, PurchaseVerifier.VerifyCallback listener){
		this.client = client;
		this.listener = listener;
	}
	
	/**
	 * Routes each reply exactly like ResponseForwarder, through the client's handleReply.
	 */
	@Override
	public void onReply(PurchaseVerifier.ServerReply reply) {
		// Handle response
		this.client.handleReply(this.listener, reply);
	}

}
