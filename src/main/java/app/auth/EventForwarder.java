/*
 * Clears the login session held by LoginManager, using the request's context and the stored
 * WebAppConfig, whenever a download request completes, delivers a bitmap or succeeds; the start,
 * header, part, progress and error callbacks do nothing.
 */
package app.auth;

import app.config2.WebAppConfig;
import app.download.Request;
import app.download.ResultListener;

public class EventForwarder implements ResultListener
{
	public final LoginManager loginManager;
	public final WebAppConfig config;

	public EventForwarder(LoginManager loginManager, WebAppConfig config)
	{
		this.loginManager = loginManager;
		this.config = config;
	}

	@Override
	public void onStart(Request request)  {}

	@Override
	public void onHeaders(Request request)  {}

	@Override
	public void onPartReceived(Request request) {}

	@Override
	public void onComplete(Request request)
	{
		loginManager.clearSession(request.getContext(), config);
	}

	@Override
	public void onBitmap(Request request)
	{
		loginManager.clearSession(request.getContext(), config);
	}

	@Override
	public void onProgress(Request request)  {}

	/**
	 * Errors leave the session in place, unlike the three completion-style callbacks.
	 */
	@Override
	public void onError(Request request)  {}

	@Override
	public void onSuccess(Request request)
	{
		loginManager.clearSession(request.getContext(), config);
	}
}
