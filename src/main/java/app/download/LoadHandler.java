package app.download;

import java.io.InputStream;

/**
 * Generic handler interface for objects
 * to process stream-based loading requests.
 */
public interface LoadHandler {
    /**
     * Callback method for informing the handler
     * about data stream being ready for access.
     *
     * @param stream InputStream instance used to read data, or null on failure
     * @param tag    custom data provided in initial request
     */
    void onStreamReady(InputStream stream, Object tag);

    /**
     * Reports download progress of the file being cached.
     *
     * @param currentPosition number of bytes loaded so far
     * @param fileLength      total number of bytes
     */
    void onSizeKnown(int currentPosition, int fileLength);
}
