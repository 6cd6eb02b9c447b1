// Stand-in for ExoPlayer 1.x (not served): a renderer of one kind of track. It decodes nothing;
// it keeps what the player hands it (the output surface).
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    public Object output;

    @Override
    public void handleMessage(int messageType, Object message) {
        output = message;
    }
}
