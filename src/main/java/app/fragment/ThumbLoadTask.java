/*
 * Finishes one thumbnail download on the UI thread: it stores the outcome state and bitmap on its
 * thumbnail, then frees the strip's single load slot and starts the next load, so thumbnails load
 * one after another.
 */
package app.fragment;

import android.graphics.Bitmap;

public class ThumbLoadTask extends ThumbnailStrip.BitmapLoadTask {


    public final ThumbnailStrip strip;
    public final ThumbnailStrip.ThumbnailView thumb;

    public ThumbLoadTask(ThumbnailStrip strip, ThumbnailStrip.ThumbnailView thumb)
    {
        strip.super();
        this.strip = strip;
        this.thumb = thumb;
    }

    @Override
    public void onPostExecute(Object result)
    {
        ThumbnailStrip.LoadRequest request = (ThumbnailStrip.LoadRequest) result;

        super.deliver(request);

        // Once the strip is released the result is dropped and no further load starts.
        if (!this.strip.released) {
            this.thumb.loadState = request.state;
            Bitmap bitmap = request.bitmap;
            this.thumb.image.setImageBitmap(bitmap);
            if (bitmap != null) {
                this.thumb.hasImage = true;
            }
            // Must be cleared before startLoading, which starts a task only while loadTask is
            // null.
            this.strip.loadTask = null;
            this.strip.startLoading();
        }
    }

}
