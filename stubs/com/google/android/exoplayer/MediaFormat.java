// Stand-in for ExoPlayer 1.x (not served): the format of one track.
package com.google.android.exoplayer;

import java.util.List;

public class MediaFormat {
    public final String trackId;
    public final String mimeType;
    public final int bitrate;
    public final int maxInputSize;
    public final long durationUs;
    public final int width;
    public final int height;
    public final int rotationDegrees;
    public final float pixelWidthHeightRatio;
    public final int channelCount;
    public final int sampleRate;
    public final String language;
    public final List<byte[]> initializationData;

    private MediaFormat(String trackId, String mimeType, int bitrate, int maxInputSize, long durationUs, int width, int height,
            int rotationDegrees, float pixelWidthHeightRatio, int channelCount, int sampleRate, String language,
            List<byte[]> initializationData) {
        this.trackId = trackId;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.maxInputSize = maxInputSize;
        this.durationUs = durationUs;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.language = language;
        this.initializationData = initializationData;
    }

    public static MediaFormat createVideoFormat(String trackId, String mimeType, int bitrate, int maxInputSize, long durationUs,
            int width, int height, List<byte[]> initializationData, int rotationDegrees, float pixelWidthHeightRatio) {
        return new MediaFormat(trackId, mimeType, bitrate, maxInputSize, durationUs, width, height, rotationDegrees,
                pixelWidthHeightRatio, -1, -1, null, initializationData);
    }

    public static MediaFormat createAudioFormat(String trackId, String mimeType, int bitrate, int maxInputSize, long durationUs,
            int channelCount, int sampleRate, List<byte[]> initializationData, String language) {
        return new MediaFormat(trackId, mimeType, bitrate, maxInputSize, durationUs, -1, -1, -1, -1, channelCount, sampleRate,
                language, initializationData);
    }

    public MediaFormat copyWithDurationUs(long durationUs) {
        return new MediaFormat(trackId, mimeType, bitrate, maxInputSize, durationUs, width, height, rotationDegrees,
                pixelWidthHeightRatio, channelCount, sampleRate, language, initializationData);
    }

    @Override
    public String toString() {
        return "MediaFormat(" + trackId + ", " + mimeType + ", " + durationUs + ")";
    }
}
