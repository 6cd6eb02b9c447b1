/*
 * Completion step for a TrackLoadState, run as a media events listener when its Mp4Loader
 * finishes. It reports back to the owning PlaylistPlayer, which it reaches through the state's
 * ListenerAdapter observer. Both paths clear loading, increment the owner's loadedCount, call
 * prepareSources and drop the observer. Only the success path fills in the start ranges of the
 * owner's SlideItems that belong to this state.
 */
package app.fragment;

import app.media.Extractor;
import app.media.MediaEvents;
import app.video.mp4.Mp4Loader;
import com.dallania.media.format.mp4.Mp4ExtractorJni;
import math.Fraction;
import math.FractionRange;

import java.util.List;

public class TrackLoadTask implements MediaEvents.Listener {
	public final TrackLoadState state;
	public TrackLoadTask(TrackLoadState s) {
		state = s;
	}
	@Override
	public void run() {
		MediaEvents p = state.player;
        // A nonzero loader state ends the load without reading any tracks and marks the state
        // finished.
        if(((Mp4Loader)p).state != 0) {
            state.loading = false;
            PlaylistPlayer owner = ((ListenerAdapter)state.observer).owner;
            owner.loadedCount ++;
            owner.prepareSources();
            state.observer = null;
            state.finished = true;
            return;
        }else {
            state.loading = false;
            if (p instanceof Mp4Loader) {
            	Mp4Loader mp4 = (Mp4Loader) p;
                state.tracks = mp4.samples;
                // An intro sample shifts every slide's sample index by one.
                state.offset = mp4.introFound ? 1 : 0;
            }
            PlaylistPlayer owner = ((ListenerAdapter)state.observer).owner;
            owner.loadedCount++;
            List<Fraction> thumbTimes = state.getTracks();
            for (SlideItem i : owner.items) {
                if (i.parent == state) {
                    // An unset start with samples present spans from sample end+offset to the next
                    // sample, or to the loader's trackInfo after the last sample. Example: samples
                    // 0,4,8,12,16 with end 2 and offset 1 give a start of 12 and a length of 4.
                    if (i.startRange.min.den == 0 && state.getTracks().size() > 0) {
                        int index = i.end+i.parent.offset;
                        Fraction minSec = thumbTimes.get(index);
                        index++;
                        Fraction endSec = index < thumbTimes.size() ? thumbTimes.get(index) : null;
                        if(endSec == null)
                            endSec = (((Mp4Loader) state.player).trackInfo);
                        if(minSec != null && endSec != null) {
                            Fraction duration = endSec.subtract(minSec);
                            i.startRange = new FractionRange(minSec, duration);
                        }
                        continue;
                    }
                    // Otherwise, an unset start becomes zero over the duration's denominator. A
                    // zero max is replaced by the first track's format value from a new extractor,
                    // which is released afterwards.
                    if (i.startRange.min.den == 0 || i.startRange.max.num == 0) {
                        Extractor ex = state.createExtractor();
                        Fraction duration = i.startRange.max.num != 0 ? i.startRange.max : ((Mp4ExtractorJni) ex).jni.getTrack(0).format;
                        Fraction offset = i.startRange.min.den == 0 ? new Fraction(0, duration.den) : i.startRange.min;
                        i.startRange = new FractionRange(offset, duration);
                        ((Mp4ExtractorJni) ex).release();
                    }
                }
            }
            owner.prepareSources();
            state.observer = null;

        }
	}
	
}
