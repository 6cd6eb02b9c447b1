/*
 * Starts a DownloadTask on a new single-thread executor, with the caller's listener wrapped so the
 * runner's task is cleared on each callback.
 */
package app.download.task;

import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadRunner {
	public DownloadTask task;
	public ExecutorService executor;
	
	public DownloadRunner() {
		
	}
	public void start(DownloadTask.DownloadRequest aRequest, DownloadTask.Listener aListener) {
		// Looper.myLooper() belongs to the calling thread and is null if that thread has no
		// looper.
		task = new DownloadTask(Looper.myLooper(),
				aRequest, 
				new ClearingListener(this, aListener));		
		executor = Executors.newSingleThreadExecutor(new DownloadThreadFactory(this));
		executor.submit(task);
	}
}
