package app.download;

import android.graphics.Bitmap;
import android.os.AsyncTask;


import java.io.File;

/**
 * Worker task that decodes a scaled bitmap from a cached file
 * and hands it to the callback
 */
public class BitmapLoadTask extends AsyncTask {
    public final int width;
    public final int height;
    public final BitmapCallback callback;
    public final Object tag;

    public BitmapLoadTask(BitmapDecoder decoder, int width, int height, BitmapCallback callback, Object tag) {
        this.width = width;
        this.height = height;
        this.callback = callback;
        this.tag = tag;
    }

    @Override
    public Object doInBackground(Object[] params) {
        return BitmapDecoder.decodeSampled(((File[]) params)[0], width, height);
    }

    @Override
    public void onPostExecute(Object bitmap) {
        // invoke callback
        callback.onBitmapLoaded((Bitmap) bitmap, tag);
    }
}
