/*
 * Reads MP4 samples through a native extractor opened on a shared Mp4Jni container. The
 * constructor takes a reference on the container, opens the extractor on its native handle and
 * copies each track's timescale, so readSample can turn the tick counts returned by NextNative
 * into Fractions. selectTrack toggles tracks inside the native extractor. release closes the
 * extractor and, once the container has no holder left, the container as well.
 */
package com.dallania.media.format.mp4;

import app.media.Extractor;
import app.media.SampleInfo;
import app.media.TrackInfo;
import math.Fraction;

import java.util.List;
import java.util.TreeMap;

public class Mp4ExtractorJni implements Extractor {
    /**
     * References to this extractor; release frees native resources once this drops to zero or
     * below.
     */
    public int refCount;
    public Mp4Jni jni;
    public int selectedTrack = 0;

    public Object nativeHandle;

    static {
        // Must load before any native method runs; Mp4Jni loads the same library.
        System.loadLibrary("mp4-jni");
    }

    public final native Object OpenExtractorNative(Object parentHandle);
    public final native void CloseExtractorNative(Object handle);
    public final native void EnableTrackNative(Object handle, int index, boolean enabled);
    public final native TreeMap<?, ?> NextNative(Object handle, boolean preview);
    public final native void SeekNative(Object handle, long time, boolean flag);

    /**
     * Per-track timescales, indexed by the track index that NextNative reports with each sample.
     */
    public long[] timescales;
    public Mp4ExtractorJni(Mp4Jni jni) {
        this.jni = jni;
        // The reference taken on the container keeps its native handle open while this extractor
        // reads from it.
        jni.refCount++;
        this.refCount = 1;
        nativeHandle = OpenExtractorNative(jni.nativeHandle);
        List<TreeMap<?, ?>> allTracks = (List<TreeMap<?, ?>>) jni.getMoov().get("tracks");
        timescales = new long[allTracks.size()];
        for (int i = 0, n = timescales.length; i < n; i++) {
            TreeMap<?, ?> track = allTracks.get(i);
            timescales[i] = (Long) track.get("timescale");
        }
    }

    @Override
    public TrackInfo getTrack(int index) {
        return jni.getTrack(index);
    }

    @Override
    public SampleInfo readSample(boolean preview) {
        TreeMap<?, ?> mp4SampleInfo = NextNative(nativeHandle, preview);
        // A null map from the native side means there are no more samples, and null is passed on
        // to the caller.
        if (mp4SampleInfo == null) return null;
        long time = (Long) mp4SampleInfo.get("");
        long duration = (Long) mp4SampleInfo.get("");
        long offset = (Long) mp4SampleInfo.get("offset");
        long size = (Long) mp4SampleInfo.get("size");
        int keyframe = (Integer) mp4SampleInfo.get("seekable");
        long decodeTime = (Long) mp4SampleInfo.get("duration");
        int trackIndex = (Integer) mp4SampleInfo.get("index");

        SampleInfo sampleInfo = new SampleInfo();
        // endTime adds the duration to the start time; like decodeTime, both are divided by the
        // track's timescale narrowed to int, so a start of 2000 ticks at timescale 1000 becomes
        // 2000/1000.
        sampleInfo.endTime = new Fraction(time + duration, (int)timescales[trackIndex]);
        sampleInfo.time = new Fraction(time, (int)timescales[trackIndex]);
        sampleInfo.trackIndex = trackIndex;
        sampleInfo.timeUs = offset;
        sampleInfo.size = size;
        sampleInfo.decodeTime = new Fraction(decodeTime, (int)timescales[trackIndex]);
        sampleInfo.keyFrame = keyframe > 0;

        return sampleInfo;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }

    @Override
    public void selectTrack(int index, boolean selected) {
        Object handle = nativeHandle;
        EnableTrackNative(nativeHandle, index, selected);
    }

    public void release() {
        refCount--;
        if (refCount <= 0) {
            CloseExtractorNative(nativeHandle);
            // Gives up this extractor's share of the container and closes the container directly
            // when its count reaches zero; both handles are then nulled.
            jni.refCount--;

            if (jni.refCount <= 0) {
                jni.CloseNative(jni.nativeHandle);
                jni.nativeHandle = null;
            }
            nativeHandle = null;
        }
    }
}
