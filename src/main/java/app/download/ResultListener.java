/*
 * Receives each stage of a fetch, called by ResponseHandler on its Handler's thread with the
 * request as the argument.
 */
package app.download;

public interface ResultListener {
	
	public void onHeaders(Request request);
	public void onError(Request request);	
	public void onStart(Request request);
	public void onComplete(Request request);
	public void onSuccess(Request request);
	public void onProgress(Request request);
	public void onPartReceived(Request request);
	public void onBitmap(Request request);
	
}
