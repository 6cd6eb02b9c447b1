package app.download.task;

import java.util.concurrent.ThreadFactory;

/**
 * This class assists in naming threads for a downloader
 */
public class DownloadThreadFactory implements ThreadFactory {
	public DownloadThreadFactory(Downloader downloader) {
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread t = new Thread(r, "HTTPDownloadTask");
		return t;
	}
}
