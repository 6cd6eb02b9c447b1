package app.download.task;

import java.util.concurrent.ThreadFactory;

public class DownloadThreadFactory2 implements ThreadFactory {
	public DownloadThreadFactory2(DownloadManager2 aOwner) {
	}
	@Override
	public Thread newThread(Runnable aRunnable) {
		// Every thread gets the same name, and the owner argument is ignored.
		Thread newThread = new Thread(aRunnable, "HTTPDownloadTask");
		return newThread;
	}
}
