/*
 * Presents a list of MP4 segments as one continuous sample source by shifting times between each
 * segment's local clock and a global timeline. addSegment records each segment with its start time
 * and time range; seekToUs, continueBuffering and readData then work against the current segment
 * using those offsets. switchToSegment moves playback to another index, resets the per-track
 * format flags and shuts down the other segments' readers. prepareNextSegment primes the following
 * segment as next, so reading can roll over when a segment ends. register and release share a
 * lock-guarded reference count, and when that count reaches zero the segments' native extractors
 * are released.
 */
package app.media;

import android.os.Handler;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.MediaFormatHolder;
import com.google.android.exoplayer.SampleHolder;
import com.google.android.exoplayer.SampleSource;

import com.dallania.media.format.mp4.Mp4ExtractorJni;

import math.FractionRange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Implementation of {@link SampleSource} that concatenates samples from a list of
 * segments played one after another.
 */
public class MultiSampleExtractor implements SampleSource, SampleSource.SampleSourceReader {

    public Mp4SampleSource current;
    /**
     * Holds one flag per track, in four slots; a true flag makes readData report the current
     * segment's format before any sample. Every segment switch sets all flags back to true.
     */
    public boolean[] needsFormat;
    public int currentIndex;
    public Mp4SampleSource next;

    /**
     * segments, timeline and startTimes are parallel lists: entry i of timeline and of startTimes
     * belongs to segments.get(i).
     */
    public ArrayList<Mp4SampleSource> segments;
    public ArrayList<FractionRange> timeline;
    public ArrayList<FractionRange> startTimes;

    public Handler handler;
    public ReentrantLock lock;
    /**
     * Starts at 1 from the constructor. Each register() adds one and each release() removes one.
     */
    public int refCount = 0;
    /**
     * Holds a pending seek time for each track, with Long.MIN_VALUE meaning none. A set slot makes
     * readData return -2 until readDiscontinuity hands the value out once.
     */
    public long[] pendingSeekUs;
    /**
     * Holds the last position passed to prepare, continueBuffering or readData;
     * getBufferedPositionUs compares its result against it.
     */
    public long position = 0;
    public long totalDuration = 0;

    public MultiSampleExtractor(Handler handler) {
        this.segments = new ArrayList<Mp4SampleSource>();
        this.currentIndex = 0;
        this.refCount++;
        this.totalDuration = 0;
        this.handler = handler;
        this.timeline = new ArrayList<FractionRange>();
        this.startTimes = new ArrayList<FractionRange>();
        this.pendingSeekUs = new long[4];

        current = null;
        next = null;

        needsFormat = new boolean[4];
        for (int i = 0; i < needsFormat.length; i++) {
            needsFormat[i] = true;
        }

        for (int i = 0; i < pendingSeekUs.length; i++) {
            pendingSeekUs[i] = Long.MIN_VALUE;
        }

        this.lock = new ReentrantLock();
        new StringBuilder("MWCMultipleSampleExtractor:").append(Thread.currentThread().getId())
                .toString();
    }

    /**
     * The segment added at currentIndex becomes current. The segment added right after it is
     * primed with prepare(0) so it is ready when reached.
     */
    public void addSegment(Mp4SampleSource segment, FractionRange startTime,
            FractionRange timeSegment) {
        // Only the first element is rendered.
        if (this.segments.size() == currentIndex) {
            current = segment;
        }

        if (this.segments.size() == currentIndex + 1) {
            segment.prepare(0L);
        }

        this.segments.add(segment);
        // Both ranges are multiplied by 1000000 before they are stored, to match the microsecond
        // times that the other methods compare against.
        timeSegment = timeSegment.scale(1000000);
        this.startTimes.add(startTime.scale(1000000));
        this.timeline.add(timeSegment);
        // Each call overwrites totalDuration with the sum of the new segment's min and max
        // numerators, so the segment added last decides the duration that every reported format
        // carries.
        totalDuration = timeSegment.min.num + timeSegment.max.num;
    }

    @Override
    public SampleSource.SampleSourceReader register() {
        this.lock.lock();
        this.refCount++;
        this.lock.unlock();
        return this;
    }

    @Override
    public void release() {
        this.lock.lock();
        // The zero check keeps surplus release calls from driving the count below zero.
        if (this.refCount != 0) {
            this.refCount--;
            if (this.refCount == 0) {
                // Only when this extractor's own count reaches zero does each segment lose one
                // reference. A segment's native extractor is released and its reader shut down
                // only when that segment's own count reaches zero.
                for (Mp4SampleSource source : this.segments) {
                    if (source.referenceCount != 0) {
                        source.referenceCount--;
                        if (source.referenceCount == 0) {
                            if (source.jniExtractor != null) {
                                ((Mp4ExtractorJni) source.jniExtractor).release();
                                source.jniExtractor = null;
                            }
                            if (source.reader != null) {
                                source.reader.shutdown();
                            }

                        }
                    }
                }
            }
        }
        this.lock.unlock();
    }

    @Override
    public int getTrackCount() {
        // current is set by the first addSegment, which must run before this method is called.
        return this.current.tracks.length;
    }

    @Override
    public void enable(int track, long timeUs) {

    }

    @Override
    public void seekToUs(long timeUs) {
        int segmentToEnd = -1;
        int index;
        FractionRange time;
        long firstTimeUs;
        // A time at or below zero selects segment 0. Otherwise the loop keeps the last segment
        // whose start is at or before timeUs, or within 2000 of it, and whose denominator is
        // positive. For example, with starts at 0, 10000000 and 20000000, a timeUs of 19999000
        // selects index 2, since the gap of 1000 is under 2000.
        if (timeUs <= 0) {
            segmentToEnd = 0;
        } else {
            for (index = 0; index < this.timeline.size(); ++index) {
                time = this.timeline.get(index);
                firstTimeUs = time.min.num;
                if ((timeUs >= firstTimeUs || Math.abs(timeUs - firstTimeUs) < 2000) &&
                        time.min.den > 0) {
                    segmentToEnd = index;
                }
            }
        }
        if (segmentToEnd >= 0) {
            this.switchToSegment(segmentToEnd);
        }

        // Every track gets the seek time, so readData returns -2 until readDiscontinuity has
        // reported timeUs once for each track.
        for (index = 0; index < this.pendingSeekUs.length; ++index) {
            this.pendingSeekUs[index] = timeUs;
        }

        // The chosen segment is sought to a local time, which is the global time minus that
        // segment's start.
        this.current.seekToUs(timeUs - this.timeline.get(segmentToEnd).min.num);
    }

    @Override
    public boolean prepare(long timeUs) {
        this.position = timeUs;
        if (current == null) {
            return false;
        }
        return current.prepare(timeUs);
    }

    @Override
    public MediaFormat getFormat(int track) {
        return this.current.tracks[track].format.copyWithDurationUs(this.totalDuration);
    }

    @Override
    public boolean continueBuffering(int track, long positionUs) {
        this.position = positionUs;
        if (current == null) {
            return false;
        }

        // The primed next segment keeps buffering in the background, so the result is true when
        // either it or the current segment returns true.
        boolean cacheNext = false;
        if (this.next != null) {
            cacheNext = next.continueBuffering(track, positionUs);
        }

        long startTime = 0;
        // The current segment is given positions relative to its own start.
        startTime = timeline.get(currentIndex).min.num;

        return this.current.continueBuffering(track, positionUs
                - startTime) || cacheNext;
    }

    @Override
    public void maybeThrowError() throws IOException {
        if (current == null) {
            return;
        }
        // A selected track above 0 on the native extractor, or any recorded error count, is raised
        // as a plain IOException.
        if (((Mp4ExtractorJni) current.jniExtractor).selectedTrack > 0) {
            throw new IOException();
        }
        if (this.current.errorCount > 0) {
            throw new IOException();
        }
    }

    @Override
    public long readDiscontinuity(int track) {
        if (current == null) {
            return Long.MIN_VALUE;
        }
        // A discontinuity from the segment is moved to global time by adding the segment's start,
        // and it replaces any pending seek for that track. Failing that, a pending seek is
        // returned once and then cleared. Long.MIN_VALUE means there is no discontinuity.
        long ts = this.current.readDiscontinuity(track);
        if (ts != Long.MIN_VALUE) {
            this.pendingSeekUs[track] = Long.MIN_VALUE;
            return ts + this.timeline.get(currentIndex).min.num;
        }

        if (this.pendingSeekUs[track] != Long.MIN_VALUE) {
            long seek = this.pendingSeekUs[track];
            this.pendingSeekUs[track] = Long.MIN_VALUE;
            return seek;
        }
        return Long.MIN_VALUE;
    }


    @Override
    public void disable(int track) {

    }


    // Result codes: -1 end of stream, -2 nothing read, -3 sample read, -4 format read.
    @Override
    public int readData(int track, long positionUs, MediaFormatHolder formatHolder,
            SampleHolder buffer) {
        if (current == null) {
            return -1;
        }

        this.position = positionUs;

        // While a seek is pending for this track, nothing is read until readDiscontinuity has
        // consumed it.
        if (this.pendingSeekUs[track] != Long.MIN_VALUE) {
            return -2;
        }

        boolean allFinished;
        Mp4SampleSource activeSource = current;
        int result;
        int segIndex = currentIndex;
        long time = timeline.get(currentIndex).min.num;

        // After a segment switch, the format is returned first, with its duration replaced by
        // totalDuration, so the player sees the length of the whole timeline.
        if (needsFormat[track]) {
            MediaFormat format = current.tracks[track].format;
            formatHolder.format = format.copyWithDurationUs(totalDuration);
            needsFormat[track] = false;
            if (track == 0) {
                formatHolder.format.toString();
            }
            return -4;

        }

        // positionUs is shifted into the segment's local time before the read.
        result = activeSource.readData(track, positionUs - time, formatHolder, buffer);

        if (result == -4) {
            needsFormat[track] = false;
            formatHolder.format = formatHolder.format.copyWithDurationUs(this.totalDuration);
            formatHolder.format.toString();
            if (track == 0) {
                formatHolder.format.toString();
            }
        }

        activeSource = current;
        segIndex = currentIndex;

        // At end of stream on a track, the code checks whether every track of the segment has
        // finished. If they all have, it switches to the next segment and returns -2 so the caller
        // reads again; on the last segment the end is final. If some tracks remain, the read is
        // retried on the primed next segment when one exists, and on the current segment
        // otherwise.
        if (result == -1) {
            allFinished = true;
            for (int i = 0; i < activeSource.tracks.length; i++) {
                if (!activeSource.tracks[i].finished) {
                    allFinished = false;
                    break;
                }
            }

            if (allFinished) {
                if (segIndex < segments.size() - 1) {
                    this.switchToSegment(segIndex + 1);
                    return -2;
                } else {
                    return -1;
                }
            } else {
                if (next != null) {
                    activeSource = prepareNextSegment();
                    segIndex = segments.indexOf(activeSource);
                }
                // The offset used is the start of whichever segment is being read, which may be
                // the next segment rather than the current one.
                time = timeline.get(segIndex).min.num;
                result = activeSource.readData(track, positionUs - time,
                        formatHolder, buffer);
                if (result == -4) {
                    MediaFormat format = formatHolder.format;
                    format = format.copyWithDurationUs(totalDuration);
                    formatHolder.format = format;
                    if (track == 0) {
                        formatHolder.format.toString();
                    }
                    return -4;
                }
            }
        }

        // The following segment is primed when the buffered position lies less than 2000000 before
        // the current segment's max, no next segment is primed yet, and the max is at least
        // 10000000. Example: a max of 12000000 and a buffered position of 10500000 leave 1500000,
        // so prepareNextSegment runs.
        FractionRange timeRange = this.timeline.get(currentIndex);
        long activeEndTime = timeRange.max.num - activeSource.getBufferedPositionUs();
        int nextSegIndex = segIndex;
        if (activeEndTime < 2000000 && activeEndTime > 0
                && this.next == null && timeRange.max.num >= 10000000) {
            nextSegIndex = Math.max(segIndex, currentIndex + 1);
            this.prepareNextSegment();
        }

        // Sample times are moved back to global time by adding the start of the segment that
        // produced the sample.
        if (buffer != null && result == -3) {
            FractionRange segmentTimes = this.timeline.get(segIndex);
            buffer.timeUs += segmentTimes.min.num;
        }
        // A -1 is passed through only at or past the last segment; anywhere else, end of stream is
        // turned into -2 so the caller reads again.
        if (nextSegIndex >= segments.size() - 1
                && result == -1) {
            return -1;
        }

        if (result == -1) {
            return -2;
        } else {
            return result;
        }
    }

    public void switchToSegment(int newSegment) {
        new StringBuilder("MWCMultipleSampleExtractor gotToMedia:").append(Thread.currentThread().getId())
                .toString();

        // An index past the end is ignored, and switching to the index already current does
        // nothing.
        if (newSegment >= this.segments.size()) {
            return;
        }

        if (newSegment != currentIndex) {
            this.next = null;

            // Every other segment loses its seek state, end time and pending sample. A segment
            // that has a reader also has the reader shut down and its track queues emptied, its
            // finished flags cleared and formatPending set, so that a later switch back starts it
            // fresh.
            for (int index = 0; index < this.segments.size(); index++) {
                Mp4SampleSource source = this.segments.get(index);
                if (source != null && index != newSegment) {
                    source.seeking = false;
                    source.endTimeUs = 0;
                    source.pendingSample = null;
                    if (source.reader != null) {
                        source.reader.shutdown();
                        source.reader = null;

                        for (Mp4SampleSource.TrackState track : source.tracks) {
                            track.queue.clear();
                            track.finished = false;
                            track.formatPending = true;
                        }
                    }
                }
            }

            current = null;
            // All flags are reset so readData reports each track's format again, this time from
            // the new segment.
            for (int index = 0; index < this.needsFormat.length; index++) {
                needsFormat[index] = true;
            }
            currentIndex = newSegment;

            current = this.segments.get(currentIndex);
            current.prepare(0L);
            // The handler receives message code 99, with the new index as arg1 and this extractor
            // as obj.
            handler.obtainMessage(99,
                    currentIndex, 0, this).sendToTarget();
            MediaFormat firstFormat = current.getFormat(0);
            // When the first track's duration is 5000000 or less, the following segment is prefetched at
            // once.
            if (firstFormat.durationUs <= 5000000) {
                this.prepareNextSegment();
            }
        }
    }

    /**
     * Returns next if it is already primed, and returns current itself when no later segment
     * exists. Otherwise the following segment is prepared and sought to 0. Its discontinuity is
     * then read once for each of current's tracks, so that the seek to 0 does not show up later as
     * a discontinuity.
     */
    public final Mp4SampleSource prepareNextSegment() {
        if (next != null) {
            return next;
        }
        if (currentIndex + 1 >= segments.size()) {
            return current;
        }

        Mp4SampleSource source = segments.get(currentIndex + 1);

        source.prepare(0L);
        source.seekToUs(0L);

        for (int i = 0; i < current.tracks.length; i++) {
            source.readDiscontinuity(i);
        }

        next = source;
        return next;
    }

    @Override
    public long getBufferedPositionUs() {
        long time = 0;

        if (current == null) {
            return -1;
        }

        Mp4SampleSource activeSource = current;

        // index points to the segment after current. The check below, index + 1 <= size, means
        // index < size: with three segments and current at 1, index is 2 and segment 2 is counted.
        int index = segments.indexOf(activeSource) + 1;

        // Buffered position of the following segment
        long currentTime = 0;

        if (index + 1 <= this.segments.size()) {
            currentTime += this.segments.get(index).getBufferedPositionUs();
        }

        // Buffered position of the current segment, shifted by its start time
        long segmentTime = 0;
        segmentTime = current.getBufferedPositionUs();

        // The following segment only adds once the current one is buffered to its end
        if (segmentTime < this.timeline.get(currentIndex).max.num) {
            currentTime = 0;
        }

        time = segmentTime + currentTime;
        // The sum is moved to global time. Example: a segment starting at 10000000 whose current
        // buffered position of 4000000 is below its max gives 14000000, and the following segment
        // adds nothing.
        time += this.timeline.get(currentIndex).min.num;

        if (time < position) {
            boolean eof = true;
            for (Mp4SampleSource.TrackState track : activeSource.tracks) {
                eof = eof && track.queue.isEmpty();
            }
        }

        return time;
    }

}
