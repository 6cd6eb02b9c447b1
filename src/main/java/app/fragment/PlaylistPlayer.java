/*
 * Plays a group of slides, each backed by a video track, as one continuous ExoPlayer timeline. The
 * constructor turns each group entry into a SlideItem and shares one TrackLoadState per distinct
 * URI. prepareSources then runs in one of two modes. Until loadedCount equals the number of
 * states, it starts loading each state not yet loading. After that, it lays the remaining items
 * end to end, registers them as segments of a MultiSampleExtractor and prepares the renderers.
 * PlayerHandler follows slide changes reported by the extractor, and isItemReady limits seeking to
 * slides whose predecessor was visited.
 */
package app.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.View;

import app.config2.WeakHandler;
import app.media.Extractor;
import app.media.MultiSampleExtractor;
import app.media.Mp4SampleSource;
import app.video.mp4.Mp4Loader;
import com.dallania.media.format.mp4.Mp4ExtractorJni;
import content.model.GroupSlot;
import content.model.IndexedList;
import content.model.ItemGroup;
import content.model.MediaItem;
import content.model.SectionGroup;
import content.model.TypedCollection;
import math.Fraction;
import math.FractionRange;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.audio.AudioCapabilities;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class PlaylistPlayer implements ExoPlayer.Listener
{
	/**
	 * Share of the current slide's duration, in percent, that must play before that slide counts
	 * as visited; at 0.0 every slide is ready once the player is prepared, and slides are marked
	 * visited on seek or slide change.
	 */
	public double thresholdPercent = 0.0;
	public ExoPlayer player;
	public MediaCodecVideoTrackRenderer videoRenderer;
	public Context context;
	public Surface surface;
	/**
	 * Position in items, not SlideItem.index; items can shrink in prepareSources, so this indexes
	 * the filtered list.
	 */
	public int currentIndex = 0;
	public ArrayList<Listener> listeners;
	/**
	 * One entry per distinct media URI; its size is the count loadedCount must reach before the
	 * player is built.
	 */
	public ArrayList<TrackLoadState> sources;
	public MultiSampleExtractor loadManager;
	public String userAgent;
	public Handler handler;
	public ArrayList<SlideItem> items;
	
	public boolean prepared;
	public boolean autoPlay;
	public int loadedCount;
	/**
	 * Position of an IndexedList group, otherwise 0; used as the start position of items that are
	 * not SectionGroups.
	 */
	public int defaultLevel;


	public PlaylistPlayer(Context context, TypedCollection group, String userAgent)
	{
		this.context = context;
		player = ExoPlayer.Factory.newInstance(
				2,
				2500,
				5000);
		
		sources = new ArrayList<>();
		prepared = false;
		autoPlay = true;

		this.userAgent = userAgent;
		if (group instanceof IndexedList)
			this.defaultLevel = ((IndexedList)group).position;

		handler = new PlayerHandler(this);
		loadManager = new MultiSampleExtractor(handler);
		
		loadedCount = 0;
		items = new ArrayList<>();
		listeners = new ArrayList<>();
		for (int i = 0, count = group.size(); i < count; i++)
		{
			MediaItem mediaItem = null;
			// The GroupSlot's item is the fallback media; the entry's own video item replaces it
			// when one exists.
			if (group instanceof GroupSlot)
			{
				mediaItem = ((GroupSlot)group).item;
			}
			ItemGroup itemGroup = (ItemGroup)group.getItem(i);
			if (itemGroup.items.size() > 0)
			{
				MediaItem tmp = itemGroup.findItemByType(MediaItem.MediaType.VIDEO);
				if (tmp != null)
					mediaItem = tmp;
			}

			// Items with the same media share one load state
			TrackLoadState tls = null;
			for (SlideItem itm : items)
				if (mediaItem.uri.compareTo(itm.parent.request.uri) == 0)
				{
					tls = itm.parent;
					break;
				}
			if (tls == null)
			{
				tls = new TrackLoadState(mediaItem, context);
				sources.add(tls);
			}
			SlideItem item = new SlideItem(tls, i);

			item.track = itemGroup.findItemByType(MediaItem.MediaType.IMAGE);

			// A SectionGroup supplies its own start and ends at its size minus one; any other
			// entry starts at defaultLevel and ends at its own index i.
			int pos = (itemGroup instanceof SectionGroup) ?
							  ((SectionGroup)itemGroup).sectionStart : defaultLevel;
			item.setPosition(pos);
			item.startRange = mediaItem.range;
			item.setEnd(itemGroup instanceof SectionGroup ?
								((SectionGroup)itemGroup).getSectionSize() - 1 : i);
			
			items.add(item);
		}
		// With an empty group there are no sources, so 0 == 0 and the player is built at once;
		// otherwise this starts the loads.
		prepareSources();
	}


	// An item is ready once the item before it has been visited
	public boolean isItemReady(SlideItem item)
	{
		boolean res = prepared;
		if (!res)
			return false;

		if (thresholdPercent == 0.0)
			return true;

		if (item == null)
			return false;
		
		// An item at position 0, or one not found (-1), stays ready as soon as the player is
		// prepared. Example: threshold 50, item at position 2, current item 1 at 3000 of 5000
		// gives 60 > 50, so item 1 is marked visited and the result is true.
		int ix = items.indexOf(item);
		if (ix > 0)
		{
			item = items.get(ix - 1);
			if (ix - 1 == currentIndex)
			{
				double t = getPosition();
				double d = getDuration();

				if (t * 100.0 / d > thresholdPercent)
					item.visited = true;
			}
			res = item.visited;
		}
		return res;
	}

	/**
	 * Returns the current item's length in thousandths, since endRange.max was set from the item's
	 * own startRange.max.
	 */
	public long getDuration()
	{
		SlideItem item = items.get(currentIndex);
		long dur = item.endRange.max.scaleTo(1000).num;
		return dur;
	}

	/**
	 * Subtracts the current item's start on the shared timeline, giving the position inside the
	 * current slide.
	 */
	public long getPosition()
	{
		long time = player.getCurrentPosition();

		return new Fraction(time - items.get(currentIndex).endRange.min.scaleTo(1000).num, 1000)
				.scaleTo(1000).num;
	}


	public final void prepareSources()
	{
		if (loadedCount == sources.size() && !prepared)
		{
			prepared = true;
			if (player != null)
			{
				// Keeps only items whose load state is not marked finished; a malformed URL below
				// is one way a state becomes finished.
				ArrayList<SlideItem> loadedSlides = new ArrayList<>();
				for (SlideItem itm : items)
					if (!itm.parent.finished)
						loadedSlides.add(itm);
				
				items = loadedSlides;

				int numberOfTracks = items.size();

				// Lay the items out one after another on a single timeline
				Fraction start = null;
				for (int i = 0; i < numberOfTracks; i++)
				{
					SlideItem item = items.get(i);
					Fraction end = item.startRange.max;
					if (start == null)
						start = new Fraction(0, end.den);
					item.endRange = new FractionRange(start, end);
					// Example: lengths 10/1 and 5/1 give ranges [0,10] and [10,15], leaving start
					// at 15.
					start = start.add(end);

					// The extractor is released once the segment is registered, and also when the
					// URL is malformed and no segment is added.
					Extractor ex = item.parent.createExtractor();
					if (ex != null)
					{
						try
						{
							loadManager.addSegment(
											new Mp4SampleSource(ex, context, item.startRange,
															item.parent.request.uri.toURL(),
															userAgent),
											item.startRange, item.endRange);

						} catch (MalformedURLException e)
						{
						}
						((Mp4ExtractorJni) ex).release();
					}
					if (items.size() > 1 && isItemReady(items.get(1)))
						items.get(0).visited = true;
				}
				// Both renderers read from the same loadManager; the surface is whatever
				// setSurface stored so far.
				videoRenderer = new MediaCodecVideoTrackRenderer(context, loadManager,
											   MediaCodecSelector.DEFAULT,
											   1,
											   5000,
											   handler,
											   new MediaEventAdapter(this), 50);

				if (player != null)
				{
					MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(loadManager,
															MediaCodecSelector.DEFAULT,
															true,
															handler,
															AudioCapabilities.getCapabilities(context),
															AudioManager.STREAM_MUSIC);

					player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, surface);
					player.prepare(videoRenderer, audioRenderer);
				}
				player.setPlayWhenReady(true);
				player.addListener(this);
				// Listeners are cast to VideoPlayerView here and in PlayerHandler, so only that
				// type should be registered.
				for (VideoPlayerView listener : (ArrayList<VideoPlayerView>) (ArrayList) listeners)
					listener.onPlayerReady();
			}
		}
		else for (SlideItem item : items)
		{
			// Items sharing a state see loading already true after the first, so each state is
			// started once; loading is set even on failure, so nothing is retried.
			if (!item.parent.loading)
			{
				TrackLoadState state = item.parent;
				ListenerAdapter callback = new ListenerAdapter(this);
				String agent = userAgent;
				state.observer = callback;
				try
				{
					URL url = state.request.uri.toURL();
					((Mp4Loader) state.player).listener = new TrackLoadTask(state);
					((Mp4Loader) state.player).start(url, agent);
				} catch (MalformedURLException e)
				{
					// counted as a failed load, as TrackLoadTask counts one
					loadedCount++;
					state.finished = true;
				}
				state.loading = true;
			}
		}
	}

	/**
	 * Picks the first item whose slide index is at least slideIndex, because filtering can leave
	 * gaps; with indexes 0, 2, 3 and slideIndex 1, the item at position 1 is chosen. Returns false
	 * if the player is unprepared, no item matches or the item is not ready.
	 */
	public boolean seekToItem(int slideIndex)
	{
		if (prepared)
		{
			int ix = -1;
			SlideItem item = null;
			for (int i = 0; i < items.size(); i++)
			{
				if (items.get(i).index >= slideIndex)
				{
					item = items.get(i);
					ix = i;
					break;
				}
			}

			if (ix == -1)
				return false;

			else if (ix >= (items.size()) || ix < 0)
				return false;

			else if (!isItemReady(item))
				return false;

			Fraction seekPosition = getTimeAt(0, ix);
			player.seekTo(seekPosition.num);

			currentIndex = ix;
			if (thresholdPercent == 0.0)
				item.visited = true;

			return true;
		}
		else
			return false;
	}

	public SlideItem getCurrentItem()
	{
		return items.get(currentIndex);
	}



	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState)
	{

		// States 2 and 3 show the progress bar, and 1, 4 and 5 hide it; any other value leaves it
		// as is. Every state goes to the slide navigator.
		for (VideoPlayerView listener : (ArrayList<VideoPlayerView>) (ArrayList) listeners)
		{
			switch (playbackState)
			{
				case 4:
					listener.progressBar.setVisibility(View.GONE);
					break;
				case 3:
				case 2:
					listener.progressBar.setVisibility(View.VISIBLE);
					break;
				case 5:
				case 1:
					listener.progressBar.setVisibility(View.GONE);
					break;
			}
			listener.slideNavigator.setPlayerState(playbackState);
		}
	}



	/**
	 * Slide numbers arrive one-based, so 3 marks the item with index 2; only the first matching
	 * item is marked.
	 */
	public void markLoaded(int[] loadedSlides)
	{
		for (int ix : loadedSlides)
			for (SlideItem itm : items)
				if (itm.index == (ix - 1))
				{
					itm.visited = true;
					break;
				}
	}


	@Override
	public void onPlayWhenReadyCommitted()
	{
	}


	public void setPlayWhenReady(boolean playWhenReady)
	{
		player.setPlayWhenReady(playWhenReady);
	}

	/**
	 * With delayedOperation the call waits until the player has handled the message; the stored
	 * surface is also picked up when prepareSources creates the renderer later.
	 */
	public void setSurface(Surface surface, boolean delayedOperation)
	{
		this.surface = surface;
		
		if (!delayedOperation)
		{
			if (videoRenderer != null)
			{
				player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, this.surface);
			}
		}
		else
		{
			player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, this.surface);
		}
	}

	public final void onSurfaceAvailable(Surface surface)
	{
	}


	/**
	 * Example: an item starting at 10/1 with offset 0 gives 10000/1000; offset is added in
	 * thousandths.
	 */
	public final Fraction getTimeAt(long offset, int index)
	{
		Fraction dur = items.get(index).endRange.min;
		return new Fraction(offset + dur.scaleTo(1000).num, 1000);

	}


	/**
	 * Holds the player only weakly, so pending messages do not keep it alive.
	 */
	private static class PlayerHandler extends WeakHandler<PlaylistPlayer>
	{
		public PlayerHandler(PlaylistPlayer obj)
		{
			super(obj);
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			PlaylistPlayer player = ref.get();

			if (player == null)  // The WeakReference was already cleared
				return;

			// Only what 99 from this player's own loadManager counts; arg1 is the new position in
			// items.
			if ((msg.what == 99) &&
						(msg.obj == player.loadManager))
			{
				int ix = msg.arg1;
				if (!player.autoPlay)
					player.setPlayWhenReady(false);
				
				SlideItem itm;
			
				ix = msg.arg1;
				
				// With threshold 0 the outgoing slide counts as visited as soon as playback leaves
				// it.
				if (player.currentIndex >= 0)
				{
					itm = player.items.get(player.currentIndex);
					if (player.thresholdPercent == 0.0 && itm != null)
						itm.visited = true;
				}
				
				// An index out of range leaves currentIndex unchanged and notifies nobody;
				// listeners receive the slide's index, not its list position.
				if (ix >= 0 && (ix < player.items.size()))
				{
					player.currentIndex = ix;
					itm = player.items.get(ix);
					if (itm != null)
						for (Object listener : player.listeners)
							((VideoPlayerView)listener).viewerListener.onSlideChanged(itm.index);
				}
			}
		}
	}

	/**
	 * Called from prepareSources once the renderers are prepared.
	 */
	interface Listener
	{
		void onPlayerReady();
	}
}
