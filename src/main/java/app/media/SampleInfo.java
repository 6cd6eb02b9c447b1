package app.media;

import math.Fraction;

/**
 * Location, size and timing of one sample reported by the extractor.
 */
public class SampleInfo {
    public long size;
    public long timeUs;

    public Fraction time;
    public Fraction endTime = null;
    public Fraction decodeTime;

    public int trackIndex;

    public boolean keyFrame;
}
