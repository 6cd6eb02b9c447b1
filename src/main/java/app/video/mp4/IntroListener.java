package app.video.mp4;

import app.download.task.Chunk;
import app.download.task.DownloadException;
import app.download.task.DownloadTask;

/**
 * Download listener that checks whether the first sample
 * of the MP4 file's text track is the intro text.
 * <p/>
 * Sets a flag in the loader on whether or not the file
 * contains the intro text sample.
 */
public class IntroListener implements DownloadTask.Listener {
    /**
     * Reference to parent Mp4Loader object
     */
    public final Mp4Loader loader;

    /**
     * Class constructor.
     *
     * @param parent reference to Mp4Loader instance
     */
    public IntroListener(Mp4Loader parent) {
        this.loader = parent;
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
     * downloading the intro text sample.
     * Completes the loader.
     *
     * @param startTime timestamp of chunk start time
     * @param ex        download exception representing the error condition
     */
    @Override
    public void onFailed(long startTime, DownloadException ex) {
        Mp4Loader.complete(this.loader);
    }

    /**
     * Callback method run after downloading the first text sample
     * of the mp4 file.
     * Checks for presence of intro text,
     * and sets Mp4Loader.introFound flag on success.
     * Notifies the loader's listener in any case.
     *
     * @param startTime timestamp of chunk start time
     * @param chunk     newly downloaded data chunk descriptor
     */
    @Override
    public void onChunk(long startTime, Chunk chunk) {
        if (chunk.length == 14) {
            String tag = new String(chunk.data, 2, 12);
            if (tag.equals("Introduction")) {
                this.loader.introFound = true;
            }
        }

        this.loader.fail();
    }
}
