/*
 * Toggles playback of the activity's media player from the play/pause button and swaps the
 * button's icon to match. With no player the click does nothing.
 */
package app.ui;

import android.view.View;
import android.widget.Button;

import com.dallania.ui.StillCompositionActivity;

// Associate the class instance to the Play / Pause button.
public class PlayButtonListener implements View.OnClickListener {
    
    // Owning activity
    public final StillCompositionActivity activity;
    
    public PlayButtonListener(final StillCompositionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View v) {
        if (StillCompositionActivity.getMediaPlayer(activity) == null) {
            return;
        }
        // Playing pauses and shows the play icon; otherwise playback starts only when the media
        // has a positive duration and the current slide is loaded, else the click does nothing.
        if (StillCompositionActivity.getMediaPlayer(activity).isPlaying()) {
            StillCompositionActivity.getMediaPlayer(activity).pause();
            StillCompositionActivity.getPlayPauseButton(activity)
                .setBackgroundResource(android.R.drawable.ic_media_play);
        } else if (StillCompositionActivity.getMediaPlayer(activity).getDuration() > 0 &&
            StillCompositionActivity.getCurrentSlide(activity).isLoaded()) {
            StillCompositionActivity.getMediaPlayer(activity).start();
            StillCompositionActivity.getPlayPauseButton(activity)
                .setBackgroundResource(android.R.drawable.ic_media_pause);
        }
    }
}
