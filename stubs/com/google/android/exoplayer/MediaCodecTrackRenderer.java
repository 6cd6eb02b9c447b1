// Stand-in for ExoPlayer 1.x (not served): a renderer that reads its samples from a source.
package com.google.android.exoplayer;

public abstract class MediaCodecTrackRenderer extends TrackRenderer {
    public final SampleSource.SampleSourceReader source;

    protected MediaCodecTrackRenderer(SampleSource source) {
        this.source = source.register();
    }

    public static class DecoderInitializationException extends Exception {
        public DecoderInitializationException(String message) {
            super(message);
        }
    }
}
