/*
 * Feeds an ExoPlayer renderer with MP4 samples whose bytes come from a URL. prepare() asks the
 * native extractor for its tracks and adopts at most one track per kind. It then finds a shared
 * start offset and, for a bounded range, an end byte position, and opens a CachingUrlStream at the
 * first sample's offset. fillQueue() pulls sample descriptors from the extractor, reads their
 * bytes from the stream and appends them to per-track ring buffers; it parks a descriptor in
 * pendingSample when its bytes are not downloaded yet or the buffers are full. readData()
 * dequeues, rewrites AVC length prefixes as start codes and sets flags, while seekToUs() moves the
 * extractor and stream and clears every queue; readDiscontinuity() must then be drained per track
 * before readData() delivers again.
 */
package app.media;

import android.content.Context;
import android.util.Log;

import app.download.task.CachingUrlStream;
import app.download.task.DownloadException;
import app.download.task.RangeException;
import app.image.buffer.FrameBuffer;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;

import com.dallania.media.format.mp4.Mp4ExtractorJni;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import math.Fraction;
import math.FractionRange;

/**
 * Sample source that reads MP4 samples through the native extractor and loads their bytes from the source url.
 */
public class Mp4SampleSource implements SampleSource, SampleSource.SampleSourceReader {

    /**
     * Native extractor shared with other owners through its own refCount; released and set to null
     * once referenceCount drops to zero.
     */
    public Extractor jniExtractor = null;
    /**
     * Holders of this source: 1 from the constructor plus one per register() call, minus one per
     * release().
     */
    public int referenceCount = 0;

    /**
     * Adopted tracks in adoption order; videoTrackIndex, audioTrackIndex and trackOutputIndex
     * values are positions in this array.
     */
    public TrackState tracks[];
    public URL sourceUrl;

    public int audioTrackIndex = -1;
    public int videoTrackIndex = -1;

    /**
     * Maps an extractor track number to its position in tracks; entries for tracks that were not
     * adopted stay 0.
     */
    public int trackOutputIndex[];

    /**
     * A full queue whose buffered span is below this many seconds (10 s = 10,000,000 µs) is grown
     * instead of throttling reads.
     */
    public double maxBufferSeconds = 10d;
    public boolean prepared = false;
    /**
     * Last playback position passed in by the player; getBufferedPositionUs() never reports less
     * than this.
     */
    public long positionUs;

    /**
     * Stream position just below the first samples at or past the range end; 0 means no end cap.
     * It becomes the reader's end offset and contentLength.
     */
    public long syncTimeUs;
    /**
     * Target of the latest seek; readData() flags samples earlier than this so they are marked
     * rather than treated as normal output.
     */
    public long endTimeUs;
    /**
     * Set by seekToUs() and cleared by the first sample readData() delivers, so repeated seek
     * calls for the same time from several tracks move the extractor once.
     */
    public boolean seeking;

    /**
     * Start and length of playback; a zero numerator for the max means the track's own extent is
     * used.
     */
    public FractionRange timeRange = null;

    /**
     * Nonzero after any failure in prepare() or seekToUs(); maybeThrowError() reports it as an
     * IOException.
     */
    public int errorCount = 0;

    /**
     * Descriptor already taken from the extractor but not yet queued; fillQueue() retries it
     * before asking the extractor for another one.
     */
    public SampleInfo pendingSample = null;
    public String userAgent = "";
    /**
     * Byte stream over sourceUrl, created once by prepare(); null until then, and fillQueue() does
     * nothing while it is null.
     */
    public CachingUrlStream reader;

    /** Track info */
    static class TrackState {
        /**
         * Extractor track number, matched against SampleInfo.trackIndex to route samples.
         */
        public int trackIndex;
        /**
         * Time of the first sample seen for this track during prepare(); fillQueue() drops samples
         * earlier than it.
         */
        public Fraction firstSampleTime;
        /**
         * Earliest first-sample time over all tracks, scaled to this track's baseTimeUs and
         * subtracted from every sample time to get the presentation time.
         */
        public Fraction timeOffset;
        public FractionRange fullRange;
        /**
         * Taken from the track's startTimeUs and used as the scale for fullRange and timeOffset.
         */
        public long baseTimeUs;

        /**
         * Largest presentation time queued so far, in µs; reset to the seek target by seekToUs().
         */
        public long bufferedUntilUs;
        /**
         * Pending discontinuity time, or Long.MIN_VALUE when none; readData() refuses to deliver
         * until readDiscontinuity() has consumed it.
         */
        public long readPositionUs;

        public MediaFormat format;
        /**
         * True until readData() has handed the format out once, which makes the format the first
         * thing delivered for each track.
         */
        public boolean formatPending;

        /**
         * Set when the track hits its end; fillQueue() then drops a pending descriptor belonging
         * to this track.
         */
        public boolean finished = false;
        public TrackInfo info;

        public SampleQueue queue = new SampleQueue(SampleQueue.DEFAULT_CAPACITY);
    }

    /** Buffered frame */
    static class Sample {
        public byte data[];
        public SampleInfo info;

        /**
         * Presentation time in µs handed to the player: the end time minus the offset, or ptsUs
         * when start and end times are equal.
         */
        public long timeUs;
        /**
         * Decode time in µs, used only to measure how much time a queue spans.
         */
        public long decodeTimeUs;
        /**
         * Start time minus the track offset, in µs.
         */
        public long ptsUs;
    }

    /** Frame buffer */
    static class SampleQueue {
        /**
         * Starting slot count of each queue; grow() adds 10 slots at a time.
         */
        public static int DEFAULT_CAPACITY = 30;

        /**
         * head is the slot of the oldest sample and size the count of live samples; the slot of
         * the k-th sample is (head + k) modulo capacity.
         */
        public int head, size;
        public int capacity;

        public Sample[] samples;

        public SampleQueue(int initialCapacity) {
            this.capacity = initialCapacity;
            samples = new Sample[capacity];
            size = 0;
            head = 0;
        }

        public boolean isEmpty() {
            return size == 0;
        }

        public boolean isFull() {
            return size >= capacity;
        }

        /**
         * Returns the oldest sample, or null when the queue is empty, because consumed and cleared
         * slots are nulled.
         */
        public Sample peek() {
            return samples[head];
        }

        /**
         * Unrolls the ring into a larger array starting at slot 0. Example: capacity 30, head 25,
         * size 30 gives len 5, so slots 25..29 land in 0..4 and slots 0..24 land in 5..29;
         * capacity becomes 40 and head 0.
         */
        public void grow() {
            int newCapacity = capacity + 10;

            Sample[] newSamples = new Sample[newCapacity];

            int len = capacity - head;
            // When the live samples do not wrap, len is cut to size, and the second copy then
            // moves size - len = 0 elements.
            if (len > size) len = size;
            System.arraycopy(samples, head, newSamples, 0, len);
            if (head > 0) {
                System.arraycopy(samples, 0, newSamples, len, size - len);
            }
            head = 0;
            capacity = newCapacity;
            samples = newSamples;
        }

        /**
         * Nulls every slot so that peek() on the emptied queue returns null.
         */
        public void clear() {
            Arrays.fill(samples, null);
            size = 0;
            head = 0;
        }
    }

    /**
     * Create media sample source from url
     * @param extractor Jni extractor
     * @param ctx       App context
     * @param range     Playback range
     * @param url       Source url
     * @param agent     User agent
     */
    public Mp4SampleSource(Extractor extractor, Context ctx, FractionRange range, URL url, String agent) {
        // Takes one reference on the shared extractor; release() gives it back once this source's
        // own count reaches zero.
        jniExtractor = extractor;
        ((Mp4ExtractorJni) jniExtractor).refCount++;
        referenceCount = 1;

        tracks = new TrackState[0];
        seeking = false;

        timeRange = range;
        userAgent = agent;
        sourceUrl = url;

        // Without a range, min and max are both 0/1,000,000, which prepare() reads as an unbounded
        // range with no end cap.
        if (timeRange == null) {
            timeRange = new FractionRange(
                    new Fraction(0, 1000 * 1000),
                    new Fraction(0, 1000 * 1000)
            );
        }
    }

    /**
     * SampleSource implementation
     * Get number of tracks
     * @return Number of tracks
     */
    @Override
    public int getTrackCount() {
        // Stays 0 until prepare() has adopted tracks.
        return tracks.length;
    }

    /**
     * Sets the position, tops up the queues, and reports whether this track has a sample ready.
     */
    @Override
    public boolean continueBuffering(int track, long timeUs) {
        positionUs = (timeUs < 0) ? 0 : timeUs;

        if (tracks.length == 0) return false;

        try {
            fillQueue();
        } catch(RangeException e) {
            // Reaching the end of the stream or range still counts as buffered while a queued
            // sample lies within the track's end time.
            if (tracks[track].queue.isEmpty()) return false;
            // The track end is fullRange.max scaled to 1,000,000, compared with the sample's µs
            // time.
            if (tracks[track].queue.peek().timeUs > tracks[track].fullRange.max.scaleTo(1000 * 1000).num) return false;
        } catch(DownloadException e) {
            // A download failure reports nothing buffered, even if samples are queued.
            return false;
        }

        return !tracks[track].queue.isEmpty();
    }

    /**
     * Delivers, in order, the pending discontinuity (by refusing), the track format, then one
     * sample per call.
     */
    @Override
    public int readData(int track, long timeUs, MediaFormatHolder formatHolder, SampleHolder sampleHolder) {
        positionUs = timeUs;

        // -2: nothing read
        if (tracks.length == 0) return -2;

        TrackState track_ = tracks[track];

        // A discontinuity set by prepare() or seekToUs() must be read through readDiscontinuity()
        // first.
        if (track_.readPositionUs != Long.MIN_VALUE) return -2;

        track_.finished = false;
        try {
            fillQueue();
        } catch (RangeException e) {
            if (track_.queue.isEmpty()) {
                track_.finished = true;
                // -1: end of stream
                return -1;
            }
        } catch (DownloadException e) {
            // A download failure with samples still queued falls through, so buffered data keeps
            // playing.
            if (track_.queue.isEmpty()) return -2;
        }

        if (track_.formatPending) {
            track_.formatPending = false;
            formatHolder.format = track_.format;

            // -4: format read
            return -4;
        }

        if (!track_.queue.isEmpty() && sampleHolder != null) {
            // take the oldest sample out of the ring buffer
            SampleQueue queue = track_.queue;
            // Removes the oldest sample: the count drops, the slot is nulled, and head wraps to 0
            // at capacity.
            queue.size--;
            Sample sample = queue.samples[queue.head];
            queue.samples[queue.head] = null;
            queue.head++;
            if (queue.head >= queue.capacity) queue.head = 0;

            sampleHolder.size = sample.data.length;

            // adjust buffer size to support h.264 de-framing
            sampleHolder.ensureSpaceForWrite(sampleHolder.size);

            // Only an adopted video track with mime type video/avc is rewritten; every other
            // sample is copied unchanged.
            if (track == videoTrackIndex) {
                if (track_.format.mimeType.equals("video/avc")) {
                    // h.264 de-framing
                    FrameBuffer buffer = (FrameBuffer) track_.info.extra;
                    // buffer.count is used as the byte length of each frame's size prefix;
                    // sizeOffset right-aligns that prefix in the 4-byte work array.
                    int separatorIndex = 0;
                    int sizeOffset = 4 - buffer.count;

                    byte[] data = new byte[]{0, 0, 0, 0};
                    // Each pass reads one length prefix and copies one frame. Example with count 4
                    // and prefix 00 00 01 00: frameSize is 256, the output gets 00 00 00 01
                    // followed by 256 bytes, and p advances by 260.
                    for (int p = 0; p + buffer.count < sample.data.length; ) {
                        // read size of h.264 frame
                        for (int i = 0, j = sizeOffset; j < 4; j++, i++) {
                            data[j] = sample.data[p + i];
                        }

                        // Masking each byte with 0xffL keeps negative bytes from sign-extending
                        // into the big-endian length.
                        long frameSize = ((data[0] & 0xffL) << 24) | ((data[1] & 0xffL) << 16) | ((data[2] & 0xffL) << 8) | (data[3] & 0xffL);

                        // set data separator for android mediacodec
                        data[separatorIndex++] = 0;
                        data[separatorIndex++] = 0;
                        data[separatorIndex++] = 0;
                        data[separatorIndex++] = 1;

                        sampleHolder.data.put(data, 0, separatorIndex);

                        // A length that runs past the remaining sample bytes ends the call with
                        // -2; the start code has already been written at that point.
                        if (frameSize > (long) sample.data.length - p - buffer.count) return -2;
                        sampleHolder.data.put(sample.data, p + buffer.count, (int) frameSize);

                        p += frameSize + buffer.count;

                        // the separator takes 4 bytes where the length prefix took count
                        sampleHolder.size += 4 - buffer.count;
                        separatorIndex = 0;
                    }
                } else {
                    sampleHolder.data.put(sample.data, 0, sample.data.length);
                }
            } else {
                sampleHolder.data.put(sample.data, 0, sample.data.length);
            }

            sampleHolder.timeUs = sample.timeUs;

            // set sample flags
            sampleHolder.flags = 0;
            // Audio samples always get bit 1; video samples get it only when the extractor marked
            // them as key frames.
            sampleHolder.flags = (track == audioTrackIndex) ? (sampleHolder.flags | 1) : (sampleHolder.flags | (sample.info.keyFrame ? 1 : 0));
            // mark samples before the seek position
            sampleHolder.flags = ((sampleHolder.timeUs < endTimeUs | sampleHolder.timeUs < 0)) ? (sampleHolder.flags | 0x8000000) : sampleHolder.flags;

            // Reaching or passing the track end empties the queue and reports end of stream rather
            // than delivering the sample.
            long timeLimitUs = tracks[track].fullRange.max.scaleTo(1000 * 1000).num;

            if (sampleHolder.timeUs >= timeLimitUs) {
                tracks[track].queue.clear();
                tracks[track].finished = true;

                return -1;
            }

            // Clearing the flag lets a later seek to the same time move the extractor again.
            if (seeking) seeking = false;

            // -3: sample read
            return -3;
        }

        return -2;
    }

    /**
     * Fill internal track buffer base on current position
     * @throws RangeException
     */
    public void fillQueue() throws RangeException, DownloadException {
        // Does nothing until prepare() has opened the stream.
        if (reader == null) return;

        // Loops one sample at a time until no bytes are available, the queues push back, the next
        // sample's bytes are outside the downloaded window, or a read returns nothing.
        while (true) {
            long availableSize = 0;

            try {
                availableSize = reader.available();
            } catch (RangeException e) {
                throw new RangeException();
            }

            if (availableSize == 0) break;

            if (pendingSample != null) {
                // A pending descriptor for a finished track is dropped and the extractor is asked
                // for the next one.
                if (tracks[trackOutputIndex[pendingSample.trackIndex]].finished) {
                    pendingSample = null;
                }
            }

            SampleInfo sampleInfo = pendingSample == null ? ((Mp4ExtractorJni) jniExtractor).readSample(true) : pendingSample;
            if (sampleInfo == null) {
                // The extractor has no more samples, which is reported as the end of the range.
                throw new RangeException();
            }

            TrackState fullTrack = null;
            boolean hasAllTracks = true;

            // Checks whether the sample's own queue is full and whether any track has an empty
            // queue.
            for (TrackState track: tracks) {
                if (sampleInfo.trackIndex == track.trackIndex && track.queue.isFull()) {
                    SampleQueue queue = track.queue;
                    long queueTime;
                    if (queue.isEmpty()) {
                        queueTime = 0;
                    } else if (queue.size == 1) {
                        queueTime = queue.peek().decodeTimeUs;
                    } else {
                        Sample firstSample = queue.peek();
                        // Slot of the newest sample, wrapped once. Example: head 25, size 30,
                        // capacity 30 gives 54 - 30 = 24.
                        int p = queue.head + queue.size - 1;
                        if (p + 1 > queue.capacity) p -= queue.capacity;

                        Sample lastSample = queue.samples[p];

                        // Span of the queue in µs: from the oldest sample's time to the newest
                        // sample's time plus its decode time.
                        queueTime = lastSample.timeUs + lastSample.decodeTimeUs - firstSample.timeUs;
                    }

                    // Under maxBufferSeconds the queue is enlarged, so short spans never throttle.
                    if (queueTime < (long) (maxBufferSeconds * 1000000d)) track.queue.grow();

                    fullTrack = track;
                }

                if (track.queue.isEmpty()) hasAllTracks = false;
            }

            if (fullTrack != null) {
                // When every track has data, a full queue stops reading and keeps the sample
                // pending until readData() drains it.
                if (hasAllTracks) {
                    pendingSample = sampleInfo;
                    return;
                } else {
                    // When another track is starving, the full queue is grown anyway so reading
                    // can continue to the starving track's samples.
                    if (fullTrack.queue.isFull()) fullTrack.queue.grow();
                }
            }

            if (reader.readPosition > sampleInfo.timeUs) {
                Log.e("error", reader.readPosition + "/" + sampleInfo.timeUs);
            }

            // SampleInfo.timeUs is used as a byte offset in the stream; a sample that does not lie
            // wholly inside the downloaded window stays pending until later calls.
            if (sampleInfo.timeUs < reader.readPosition || sampleInfo.timeUs + sampleInfo.size > reader.readPosition + availableSize) {
                pendingSample = sampleInfo;

                // If the downloaded window ends exactly at the end cap, the range is finished.
                if (syncTimeUs > 0 && reader.readPosition + availableSize == syncTimeUs) {
                    throw new RangeException();
                }
                return;
            }

            try {
                // The stream is repositioned only when the sample is not contiguous with the last
                // read.
                if (sampleInfo.timeUs != reader.readPosition) reader.seek(sampleInfo.timeUs);

                byte bytes[] = new byte[(int) sampleInfo.size];
                // A read that returns 0 keeps the descriptor pending so the same sample is retried
                // on the next call.
                if (reader.read(bytes, 0, sampleInfo.size) == 0) {
                    pendingSample = sampleInfo;
                    return;
                }

                Sample sample = new Sample();
                sample.data = bytes;
                sample.info = sampleInfo;

                sample.decodeTimeUs = sampleInfo.decodeTime.scaleTo(1000 * 1000).num;

                pendingSample = null;

                for (TrackState track: tracks) {
                    if (track.trackIndex == sampleInfo.trackIndex) {
                        // Samples earlier than the track's first recorded sample are read and then
                        // discarded.
                        if (sampleInfo.time.num < track.firstSampleTime.num) break;

                        Fraction tm = new Fraction(sample.info.time.num - track.timeOffset.num, sample.info.time.den);
                        tm = tm.scaleTo(1000 * 1000);

                        // Buffered time only moves forward, so out-of-order presentation times
                        // never lower it.
                        if (track.bufferedUntilUs < tm.num) {
                            track.bufferedUntilUs = tm.num;
                        }

                        sample.ptsUs = tm.num;
                        sample.timeUs = (sample.info.time.num == sample.info.endTime.num) ? sample.ptsUs : new Fraction(sample.info.endTime.num - track.timeOffset.num, sample.info.endTime.den).scaleTo(1000 * 1000).num;

                        // append to the ring buffer
                        SampleQueue queue = track.queue;
                        // Appends at the slot after the newest sample. Example: head 28, size 5,
                        // capacity 30 gives 33 - 30 = 3.
                        int tail = queue.head + queue.size;
                        if (tail >= queue.capacity) tail -= queue.capacity;
                        queue.samples[tail] = sample;
                        queue.size++;

                        break;
                    }
                }
            } catch (RangeException e) {
                // Both stream failures are turned into RangeException, so callers take their
                // end-of-range path.
                throw new RangeException();
            } catch (DownloadException e) {
                throw new RangeException();
            }
        }
    }

    /**
     * Returns the pending discontinuity time once and then clears it, which unblocks readData()
     * for that track.
     */
    @Override
    public long readDiscontinuity(int track) {
        long timeUs;

        if (tracks.length > track) {
            if (tracks[track].readPositionUs != Long.MIN_VALUE) {
                timeUs = tracks[track].readPositionUs;
                tracks[track].readPositionUs = Long.MIN_VALUE;
                return timeUs;
            } else {
                return Long.MIN_VALUE;
            }
        } else {
            return Long.MIN_VALUE;
        }
    }

    /**
     * Reports the furthest queued presentation time of any track, never less than the current
     * position.
     */
    @Override
    public long getBufferedPositionUs() {
        long newTimeUs = positionUs;

        for (TrackState track: tracks) {
            newTimeUs = Math.max(newTimeUs, track.bufferedUntilUs);
        }

        return newTimeUs;
    }

    /**
     * Throws when the extractor's selectedTrack field is positive or when any earlier failure set
     * errorCount.
     */
    @Override
    public void maybeThrowError() throws IOException {
        if (((Mp4ExtractorJni) jniExtractor).selectedTrack > 0) throw new IOException();
        if (errorCount > 0) throw new IOException();
    }

    /**
     * Repositions the extractor and stream to the range start plus timeUs and empties all queues.
     */
    @Override
    public void seekToUs(long timeUs) {
        positionUs = timeUs;
        if (timeUs < 0) timeUs = 0;

        // each track calls this for the same seek; only a seek to another time moves the extractor
        if (!seeking || timeUs != endTimeUs) {
            seeking = true;
        } else {
            return;
        }

        // Example: range min 5 s and a seek to 2 s gives beginPos 7,000,000 µs.
        long beginPos = timeRange.min.scaleTo(1000 * 1000).num + timeUs;

        ((Mp4ExtractorJni) jniExtractor).SeekNative(((Mp4ExtractorJni) jniExtractor).nativeHandle, beginPos, false);

        pendingSample = null;
        // The first sample after the seek point decides where the stream is repositioned.
        pendingSample = ((Mp4ExtractorJni) jniExtractor).readSample(true);
        // no next sample when seeking to or past the last one
        if (pendingSample != null) {
            long sampleTimeMs = pendingSample.timeUs;

            String sample11 = Long.toString(pendingSample.timeUs) + "/" + Long.toString(pendingSample.size) + "/" + Long.toString(beginPos);

            long sampleTime = new Fraction(pendingSample.time.num - tracks[trackOutputIndex[pendingSample.trackIndex]].timeOffset.num, pendingSample.time.den).scaleTo(1000 * 1000).num;
        }

        // Every track gets the seek time as its discontinuity and buffered position, and loses its
        // queued samples and finished state.
        this.endTimeUs = timeUs;
        for (TrackState track: tracks) {
            track.readPositionUs = timeUs;
            track.bufferedUntilUs = endTimeUs;

            track.queue.clear();
            track.finished = false;
        }

        // The stream is repositioned to the pending sample's byte offset; a failure is recorded in
        // errorCount and surfaces through maybeThrowError().
        if (pendingSample != null) {
            try {
                reader.seek(pendingSample.timeUs);
            } catch (RangeException e) {
                errorCount = 1;
                e.printStackTrace();
            } catch (DownloadException e) {
                errorCount = 1;
                e.printStackTrace();
            }
        }
    }

    @Override
    public MediaFormat getFormat(int track) {
        return tracks[track].format;
    }

    @Override
    public void disable(int track) {

    }

    /**
     * Each call adds one reference that needs its own release().
     */
    @Override
    public SampleSource.SampleSourceReader register() {
        referenceCount++;
        return this;
    }

    @Override
    public void enable(int i, long l) {

    }

    /**
     * Extra release() calls after the count reaches zero are ignored; the last one frees the
     * extractor and shuts the stream down.
     */
    @Override
    public void release() {
        if (referenceCount == 0) return;

        referenceCount--;
        if (referenceCount == 0) {
            if (jniExtractor != null) {
                ((Mp4ExtractorJni) jniExtractor).release();
                jniExtractor = null;
            }

            if (reader != null) reader.shutdown();
        }
    }

    /**
     * The track setup runs only on the first call; later calls only open the stream, if that has
     * not happened yet.
     */
    @Override
    public boolean prepare(long timeUs) {
        if (!prepared) {
            prepared = true;

            // get track count
            int trackCount = Integer.parseInt(((List) ((Mp4ExtractorJni) jniExtractor).jni.getMoov().get("tracks")).size() + "");
            // trackCount is the length of the extractor's moov tracks list.
            trackOutputIndex = new int[trackCount];

            for (int i = 0; i < trackCount; i++) {
                // Each track is deselected first and selected again only if it is adopted, so the
                // extractor returns samples only for adopted tracks.
                TrackInfo trackInfo = ((Mp4ExtractorJni) jniExtractor).jni.getTrack(i);

                ((Mp4ExtractorJni) jniExtractor).selectTrack(i, false);

                // Tracks whose isEncrypted is false are skipped.
                if (!trackInfo.isEncrypted) continue;

                // Only the first track with sampleRate equal to TrackInfo.kindOne is adopted as
                // video; the first with kindTwo becomes audio.
                if (trackInfo.sampleRate == TrackInfo.kindOne && videoTrackIndex == -1) {
                    videoTrackIndex = tracks.length;
                    trackOutputIndex[i] = videoTrackIndex;

                    TrackState state = new TrackState();
                    state.formatPending = true;
                    state.readPositionUs = 0;
                    state.info = trackInfo;
                    state.baseTimeUs = trackInfo.startTimeUs;
                    state.trackIndex = i;

                    // Range start and end are scaled to baseTimeUs; with no range max the track's
                    // own format value gives the end.
                    state.fullRange = new FractionRange(timeRange.min.scaleTo(state.baseTimeUs), timeRange.max.num > 0 ? timeRange.max.scaleTo(state.baseTimeUs) : trackInfo.format.scaleTo(state.baseTimeUs));

                    ((Mp4ExtractorJni) jniExtractor).selectTrack(i, true);

                    // The duration given to the format is the track end in µs.
                    state.format = MediaFormat.createVideoFormat(String.valueOf(trackInfo.timestampUs), trackInfo.mimeType, -1, -1, state.fullRange.max.scaleTo(1000 * 1000).num, trackInfo.flags, trackInfo.bufferSize, trackInfo.samples, 0, 1);

                    // tracks grows by one slot per adopted track, which keeps audioTrackIndex and
                    // videoTrackIndex valid positions.
                    TrackState newTracks[] = new TrackState[tracks.length + 1];
                    System.arraycopy(tracks, 0, newTracks, 0, tracks.length);
                    newTracks[tracks.length] = state;
                    tracks = newTracks;
                } else if (trackInfo.sampleRate == TrackInfo.kindTwo && audioTrackIndex == -1) {
                    TrackState state = new TrackState();
                    audioTrackIndex = tracks.length;
                    state.info = trackInfo;
                    state.formatPending = true;
                    trackOutputIndex[i] = audioTrackIndex;
                    state.trackIndex = i;
                    state.baseTimeUs = trackInfo.startTimeUs;

                    state.fullRange = new FractionRange(timeRange.min.scaleTo(state.baseTimeUs), timeRange.max.num > 0 ? timeRange.max.scaleTo(state.baseTimeUs) : trackInfo.format.scaleTo(state.baseTimeUs));

                    state.readPositionUs = 0;

                    ((Mp4ExtractorJni) jniExtractor).selectTrack(i, true);

                    state.format = MediaFormat.createAudioFormat(String.valueOf(trackInfo.timestampUs), trackInfo.mimeType, -1, -1, state.fullRange.max.scaleTo(1000 * 1000).num, trackInfo.index, (int) (trackInfo.durationUs), trackInfo.samples, "eng");

                    TrackState newTracks[] = new TrackState[tracks.length + 1];
                    System.arraycopy(tracks, 0, newTracks, 0, tracks.length);
                    newTracks[tracks.length] = state;
                    tracks = newTracks;
                }
            }

            ((Mp4ExtractorJni) jniExtractor).SeekNative(((Mp4ExtractorJni) jniExtractor).nativeHandle, timeRange.min.scaleTo(1000 * 1000).num, false);

            // With a range, the first pass finds start times from the range start and the second
            // finds the end cap; without one, only start times are found.
            if (timeRange.min.num > 0 || timeRange.max.num > 0) { // find real start time
                SampleInfo sample = ((Mp4ExtractorJni) jniExtractor).readSample(true);

                int startedTracks = 0;
                Fraction sampleTimes = null;

                // Records the first sample of each track and keeps the earliest. Example: first
                // video sample at 10.04 s and audio at 10.00 s give an offset of 10.00 s for both
                // tracks, keeping them in sync.
                while (sample != null) {
                    TrackState track = tracks[trackOutputIndex[sample.trackIndex]];

                    if (track.firstSampleTime == null) {
                        track.firstSampleTime = sample.time;
                        startedTracks++;

                        if (sampleTimes == null) sampleTimes = track.firstSampleTime;
                        else if (sampleTimes.scaleTo(1000 * 1000).num > sample.time.scaleTo(1000 * 1000).num) {
                            sampleTimes = sample.time;
                        }

                        // Stops once every adopted track has had its first sample.
                        if (startedTracks == tracks.length) break;
                    }

                    sample = ((Mp4ExtractorJni) jniExtractor).readSample(true);
                }

                // without any sample there is no start time; the first sample read below fails
                if (sampleTimes != null) {
                    for (TrackState track : tracks) {
                        track.timeOffset = sampleTimes.scaleTo(track.baseTimeUs);
                    }
                }

                // seek to last sync point
                long seekSeconds = timeRange.max.scaleTo(1000 * 1000).num;
                long seekUs;

                // Example: min 10 s and max 20 s exceed 3 s, so the scan starts at 29,000,000 µs,
                // one second before the range end.
                if (seekSeconds > 3 * 1000 * 1000) { // if there is 3 seconds = 30x100 ms
                    seekUs = timeRange.min.scaleTo(1000 * 1000).num + timeRange.max.scaleTo(1000 * 1000).num - 1000 * 1000;
                } else {
                    seekUs = timeRange.min.scaleTo(1000 * 1000).num;
                }

                ((Mp4ExtractorJni) jniExtractor).SeekNative(((Mp4ExtractorJni) jniExtractor).nativeHandle, seekUs, false);

                sample = ((Mp4ExtractorJni) jniExtractor).readSample(false);

                startedTracks = 0;
                int lastTrack = -1;

                while (sample != null) {
                    TrackState track = tracks[trackOutputIndex[sample.trackIndex]];
                    // A sample at or past the track's start plus length raises syncTimeUs to one
                    // below its stream offset.
                    if (sample.time.num >= track.fullRange.min.num + track.fullRange.max.num) {
                        syncTimeUs = Math.max(syncTimeUs, sample.timeUs - 1);

                        if (lastTrack != track.trackIndex) {
                            lastTrack = track.trackIndex;

                            startedTracks++;
                            // Counts changes of track among the matching samples and stops after
                            // as many changes as there are tracks.
                            if (startedTracks == tracks.length) break;
                        }
                    }

                    sample = ((Mp4ExtractorJni) jniExtractor).readSample(false);
                }

                ((Mp4ExtractorJni) jniExtractor).SeekNative(((Mp4ExtractorJni) jniExtractor).nativeHandle, timeRange.min.scaleTo(1000 * 1000).num, false);
            } else { // get start time of each track
                // Without a range there is no end cap, so the stream keeps its own length.
                syncTimeUs = 0;
                SampleInfo sample = ((Mp4ExtractorJni) jniExtractor).readSample(false);

                Fraction sampleTimes = null;
                int startedTracks = 0;

                while (sample != null) {
                    TrackState track = tracks[trackOutputIndex[sample.trackIndex]];

                    if (track.firstSampleTime == null) {
                        track.firstSampleTime = sample.time;
                        startedTracks++;

                        if (sampleTimes == null) sampleTimes = track.firstSampleTime;
                        else if (sampleTimes.scaleTo(1000 * 1000).num > sample.time.scaleTo(1000 * 1000).num) {
                            sampleTimes = sample.time;
                        }

                        if (startedTracks == tracks.length) break;
                    }

                    sample = ((Mp4ExtractorJni) jniExtractor).readSample(false);
                }

                // without any sample there is no start time; the first sample read below fails
                if (sampleTimes != null) {
                    for (TrackState track : tracks) {
                        track.timeOffset = sampleTimes.scaleTo(track.baseTimeUs);
                    }
                }
            }
        }

        // Opens the stream once, and only if at least one track was adopted.
        if (reader == null && tracks.length > 0) {
            if (reader == null) { // init first sample
                // Without a sample left over from a seek, the extractor is rewound to the range
                // start first.
                if (pendingSample == null) {
                    ((Mp4ExtractorJni) jniExtractor).SeekNative(((Mp4ExtractorJni) jniExtractor).nativeHandle, timeRange.min.scaleTo(1000 * 1000).num, false);
                }

                pendingSample = ((Mp4ExtractorJni) jniExtractor).readSample(true);
                if (pendingSample == null) {
                    // No sample is available to start from; the error is recorded and the stream
                    // stays closed.
                    errorCount = 1;
                    // the selected tracks hold no sample, nothing to fill
                    return tracks.length > 0;
                }
                long sampleTimeMs = pendingSample.timeUs;

                try {
                    String sampleT = Long.toString(pendingSample.timeUs) + "+" + Long.toString(pendingSample.size) + "=" + Long.toString(pendingSample.timeUs + pendingSample.size) + "/" + Long.toString(pendingSample.trackIndex) + "/" + String.valueOf(pendingSample.keyFrame);

                    reader = new CachingUrlStream(sourceUrl);
                    reader.userAgent = userAgent;
                    // A positive end cap limits both the end offset and the content length, so
                    // downloading stops before the samples past the range.
                    if (syncTimeUs > 0) {
                        reader.endOffset = syncTimeUs;
                        if (reader.endOffset > 0) { // set end of file to last sync point
                            reader.contentLength = reader.endOffset;
                        } else {
                            reader.contentLength = reader.totalLength;
                        }
                    }
                    // Starts downloading at the first sample's byte offset, 264 KiB at a time.
                    reader.prefetch(pendingSample.timeUs, 256 * 1024 + 8 * 1024, 10);
                } catch (RangeException e) {
                    errorCount = 1;
                    // the stream could not be opened, nothing to fill
                    return tracks.length > 0;
                }

                // Fills the queues once so buffering can begin; failures are only recorded in
                // errorCount.
                try {
                    fillQueue();
                } catch (RangeException e) {
                    errorCount = 1;
                    e.printStackTrace();
                } catch (DownloadException e) {
                    errorCount = 1;
                    e.printStackTrace();
                }
            }
        }

        // True when at least one track was adopted.
        return tracks.length > 0;
    }
}
