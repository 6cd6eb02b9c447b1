/*
 * Load state for one MP4 media item. It owns an Mp4Loader as its player, the list of sample times
 * that the loader reports, and an offset for an intro sample. TrackLoadTask sets its loading and
 * finished flags when the load ends.
 */
package app.fragment;

import android.content.Context;

import app.media.Extractor;
import app.media.MediaEvents;
import app.video.mp4.Mp4Loader;
import com.dallania.media.format.mp4.Mp4ExtractorJni;
import content.model.MediaItem;
import math.Fraction;

import java.util.ArrayList;
import java.util.List;

public class TrackLoadState {
	public int offset;
	public MediaItem request;
	public MediaEvents player;
	public List<Fraction> tracks;
	public boolean loading;
	public boolean finished;
	public PlaybackObserver observer;
	
	interface PlaybackObserver{
		
	}
	
	public TrackLoadState(MediaItem request, Context ctx) {
		this.request = request;
		this.tracks = new ArrayList<Fraction>();
		this.loading = false;
		player = new Mp4Loader();
		finished = false;
	}

    public Extractor createExtractor() {
        Mp4Loader h = (Mp4Loader) player;
        // Returns null until the loader has a buffer; after that, each call builds a new extractor
        // over the loader's parser.
        return h.buffer == null ?
                null :  new Mp4ExtractorJni(h.parser);
    }
	public List<Fraction> getTracks() {
		return tracks;
	}
	
}
