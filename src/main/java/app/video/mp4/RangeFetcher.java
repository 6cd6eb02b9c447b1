package app.video.mp4;

import app.download.task.DownloadRunner;
import app.download.task.DownloadTask;

import java.net.URL;

/**
 * Finds MOOV box in video file and retrieves moov header block.
 *
 * <p>Contains routines needed to download the video file's
 * moov box header into memory and report the result to the
 * listener. Also takes care of releasing the downloader
 * and stores the load progress status.</p>
 */
public class RangeFetcher {
    /**
     * Status value indicating
     * failed MOOV search or validation
     */
    public static int STATUS_INVALID = 1;

    /**
     * Error value indicating MOOV download failure
     */
    public static int STATUS_FAILED = 2;

    /**
     * URL pointing to source video
     */
    public URL url;

    /**
     * User-Agent string for HTTP source
     */
    public String fileName;

    /**
     * Callback object invoked upon load results
     */
    public Listener listener;

    /**
     * Internal reference to HTTP data source instance.
     */
    public DownloadRunner downloader;

    /**
     * A flag indicating that moov header block download is in progress
     */
    public boolean loading;

    /**
     * Current header block loading progress status
     */
    public int status;

    /**
     * Header data retrieved from moov box
     */
    public byte[] data;

    /**
     * Reference counter for parent
     */
    public int refCount;

    /**
     * Class constructor.
     *
     * @param url URL object pointing to source video
     * @param ua  User-Agent string to use
     */
    public RangeFetcher(URL url, String ua) {
        this.url = url;
        this.loading = false;
        this.status = 0;
        this.refCount = 1;
        this.listener = null;
        this.fileName = ua;

    }

    /**
     * Public method for setting downloader status and invoking callback method if necessary.
     */
    public static void setStatus(RangeFetcher m, int status) {
        m.status = status;
        if (m.listener != null) {
            Mp4Loader.complete(((FetchCallback) m.listener).loader);
        }
    }

    /**
     * Drops one reference; when none are left, stops the
     * downloader and clears the header data, loading flag
     * and listener.
     */
    public void release() {
        if (this.refCount == 0) {
            return;
        }

        this.refCount--;

        if (this.refCount != 0) {
            return;
        }

        DownloadRunner downloader = this.downloader;
        if (downloader != null) {
            // cancel the running task, then shut the downloader down
            if (downloader.task != null) {
                downloader.task.cancel();
            }
            downloader.task = null;
            downloader.executor.shutdown();
            if (downloader.task != null) {
                downloader.task.cancel();
            }
            downloader.task = null;
        }

        this.data = null;
        this.loading = false;
        this.listener = null;
    }

    public final void download(int first, int length) {
        // start downloading mp4 header
        this.downloader = new DownloadRunner();
        DownloadTask.DownloadRequest request = new DownloadTask.DownloadRequest();
        request.url = this.url;
        request.ranges.add(new DownloadTask.ByteRange(first, length));
        request.userAgent = this.fileName;
        this.downloader.start(request, new ChunkCallback(this));

    }

    public interface Listener {
    }
}
