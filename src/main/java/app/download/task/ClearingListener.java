/*
 * Wraps a download listener so that each callback is forwarded to it first and then clears the
 * owning runner's task field.
 */
package app.download.task;

public class ClearingListener implements DownloadTask.Listener {
	public final DownloadRunner owner;
	public final DownloadTask.Listener listener;
	public ClearingListener(DownloadRunner aOwner, DownloadTask.Listener aDownloadTaskListener) {
		owner = aOwner;
		listener = aDownloadTaskListener;
	}
	
	@Override
	public void onFinished(long aOffset) {
		listener.onFinished(aOffset);
		// Cleared only after forwarding, so owner.task is still set while the wrapped listener
		// runs.
		owner.task = null;
	}
	
	@Override
	public void onChunk(long aOffset, Chunk aChunk) {
		listener.onChunk(aOffset, aChunk);
		owner.task = null;
	}
	
	@Override
	public void onFailed(long aOffset, DownloadException error) {
		listener.onFailed(aOffset, error);
		owner.task = null;
	}
}
