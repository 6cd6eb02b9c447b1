package app.download;

import app.config2.UrlBuilder;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Implements handler interface for the DiskCache's Requests.
 */
public class FileCacheCallback implements ResultListener {
    public final LoadHandler loadHandler;
    public final Object tag;
    public final UrlBuilder source;
    public final String fileName;

    /**
     * Class constructor
     */
    public FileCacheCallback(DiskCache diskCache, LoadHandler loadHandler, Object tag, UrlBuilder source, String fileName) {

        this.loadHandler = loadHandler;
        this.tag = tag;
        this.source = source;
        this.fileName = fileName;
    }

    /**
     * Forwards download progress to the load handler.
     */
    @Override
    public void onProgress(Request request) {
        int[] progress = request.getProgress();
        this.loadHandler.onSizeKnown(progress[0], progress[1]);
    }

    /**
     * Required do-nothing callback method.
     */
    @Override
    public void onHeaders(Request request) {

    }

    /**
     * Required do-nothing callback method.
     */
    @Override
    public void onPartReceived(Request request) {

    }

    /**
     * Opens request.cacheFile and hands the stream
     * to the load handler.
     *
     * @param request reference to the completed Request
     */
    @Override
    public void onStart(Request request) {
        // pass the downloaded cache file to the load handler
        FileInputStream stream;
        try {
            stream = new FileInputStream(request.cacheFile);
            this.loadHandler.onStreamReady(stream, this.tag);
        } catch (FileNotFoundException ex) {
            return;
        }
        try {
            stream.close();
        } catch (IOException ignored) {

        }
    }

    /**
     * Required do-nothing callback method.
     */
    @Override
    public void onBitmap(Request request) {

    }

    /**
     * Deletes the cache file and reports no data to the load handler.
     */
    @Override
    public void onSuccess(Request request) {
        // delete cache, can not trust it anymore
        DiskCache.getCacheFile(request.getContext(), this.source.uri, this.fileName).delete();
        this.loadHandler.onStreamReady(null, this.tag);
    }

    /**
     * Deletes the cache file and reports no data to the load handler.
     */
    @Override
    public void onComplete(Request request) {
        // delete cache, can not trust it anymore
        DiskCache.getCacheFile(request.getContext(), this.source.uri, this.fileName).delete();
        this.loadHandler.onStreamReady(null, this.tag);
    }

    /**
     * Deletes the cache file for this source URI.
     *
     * @param request reference to completed Request object
     */
    @Override
    public void onError(Request request) {
        DiskCache.getCacheFile(request.getContext(), this.source.uri, this.fileName).delete();
    }
}
