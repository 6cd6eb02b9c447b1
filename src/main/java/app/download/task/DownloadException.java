package app.download.task;

/**
 * Thrown when  an exception occurs in the downloader
 */
public class DownloadException extends Exception {
	public DownloadException(String msg) {
		super(msg);
	}
}
