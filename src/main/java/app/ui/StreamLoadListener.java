package app.ui;

import java.io.InputStream;
import java.util.concurrent.Callable;

import app.download.LoadHandler;

public class StreamLoadListener implements LoadHandler {
    public final RegionImageView loader;

    public StreamLoadListener(RegionImageView loader) {
        this.loader=loader;
    }

    @Override
    public void onSizeKnown(int width, int height) {
        RegionImageView.forwardProgress(loader,width,height);
    }

    @Override
    public void onStreamReady(InputStream is, Object extra) {
        // A null stream marks the image as not loaded, which skips preparing it and the start
        // callback.
        RegionImageView.setLoaded(loader, is != null);
        if(RegionImageView.checkLoaded(loader)){
            RegionImageView.prepareImage(loader);
            if(RegionImageView.getOnStart(loader) !=null) {
                try {
                    RegionImageView.getOnStart(loader).call();
                } catch (Exception e) {
                    // If the start callback throws, it is cleared from the loader.
                    RegionImageView.setOnStartCallback(loader, (Callable) null);
                }
            }
        }
    }
}
