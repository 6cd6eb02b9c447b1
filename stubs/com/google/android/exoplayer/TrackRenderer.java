// Stand-in for ExoPlayer 1.x (not served): a renderer of one kind of track. It decodes and draws
// nothing, so what the player hands it (the output surface) is not kept.
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    @Override
    public void handleMessage(int messageType, Object message) {
    }
}
