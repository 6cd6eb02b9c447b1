package app.download;

import android.graphics.Bitmap;

/**
 * Receives a decoded bitmap, or null when it could not be loaded, with the caller's tag.
 */
public interface BitmapCallback {
    void onBitmapLoaded(Bitmap bmp, Object tag);
}
