// Stand-in for ExoPlayer 1.x (not served): receives a track's format from readData.
package com.google.android.exoplayer;

public final class MediaFormatHolder {
    public MediaFormat format;
}
