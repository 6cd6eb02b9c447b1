/*
 * Holds the data for one track in public fields: index, MIME type, timing, sample byte arrays,
 * sample rate, flags and buffer settings. It also has four public static int values numbered 1 to
 * 4. Nothing here reads or checks these fields.
 */
package app.media;

import java.util.List;

import math.Fraction;

public class TrackInfo {
    public int index;
    public String mimeType;
    public Fraction format;
    public long startTimeUs;
    public long timestampUs;
    public long durationUs;
    public List<byte[]> samples;
    public int sampleRate;
    public int flags;
    public int bufferSize;
    public Object extra;
    public boolean isEncrypted;

    public static int kindOne = 1;
    public static int kindTwo = 2;
    public static int kindThree = 3;
    public static int kindFour = 4;
}
