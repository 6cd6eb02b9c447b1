/*
 * Handles a queued request's callbacks for one cached image: only onBitmap passes a decoded bitmap
 * on, while onSuccess and onComplete delete the cache file named by source and fileName and report
 * null, and onError deletes it without notifying the callback.
 */
package app.download;

import android.widget.ProgressBar;

import app.config2.UrlBuilder;
import app.ui.SlideView;

/**
 * Implements handler interface for the BitmapDecoder's Requests.
 * Forwards loading progress to the slide's progress bar and
 * the loaded bitmap, or null on failure, to the callback.
 */
public class ImageLoadCallback implements ResultListener {
    public final BitmapCallback callback;
    public final Object tag;
    public final UrlBuilder source;
    public final String fileName;

    public ImageLoadCallback(BitmapDecoder decoder, UrlBuilder source, String fileName, BitmapCallback callback, Object tag) {
        this.source = source;
        this.fileName = fileName;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public void onProgress(Request request) {
        int[] progress = request.getProgress();
        // The callback must be the app.ui.ImageLoadCallback, whose slideView supplies the bar and
        // load flags; any other BitmapCallback throws ClassCastException here.
        app.ui.ImageLoadCallback slideCallback = (app.ui.ImageLoadCallback) this.callback;
        ProgressBar bar = SlideView.getProgressBar(slideCallback.slideView);
        // the download fills one half of the bar, depending on the load stage
        int offset = SlideView.getLoadedFlags(slideCallback.slideView) != 0 ? 50 : 0;
        // Example: 300 of 600 bytes with load flags set gives 300 * 50 / 600 + 50 = 75.
        bar.setProgress(progress[0] * 50 / progress[1] + offset);
    }

    @Override
    public void onHeaders(Request request) {

    }

    @Override
    public void onPartReceived(Request request) {

    }

    @Override
    public void onStart(Request request) {

    }

    @Override
    public void onSuccess(Request request) {
        // Rebuilds the same path DiskCache.load cached into, so the file goes before null is
        // reported.
        DiskCache.getCacheFile(request.getContext(), this.source.uri, this.fileName).delete();
        this.callback.onBitmapLoaded(null, this.tag);
    }

    @Override
    public void onComplete(Request request) {
        DiskCache.getCacheFile(request.getContext(), this.source.uri, this.fileName).delete();
        this.callback.onBitmapLoaded(null, this.tag);
    }

    @Override
    public void onBitmap(Request request) {
        this.callback.onBitmapLoaded(request.bitmap, this.tag);
    }

    @Override
    public void onError(Request request) {
        DiskCache.getCacheFile(request.getContext(), this.source.uri, this.fileName).delete();
    }
}
