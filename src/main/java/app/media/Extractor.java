package app.media;

/**
 * Sample iterator over one parsed MP4 file: its tracks, the enabled tracks' samples in file order.
 */
public interface Extractor {
    TrackInfo getTrack(int index);

    SampleInfo readSample(boolean preview);

    boolean isSeekable();

    void selectTrack(int index, boolean enabled);
}
