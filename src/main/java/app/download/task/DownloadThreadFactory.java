package app.download.task;

import java.util.concurrent.ThreadFactory;

/**
 * This class assists in naming threads for a downloader
 */
public class DownloadThreadFactory implements ThreadFactory {
	public DownloadThreadFactory(Downloader downloader) {
	}

	// Every thread gets the same name, and the owner argument is ignored.
	public DownloadThreadFactory(DownloadRunner runner) {
	}

	@Override
	public Thread newThread(Runnable r) {
		return new Thread(r, "HTTPDownloadTask");
	}
}
