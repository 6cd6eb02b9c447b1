package app.download.task;

/**
 * This exception is thrown when a read operation on a Downloader cannot be performed because the beginning of the read operation is out of bounds
 */
public class RangeException extends Exception {
	
}
