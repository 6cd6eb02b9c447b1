/*
 * Receives the result of the automatic login that ResponseHandler starts for a rejected request. A
 * successful login resets the request with cancel() and queues it again on the shared queue;
 * otherwise the listener gets onComplete or onError.
 */
package app.download;

import android.os.Message;

import app.auth.LoginListener;

public class ChallengeCallback implements LoginListener {

	public final Request request;
	public final ResponseHandler handler;
	public final Message message;

	public ChallengeCallback(ResponseHandler handler, Request request,
			Message message) {
		this.handler = handler;
		this.request = request;
		this.message = message;
	}

	@Override
	public void onLoginResult(boolean success) {
		if (success) {
			request.cancel();
			RequestQueue.getInstance().enqueue(request);
		} else {
			handler.listener.onComplete((Request) message.obj);
		}
	}

	@Override
	public void onError(int code) {
		handler.listener.onError((Request) message.obj);
	}
}
