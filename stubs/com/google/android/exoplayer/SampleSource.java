// Stand-in for ExoPlayer 1.x (not served): a source of media samples, read through its reader.
package com.google.android.exoplayer;

import java.io.IOException;

/**
 * Unlike ExoPlayer 1.x's SampleSource, this stub declares no readData result constants such as
 * SAMPLE_READ, FORMAT_READ or END_OF_STREAM.
 */
public interface SampleSource {

    SampleSourceReader register();

    interface SampleSourceReader {
        void maybeThrowError() throws IOException;

        boolean prepare(long positionUs);

        int getTrackCount();

        MediaFormat getFormat(int track);

        void enable(int track, long positionUs);

        boolean continueBuffering(int track, long positionUs);

        long readDiscontinuity(int track);

        int readData(int track, long positionUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder);

        void seekToUs(long positionUs);

        long getBufferedPositionUs();

        void disable(int track);

        void release();
    }
}
