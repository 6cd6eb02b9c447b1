/*
 * Passes a RegionImageView's download events back to it. A known size reports progress, and a
 * ready stream marks the view loaded and loads its cached image. A null stream leaves loaded false
 * and nothing else happens.
 */
package app.ui;

import java.io.InputStream;

import app.download.LoadHandler;

public class StreamLoadListener implements LoadHandler {
    public final RegionImageView loader;

    public StreamLoadListener(RegionImageView loader) {
        this.loader=loader;
    }

    @Override
    public void onSizeKnown(int width, int height) {
        loader.updateProgress(width,height);
    }

    @Override
    public void onStreamReady(InputStream is, Object extra) {
        loader.loaded = is != null;
        if(loader.loaded){
            RegionImageView.loadCachedImage(loader);
            if(loader.onStart !=null) {
                try {
                    loader.onStart.call();
                } catch (Exception e) {
                    // A failing onStart is cleared so that later stream events do not call it
                    // again.
                    loader.onStart = null;
                }
            }
        }
    }
}
