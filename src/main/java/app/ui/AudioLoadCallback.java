/*
 * Receives progress and completion events for one slide's audio download and records them on the
 * SlideView. During the download it moves the slide's progress bar through one half of its 0–100
 * range. When the stream is ready it marks audio as loaded and asks the slide to finish loading.
 */
package app.ui;

import android.widget.ProgressBar;

import java.io.InputStream;

import app.download.LoadHandler;

/**
 * Still slideshow
 */
public class AudioLoadCallback implements LoadHandler {
    /**
     * The slide whose flags and progress bar this callback updates.
     */
    public final SlideView slideView;

    /**
     * Audio fills 50 of the 100 progress points and starts at 50 if any load flag is already set.
     * For example, 300 of 600 bytes gives 25 with nothing loaded and 75 once the image is in. The
     * total must be positive, because the integer division throws on zero.
     */
    @Override
    public void onSizeKnown(int bytes, int total) {
        ProgressBar bar = SlideView.getProgressBar(slideView);
        bar.setProgress(
                (SlideView.getLoadedFlags(slideView) != 0 ? 50 : 0) + bytes*50/total);
    }

    @Override
    public void onStreamReady(InputStream in, Object obj) {
        // A non-null stream means the audio is available. OR-ing AUDIO_FLAG into the load state
        // keeps the image bit intact.
        if(in != null) {
            SlideView.setLoadedFlags(slideView, SlideView.getLoadedFlags(slideView) | SlideView.AUDIO_FLAG);
            SlideView.finishLoad(slideView);
        } else {
            // On failure the audio bit is toggled in the mask. loadMedia set it before requesting,
            // so it is cleared here, and a later loadMedia call can request the audio again.
            SlideView.setMaskFlags(slideView, SlideView.getMaskFlags(slideView) ^ SlideView.AUDIO_FLAG);
        }
    }

    public AudioLoadCallback(SlideView slideView) {
        this.slideView = slideView;
    }
}
