package app.video.mp4;

import app.download.task.Chunk;
import app.download.task.DownloadException;
import app.download.task.DownloadTask;

import app.util.support.CommonUtils;

public class ChunkCallback implements DownloadTask.Listener {
    /**
     * Reference to related RangeFetcher object
     */
    public final RangeFetcher fetcher;

    /**
     * Class constructor.
     *
     * @param parent reference to RangeFetcher instance
     */
    public ChunkCallback(RangeFetcher parent) {

        this.fetcher = parent;
    }

    /**
     * Required do-nothing callback method.
     *
     * @param startTime timestamp of chunk start time
     */
    @Override
    public void onFinished(long startTime) {

    }

    /**
     * Callback method run when a network error occurs while
     * downloading the moov box from file.
     * Sets status to STATUS_FAILED.
     *
     * @param startTime timestamp of chunk start time
     * @param ex        download exception representing the error condition
     */
    @Override
    public void onFailed(long startTime, DownloadException ex) {
        RangeFetcher.setStatus(this.fetcher, RangeFetcher.STATUS_FAILED);
    }

    /**
     * Callback method run when the moov box has been
     * fetched from file.
     * Verifies that correct number of bytes was received,
     * sets fetcher.data with received data and
     * invokes MP4 header parsing.
     *
     * @param startTime timestamp of chunk start time
     * @param chunk     newly downloaded data chunk descriptor
     */
    @Override
    public void onChunk(long startTime, Chunk chunk) {
        // the box size field must match the number of bytes received
        if (chunk.data == null || chunk.data.length < 8) {
            RangeFetcher.setStatus(this.fetcher, RangeFetcher.STATUS_INVALID);
            return;
        }
        int size = (int) CommonUtils.readUnsignedInt(chunk.data, 0);

        if (size != chunk.data.length) {
            // invalid data, do not parse
            RangeFetcher.setStatus(this.fetcher, RangeFetcher.STATUS_INVALID);
            return;
        }

        this.fetcher.data = chunk.data;

        // notify the loader, if any
        if (this.fetcher.listener != null) {
            ((FetchCallback) this.fetcher.listener).loader.parse(chunk.data);
        }
    }
}
