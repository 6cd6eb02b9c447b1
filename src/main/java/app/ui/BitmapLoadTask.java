/*
 * Decodes one cached slide image off the main thread and then shows it in its SlideView.
 * doInBackground scales the file down to the requested size. onPostExecute runs on the main
 * thread: it sets the bitmap, shows and rescales the overlay, and starts playback only when the
 * slide is the activity's current page.
 */
package app.ui;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.dallania.ui.StillCompositionActivity;

import app.download.BitmapDecoder;

import java.io.File;

/**
 * Raw AsyncTask types are used, so the argument must be a File array and the result is cast back
 * to Bitmap.
 */
public class BitmapLoadTask extends AsyncTask {
    public final SlideView slideView;
    public final int height;
    public final int width;

    /**
     * Width and height are the target decode size, taken from the slide's layout params by
     * loadImageThumbnail.
     */
    public BitmapLoadTask(SlideView slideView, int width, int height) {
        this.slideView = slideView;
        this.width = width;
        this.height = height;
    }

    @Override // android.os.AsyncTask
    public Object doInBackground(Object[] args) {
        // Only the first file of the argument array is decoded.
        return BitmapDecoder.decodeSampled(((File[]) args)[0], this.width, this.height);
    }

    @Override // android.os.AsyncTask
    public void onPostExecute(Object obj) {
        Bitmap result = (Bitmap) obj;
        SlideView.getImageView(this.slideView).setImageBitmap(result);
        // animViewOf creates the overlay and adds it to the slide if it does not exist yet, so
        // this also builds the overlay after setSlideVisible has removed it.
        SlideView.animViewOf(this.slideView).setVisibility(View.VISIBLE);
        
        // The overlay is scaled after it exists, because updateScale skips scaling while animView
        // is null.
        SlideView.refreshSlideScale(this.slideView);

        Tag tag = SlideView.getListener(this.slideView);
        SlideView slide = this.slideView;
        // The slide's listener must be a SlideHost, otherwise this cast throws ClassCastException.
        SlideHost slideHost = (SlideHost) tag;
        // The activity's page counter is 1-based while slide indexes start at 0, so page 3 matches
        // the slide with index 2.
        int page = StillCompositionActivity.getCurrentPage(slideHost.activity) - 1;
        // Slides decoded in the background for other pages are only displayed; only the current
        // page's slide plays and hides the activity's progress bar.
        if(page == slide.getSlide().index) {
            slideHost.activity.playSlide(slide);
            StillCompositionActivity.getProgressBar(slideHost.activity).setVisibility(View.GONE);
        }
    }
}
