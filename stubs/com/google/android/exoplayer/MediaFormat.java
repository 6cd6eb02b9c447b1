// Stand-in for ExoPlayer 1.x (not served): the format of one track. Nothing renders here, so it
// keeps only what the app reads back: the track, its MIME type and its duration.
package com.google.android.exoplayer;

import java.util.List;

public class MediaFormat {
    public final String trackId;
    public final String mimeType;
    public final long durationUs;

    private MediaFormat(String trackId, String mimeType, long durationUs) {
        this.trackId = trackId;
        this.mimeType = mimeType;
        this.durationUs = durationUs;
    }

    public static MediaFormat createVideoFormat(String trackId, String mimeType, int bitrate, int maxInputSize, long durationUs,
            int width, int height, List<byte[]> initializationData, int rotationDegrees, float pixelWidthHeightRatio) {
        return new MediaFormat(trackId, mimeType, durationUs);
    }

    public static MediaFormat createAudioFormat(String trackId, String mimeType, int bitrate, int maxInputSize, long durationUs,
            int channelCount, int sampleRate, List<byte[]> initializationData, String language) {
        return new MediaFormat(trackId, mimeType, durationUs);
    }

    public MediaFormat copyWithDurationUs(long durationUs) {
        return new MediaFormat(trackId, mimeType, durationUs);
    }

    @Override
    public String toString() {
        return "MediaFormat(" + trackId + ", " + mimeType + ", " + durationUs + ")";
    }
}
