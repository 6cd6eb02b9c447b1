/*
 * Turns user drags on a PlayerView seek bar into delayed seek messages on the view's progress
 * handler.
 */
package app.fragment;

import android.os.Message;
import android.widget.SeekBar;

public class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

    public final PlayerView playerView;

    public SeekBarListener(PlayerView playerView) {
        this.playerView = playerView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(!fromUser)return;
        // Removing any pending seek first debounces a drag, so only a value held for 500 ms is
        // sent as message 3.
        playerView.progressHandler.removeMessages(3);
        Message seekMessage = playerView.progressHandler.obtainMessage(3, new Integer(progress));
        playerView.progressHandler.sendMessageDelayed(seekMessage, 500);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Setting seeking and removing message 1 stops the refresh loop from moving the bar under
        // the finger; message 3 later clears the flag.
        playerView.seeking = true;
        playerView.progressHandler.removeMessages(1);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Restarts the refresh loop with an immediate message 1.
        playerView.progressHandler.sendEmptyMessage(1);
    }
}
