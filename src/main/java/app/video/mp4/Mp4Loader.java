package app.video.mp4;

import app.download.task.DownloadRunner;
import app.download.task.DownloadTask;
import app.fragment.TrackLoadTask;
import app.media.MediaEvents;
import app.media.TrackInfo;

import com.dallania.media.format.mp4.Mp4Jni;

import math.Fraction;

import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * Represents MP4 file API abstraction layer
 * for managing the resources needed for reading
 * the header of a remote MP4 file,
 * such as the HTTP range fetcher and the MP4 header parser instances.
 */
public class Mp4Loader implements MediaEvents {
    /**
     * URL of the source MP4 file
     */
    public URL url;

    /**
     * HTTP User-Agent string
     */
    public String fileName;

    /**
     * HTTP ranges downloader for loading MP4 file header
     */
    public RangeFetcher fetcher;

    /**
     * Flag indicating whether start() has
     * already been called at least once
     */
    public boolean started = false;

    /**
     * Flag indicating whether loading is done
     */
    public boolean done = false;

    /**
     * Flag indicating that track intro text was found in source file
     */
    public boolean introFound = false;

    /**
     * Direct memory chunk containing MP4 file header
     */
    public ByteBuffer buffer;
    /**
     * Native MP4 header parser
     */
    public Mp4Jni parser;
    /**
     * Duration of the MP4 file
     */
    public Fraction trackInfo;
    /**
     * List  of sample timestamps
     */
    public List<Fraction> samples = new ArrayList<Fraction>();
    /**
     * Current state of loading
     */
    public int state = 0;
    /**
     * Listener notified when loading is done
     */
    public Listener listener = null;

    /**
     * Starts downloading the MP4 header on the first call.
     *
     * @param s        URL object pointing to the source MP4 file
     * @param uaString HTTP User-Agent string
     * @return whether loading is done, false on the first call
     */
    public boolean start(URL s, String uaString) {

        if (this.started) {
            return this.done;
        }

        this.started = true;
        this.url = s;
        this.fileName = uaString;
        this.fetcher = new RangeFetcher(s, uaString);
        this.fetcher.listener = new FetchCallback(this);

        if (this.fetcher.status <= 0) {
            if ((this.fetcher.data == null || this.fetcher.data.length <= 0) && !this.fetcher.loading) {
                this.fetcher.loading = true;
                // first, fetch the start of the file and look for moov
                this.fetcher.downloader = new DownloadRunner();
                DownloadTask.DownloadRequest request = new DownloadTask.DownloadRequest();
                request.url = this.fetcher.url;
                request.ranges.add(new DownloadTask.ByteRange(0, 100));
                request.userAgent = this.fetcher.fileName;
                this.fetcher.downloader.start(request, new MoovFinder(this.fetcher));
            }
        }
        return false;

    }

    /**
     * Called once the MP4 file header has been downloaded.
     * Creates the MP4 parser, reads the duration and looks for
     * the timed-text track; if found, collects its sample times
     * and downloads the first sample to check it for intro text.
     *
     * @param data bytes of the MP4 file header
     */
    public final void parse(byte[] data) {
        // called when mp4 header is loaded
        // create parser and get moov info
        int i, timeScale;
        long sampleCount, sampleRate, timeDelta, timeOffset, sto, ssz;
        TreeMap<?, ?> moov;
        buffer = ByteBuffer.allocateDirect(data.length);
        buffer.put(data);
        this.parser = new Mp4Jni(buffer);

        this.fetcher.release();
        this.fetcher = null;


        moov = this.parser.getMoov();
        trackInfo = new Fraction((Long) moov.get("duration"), (Integer) moov.get("timescale"));

        int count = this.parser.getTrackCount();
        boolean intro = false;
        // look for the tx3g text track
        for (i = 0; i < count; i++) {
            TrackInfo track = this.parser.getTrack(i);
            if (track.sampleRate == TrackInfo.kindThree && track.mimeType.equals("text/tx3g")) {
                // that's the one, now retrieve times from tracks array
                TreeMap<?, ?> trackDetails = (TreeMap<?, ?>) ((List<?>) moov.get("tracks")).get(i);
                timeOffset = 0;
                timeScale = (int) (long) ((Long) trackDetails.get("timescale"));
                long[] stts, stsz, stco, stsc, ctts;
                stts = (long[]) trackDetails.get("stts");
                stsz = (long[]) trackDetails.get("stsz");
                stco = (long[]) trackDetails.get("stco");
                stsc = (long[]) trackDetails.get("stsc");
                stts = (long[]) trackDetails.get("stts");
                ctts = (long[]) trackDetails.get("ctts");
                // calc sample times
                int o = 0;
                for (int j = 0; j < stts.length / 2; j++) {
                    sampleCount = stts[o++];
                    sampleRate = stts[o++];
                    while (sampleCount-- > 0) {
                        samples.add(new Fraction(timeOffset, timeScale));
                        timeOffset += sampleRate;
                    }
                }

                // adjust times with ctts
                if (ctts != null && ctts.length > 0) {
                    int counter = 0;
                    for (int k = 0; k < ctts.length; k += 2) {
                        sampleCount = ctts[k];
                        timeDelta = ctts[k + 1];
                        // each entry shifts its own run of sampleCount samples
                        while (sampleCount-- > 0 && counter < samples.size()) {
                            samples.get(counter++).num += timeDelta;
                        }
                    }
                }

                // get first sample's offset and size
                if (samples.size() > 1 && stsz != null && stsz.length > 0 && stco != null
                        && stco.length > 0 && stsz[0] == 14) {
                    // looks like intro, load it first then
                    sto = stco[0];
                    ssz = stsz[0];

                        if (this.url != null) {
                            if (this.samples.size() > 1 && ssz == 14) {
                                DownloadRunner downloadTask = new DownloadRunner();
                                DownloadTask.DownloadRequest request = new DownloadTask.DownloadRequest();
                                request.url = this.url;
                                request.ranges.add(new DownloadTask.ByteRange(sto, ssz));
                                request.userAgent = this.fileName;
                                downloadTask.start(request, new IntroListener(this));
                            } else {
                                this.fail();
                            }
                        }
                } else {
                    this.fail();
                }

                intro = true;
            }
        }

        if (!intro) {
            // no text track, finish here
            this.fail();
        }
    }

    /**
     * Notifies the listener upon completion of track finding and loading,
     * successful or otherwise.
     */
    public final void fail() {
        this.done = true;

        if (this.listener != null) {
            ((TrackLoadTask) this.listener).run();
        }
    }

    /**
     * Notifies the listener when loading the header or the intro sample
     * failed, after releasing the range fetcher if it is still held.
     */
    public static void complete(Mp4Loader parent) {
        parent.done = true;
        parent.state = 1;

        // parse has already released it once the header arrived
        if (parent.fetcher != null) {
            parent.fetcher.release();
            parent.fetcher = null;
        }

        if (parent.listener != null) {
            ((TrackLoadTask) parent.listener).run();
        }
    }

}
