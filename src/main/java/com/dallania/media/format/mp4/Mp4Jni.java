/*
 * Wraps a native MP4 parser opened on a ByteBuffer. The moov metadata comes back from
 * GetMoovNative as a tree of TreeMaps and is cached. getTrack builds each track's TrackInfo once
 * and keeps it in the tracks array. For avc1 video it also splits the avcC configuration record
 * into parameter sets, each prefixed with a start code. refCount is shared with Mp4ExtractorJni
 * instances opened on this container, and the native handle is closed when that count reaches
 * zero.
 */
package com.dallania.media.format.mp4;

import app.image.buffer.FrameBuffer;
import app.media.TrackInfo;
import math.Fraction;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

public class Mp4Jni {

    public TrackInfo[] tracks;
    /**
     * Starts at 1 for the creator; each Mp4ExtractorJni adds one and gives it back on release.
     */
    public int refCount;

    //we check if cache exists and return it instead of real invocation
    public TreeMap<?, ?> moovCache = null;

    /**
     * opens the mp4 data in native code
     */
    public final native Object OpenNative(ByteBuffer buffer);

    /**
     * close resources in native code
     */
    public final native void CloseNative(Object nativeHandle);

    /**
     * get meta information of mp4 container
     */
    public final native TreeMap<?, ?> GetMoovNative(Object handle);

    public Object nativeHandle;
    public Mp4Jni(ByteBuffer buffer) {
        nativeHandle = OpenNative(buffer);
        refCount = 1;
        // The moov tree is fetched right after opening so the track cache can be sized to the
        // number of track entries.
        moovCache = getMoov();
        tracks = new TrackInfo[((List<?>) getMoov().get("tracks")).size()];
    }

    public TreeMap<?, ?> getMoov() {
        // Only a non-null result is cached, so a null from the native side is requested again on
        // the next call.
        if (moovCache != null) {
            return moovCache;
        }
        moovCache = GetMoovNative(nativeHandle);
        return moovCache;
    }

    public void release() {
        refCount--;
        if (refCount <= 0) {
            // The handle is closed at zero or below, then the field is nulled.
            CloseNative(nativeHandle);
            nativeHandle = null;
        }
    }

    /**
     * cache for tracks avoids reparsing
     */

    public TrackInfo getTrack(int index) {
        TreeMap<?, ?> moov = getMoov();
        // Each track is built once and later calls return the cached object; an index outside the
        // tracks array throws ArrayIndexOutOfBoundsException.
        if (tracks[index] != null) return tracks[index];
        TreeMap<?, ?> tt = (TreeMap<?, ?>)((List<?>) moov.get("tracks")).get(index);
        long durationM = (Long)tt.get("duration");
        long timescaleM = (Integer)moov.get("timescale");
        Fraction fr;
        // The track duration is placed over the movie-level timescale from the moov map, not over
        // the track's own timescale.
        fr = new Fraction(durationM, (int)timescaleM);


        TreeMap<?, ?> sample = (TreeMap<?, ?>) ((ArrayList<?>) tt.get("")).get(0);
        byte[] handlerType = (byte[]) tt.get("handler");
        byte[] config = (byte[]) sample.get("mediaconfig");
        byte[] format = (byte[])sample.get("mediatype");
        int objectTypeIndication = (Integer)sample.get("objectTypeIndication");
        TrackInfo track = new TrackInfo();
        // Bit 0 of the track's flag value marks the track as encrypted.
        track.isEncrypted =
                ((((Long)tt.get("flag")).longValue() & 1) != 0);

        String formatName = new String(format);
        if (!formatName.equals("")
                && !formatName.equals("")) {
            track.isEncrypted = false;
        }

        String typeName;
        String codecTypePrefix = "";
        // The handler bytes choose the track kind. Each branch records the kind in sampleRate,
        // sets a MIME prefix and stores kind-specific values in the fields shown: channel count
        // and sample rate for audio, width and height for video.
        if (Arrays.equals(handlerType, new byte[]{})) {
            track.sampleRate = TrackInfo.kindTwo;
            codecTypePrefix = new StringBuilder(codecTypePrefix)
                    .append("audio/")
                    .toString();
            int channelCount =(Integer) sample.get("channelcount");
            int sampleRate = ((Long)sample.get("samplerate")).intValue();
            track.index = channelCount;
            track.durationUs = sampleRate;
        } else if (Arrays.equals(handlerType, new byte[]{})) {
            track.sampleRate = TrackInfo.kindOne;
            codecTypePrefix = new StringBuilder(codecTypePrefix)
                    .append("video/")
                    .toString();

            int width =(Integer) sample.get("width");
            int height = (Integer) sample.get("height");
            track.flags = width;
            track.bufferSize = height;
        } else if (Arrays.equals(handlerType, new byte[]{})) {
            track.sampleRate = TrackInfo.kindThree;
            codecTypePrefix =
                    new StringBuilder(codecTypePrefix).append("text/")
                        .toString();
        } else {
            // An unmatched handler gets no MIME prefix.
            track.sampleRate = TrackInfo.kindFour;
        }
        track.format = fr;
        // The track's own timescale and track id are copied as read from the track map.
        track.startTimeUs = (Long)tt.get("timescale");
        track.timestampUs = (Long)tt.get("trackid");
        // This prefix-plus-format string only serves the avc1 check below; it is replaced by
        // typeName before the method returns.
        track.mimeType = new String(
                new StringBuilder(codecTypePrefix).append(new String(format)).toString());

        // objectTypeIndication only picks the fallback typeName; for avc1 tracks that name is
        // overwritten with video/avc.
        if (objectTypeIndication == 0x6b) {
            typeName = new StringBuilder(codecTypePrefix).append("mpeg").toString();
        } else if (objectTypeIndication == 0x40) {
            typeName =  new StringBuilder(codecTypePrefix).append("")
                    .toString();
        } else {
            typeName = new StringBuilder().append(codecTypePrefix).append(new String(format)).toString();
        }
        track.samples = new ArrayList<byte[]>();
        if (track.mimeType.equals("video/avc1")) {
            int sps_count;
            int sps_size;
            int t;
            byte avccLength, NALsps_count;
            // The avcC record needs at least six bytes, because the length-size byte sits at index
            // 4 and the SPS count at index 5.
            if (config == null || config.length < 6) {
                throw new IllegalArgumentException("avcC configuration too short");
            }
            // The low two bits hold the NAL length size minus one, so a byte of 0xFF gives 4; the
            // result is kept in the FrameBuffer count.
            avccLength = (byte) ((config[4] & 0x03) + 1);
            FrameBuffer frameBuffer = null;
            // the parameter sets are read the same way whatever the unit length size (1 to 4 bytes)
            List<byte[]> frames = new ArrayList<byte[]>();
           /*
            * AVCC HEADER PARSER
            */
            byte extensionToAppend[] = new byte[]{0, 0, 0, 1};
            // The low five bits give the SPS count; entries start at offset 6, each a two-byte
            // big-endian length followed by that many bytes.
            NALsps_count = (byte) (config[5] & 0x1f);
            t = 6;

            for (int i = 0; i < NALsps_count; i++) {
                if (t + 2 > config.length) {
                    throw new IllegalArgumentException("avcC SPS length out of range");
                }
                // For example, bytes 0x00 0x18 give a length of 24, and the copy is 28 bytes with
                // the four-byte start code in front.
                sps_size = ((config[t] & 0xff) << 8)
                        | (config[t + 1] & 0xFF);
                t = t + 2; //skip sps length field;
                // A length running past the end of config is rejected before any copy.
                if (sps_size > config.length - t) {
                    throw new IllegalArgumentException("avcC SPS size out of range");
                }

               /*
                   parse sps
                */
                byte sps[] = new byte[sps_size + extensionToAppend.length];

                System.arraycopy(extensionToAppend, 0, sps, 0, extensionToAppend.length);
                System.arraycopy(config, t, sps, extensionToAppend.length, sps_size);
                frames.add(sps);
                t += sps_size;
            }
            // The PPS count byte must exist after the last SPS entry.
            if (t >= config.length) {
                throw new IllegalArgumentException("avcC PPS count out of range");
            }
            sps_count = config[t++];

            // PPS entries use the same length-prefixed layout and are appended after every SPS, so
            // frames holds the SPS entries before the PPS entries.
            for (int i = 0; i < sps_count; i++) {
                if (t + 2 > config.length) {
                    throw new IllegalArgumentException("avcC PPS length out of range");
                }
                sps_size = ((config[t] & 0xFF) << 8)
                        | (config[t + 1] & 0xFF);
                t += 2;
                if (sps_size > config.length - t) {
                    throw new IllegalArgumentException("avcC PPS size out of range");
                }
                byte sps[] = new byte[sps_size + extensionToAppend.length];
                System.arraycopy(extensionToAppend, 0, sps, 0, extensionToAppend.length);
                System.arraycopy(config, t, sps, extensionToAppend.length, sps_size);
                frames.add(sps);
                t += sps_size;
            }
            frameBuffer = new FrameBuffer();
            frameBuffer.frames = frames;
            frameBuffer.count = avccLength;

            // samples is the same list object the FrameBuffer holds, not a copy.
            track.samples = frameBuffer.frames;
            track.extra = frameBuffer;
            typeName = "video/avc";
        } else {
            // Other tracks keep the raw mediaconfig bytes, which may be null, as their only sample
            // entry.
            track.samples.add(config);
        }
        track.mimeType = typeName;
        long[] timeToSample = (long[]) tt.get("");
        int length = timeToSample.length;
        // Cached so later calls for this index skip the parsing.
        tracks[index] = track;
        return tracks[index];
    }

    public int getTrackCount() {
        // Counted from the cached moov, so it matches the length of the tracks array.
        return ((List<?>) getMoov().get("tracks")).size();
    }

    static {
        // Runs when the class initialises, before the constructor calls OpenNative.
        System.loadLibrary("mp4-jni");
    }
}
