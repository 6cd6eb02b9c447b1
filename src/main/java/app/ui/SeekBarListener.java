/*
 * Keeps the activity's seek bar, media position and label in step: progress is a position in
 * milliseconds, user moves seek the player there, and every change rewrites the time and page
 * label. While a touch drag is under way activity.seeking is true.
 */
package app.ui;

import android.widget.SeekBar;

import com.dallania.ui.StillCompositionActivity;

import java.util.Locale;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    
    // Owning activity
    public final StillCompositionActivity activity;
    
    public SeekBarListener(final StillCompositionActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Seek to the mediacast's respective position as the slider moves
        if (fromUser) {
            // Seeking only follows user moves; progress set from code just refreshes the label.
            if (StillCompositionActivity.getMediaPlayer(activity) != null) {
                StillCompositionActivity.getMediaPlayer(activity).seekTo(progress);
            }
        }
        // Update the time and slide position label
        if (StillCompositionActivity.getCurrentSlide(activity) == null) {
            return;
        }
        // E.g. progress 125500 gives 125 seconds, so 2 minutes and 5 seconds; with slide index 3
        // of 12 slides the label reads "002:05 004/012".
        final int seconds = progress / 1000;
        final int mins = (int) Math.floor (seconds / 60.0);
        final int secs = seconds - (60 * mins);
        final int page = StillCompositionActivity.getCurrentSlide(activity)
                             .getSlide().index + 1;
        final int total = StillCompositionActivity.getSlideData(activity).size();
        final String text = String.format(Locale.ENGLISH, "%03d:%02d %03d/%03d", mins, secs, page,
            total);
        StillCompositionActivity.getLabel(activity).setText(text);
    }
    
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        activity.seeking = true;
    }
    
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        activity.seeking = false;
    }
}
