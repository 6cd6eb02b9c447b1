package app.video.mp4;

import app.download.task.Chunk;
import app.download.task.DownloadException;
import app.download.task.DownloadTask;

import app.util.support.CommonUtils;

/**
 * Implements handler callback interface for MP4 RangeFetcher,
 * to look for the moov box and fetch the file header block.
 * Sets RangeFetcher status if the box is not found.
 */
public class MoovFinder implements DownloadTask.Listener {
    /**
     * Reference to related RangeFetcher object
     */
    public final RangeFetcher fetcher;

    /**
     * Class constructor.
     *
     * @param parent reference to a RangeFetcher instance
     */
    public MoovFinder(RangeFetcher parent) {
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
     * downloading the start of the file.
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
     * Callback method run when the start of the file
     * has been fetched.
     * Scans it for the moov box to extract location and size of full header,
     * and starts loading the header if found.
     * Sets status to STATUS_INVALID otherwise.
     *
     * @param startTime timestamp of chunk start time
     * @param chunk     newly downloaded data chunk descriptor
     */
    @Override
    public void onChunk(long startTime, Chunk chunk) {
        // look for the "moov" box type, its size is stored in the 4 bytes before it

        int max = chunk.data.length, index, length;
        byte[] data = chunk.data;
        boolean found = false;
        for (index = 0; index < max; index++) {
            if (index >= 4 && index + 3 < max && data[index] == 'm' && data[index + 1] == 'o' &&
                    data[index + 2] == 'o' && data[index + 3] == 'v') {
                index -= 4;
                long boxSize = CommonUtils.readUnsignedInt(data, index);
                if (boxSize < 8 || boxSize > Integer.MAX_VALUE) {
                    // box size field does not describe a usable moov box
                    break;
                }
                length = (int) boxSize;

                this.fetcher.download(index, length);
                found = true;
                break;
            }
        }

        if (!found) {
            RangeFetcher.setStatus(this.fetcher, RangeFetcher.STATUS_INVALID);
        }
    }
}
