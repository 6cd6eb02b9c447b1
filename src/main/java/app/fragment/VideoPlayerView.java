/*
 * Builds the video viewer: a centered SurfaceView for the picture, a top column with the control
 * bar and optional captions, an overlay with a spinner, and a bottom slide navigator. It drives a
 * PlaylistPlayer configured from the collection's attributes. Taps go through a gesture detector
 * to toggleControls, whose animation end listeners hide or show the bar and navigator and move the
 * caption view between the top column and the bottom container. Helper listeners reach its fields
 * through the static accessors. release stops playback and frees the native parsers, range
 * fetchers and shared extractor sources.
 */
package app.fragment;

import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import android.support.v4.view.GestureDetectorCompat;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.norvivel.isnacademy.R;
import com.dallania.media.format.mp4.Mp4ExtractorJni;
import com.dallania.media.format.mp4.Mp4Jni;

import app.media.Extractor;
import app.media.Mp4SampleSource;
import app.media.MultiSampleExtractor;
import app.media.MediaEvents;
import app.download.task.Downloader;
import app.video.mp4.Mp4Loader;
import app.video.mp4.RangeFetcher;
import app.util.support.CommonUtils;
import content.model.ItemGroup;
import content.model.OrderedList;
import content.model.ParamList;
import content.model.TypedCollection;

import java.util.ArrayList;
import java.util.Collections;

public class VideoPlayerView extends FrameLayout implements PlaylistPlayer.Listener, SurfaceHolder.Callback
{
  /**
   * Host callbacks: onFinished comes from action 1, the doneLabel button, and the forum and about
   * requests carry the current item's position and index.
   */
  public interface ViewerListener {
    void onFinished();

    void onSlideChanged(int slidenumber);

    void onForumRequested(int position, int slide);

    void onAboutRequested(int position, int slide);
  }

  public LinearLayout videoContainer;
  /**
   * Caption toggle state; the end listeners show captions only while it is true.
   */
  public boolean controlsVisible;
  public LinearLayout navigatorContainer;
  public FrameLayout overlayLayer;
  public PlayerView slideNavigator;
  public ControlBar controlBar;
  /**
   * Whether the bar and navigator are shown; toggleControls flips it on each tap.
   */
  public boolean controlsShown;
  /**
   * Width over height used by VideoSurface; 0 keeps the surface's default measurement.
   */
  public float aspectRatio = 0;
  public LinearLayout controlsColumn;
  public SurfaceView surfaceView;
  public PlaylistPlayer player;
  public ProgressBar progressBar;
  public int slideCount = 0;
  public double minViewPercent;
  public ViewerListener viewerListener;
  public GestureDetectorCompat gestureDetector;
  public CaptionView captionView;

  public VideoPlayerView(Context ctx, TypedCollection tc, ViewerListener listener,
                         String userAgent)
  {
    super(ctx);

    viewerListener = listener;
    controlsVisible = true;
    overlayLayer = new FrameLayout(ctx);
    videoContainer = new LinearLayout(ctx);
    videoContainer.setGravity(Gravity.CENTER);
    controlsShown = true;
    surfaceView = new VideoSurface(this, ctx);
    // The callback lets the player take the surface again when it is created and drop it when it
    // is destroyed.
    surfaceView.getHolder().addCallback(this);
    videoContainer.addView(surfaceView);
    addView(videoContainer);
    videoContainer.setVisibility(View.INVISIBLE);


    minViewPercent = 0;
    // The attribute is read as a Double; when it is absent the threshold stays 0 and is not passed
    // to the player.
    Double minval = (Double) tc.getAttribute("minviewpercent");
    if (minval != null)
    {
      minViewPercent = minval;
    }

    ArrayList<Long> views = (ArrayList<Long>) tc.getAttribute("slidenumberview");
    Boolean autoPlayNext = (Boolean) tc.getAttribute("autoplaynext");
    player = new PlaylistPlayer(ctx, tc, userAgent);
    // History is used only when its first stored element is positive, and this check runs before
    // the sort.
    if (views != null && views.size() > 0 && views.get(0).intValue() > 0)
    {
      Collections.sort(views);
      int[] arr = new int[views.size()];
      {
        int i = 0;
        for (long val : views)
        {
          // Slide numbers are narrowed from long to int.
          arr[i++] = (int) val;
        }
      }

      player.markLoaded(arr);

      // Find where the contiguous run of slide numbers starting at 1 ends
      int last = 1;
      for (int lastSlide : arr)
      {
        // A repeated 1 still advances the run, but any other repeat stops it: [1,1,2] gives 3, and
        // [1,2,2,3] also gives 3.
        if (lastSlide == last || lastSlide <= 1)
        {
          last++;
        }
        else
        {
          break;
        }
      }

      // One past the last contiguous slide number; values up to 1 always advance it. [1,2,3,5]
      // gives 4, so onPlayerReady seeks to item 3.
      slideCount = last;
    }

    if (minViewPercent > 0)
    {
      player.thresholdPercent = minViewPercent;
    }

    // Registering here is what delivers onPlayerReady to this view.
    player.listeners.add(this);
    if (autoPlayNext != null)
    {
      player.autoPlay = autoPlayNext;
    }
    // The holder's surface may not exist yet; surfaceCreated passes it again once it does.
    player.setSurface(surfaceView.getHolder().getSurface(), false);

    controlBar = new ControlBar(getContext());
    controlBar.setEvent(new ControlActions(this));

    // Stops at the first group with a non-empty caption list, so at most one caption button and
    // one caption view are made. With none, captionView stays null, and toggleControls, the
    // animation listeners and release check for that.
    for (int i = 0; i < tc.size(); i++)
    {
      ParamList params = ((ItemGroup) tc.getItem(i)).params;
      if (!(params != null && params.size() > 0))
      {
        continue;
      }

      controlBar.addButton(R.string.viewer_bt_cc, 2, ControlBar.RIGHT_GROUP);
      captionView = new CaptionView(getContext());
      // Starts the caption polling loop at once.
      captionView.setViewerPlayer(new CaptionPositionProvider(this, tc));
      FrameLayout.LayoutParams captionParams = new FrameLayout.LayoutParams(
          FrameLayout.LayoutParams.MATCH_PARENT,
          FrameLayout.LayoutParams.WRAP_CONTENT);

      captionView.setLayoutParams(captionParams);
      break;
    }

    // The null check comes before the unboxing cast, so a missing attribute means no forum button.
    if (tc.getAttribute("haveforum") != null && (boolean) tc.getAttribute("haveforum"))
    {
      controlBar.addButton(R.string.viewer_bt_ask_forum, 5, ControlBar.RIGHT_GROUP);
    }

    // Only ordered lists get the about button.
    if (tc instanceof OrderedList)
    {
      controlBar.addButton(R.string.viewer_bt_about, 3, ControlBar.RIGHT_GROUP);
    }

    slideNavigator = new PlayerView(getContext());
    slideNavigator.setLimitedNavigation(minViewPercent);
    slideNavigator.setViewerPlayer(new SlideNavigationProvider(this));
    FrameLayout.LayoutParams controlBarParams = new FrameLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    controlBarParams.gravity = Gravity.TOP;
    int padding = CommonUtils.dpToPx(getContext(), 10);
    controlBar.setPadding(padding, padding, padding, padding);
    controlBar.setLayoutParams(controlBarParams);

    navigatorContainer = new LinearLayout(getContext());
    navigatorContainer.setOrientation(LinearLayout.VERTICAL);
    LayoutParams cparams = new LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    cparams.gravity = Gravity.BOTTOM;
    navigatorContainer.setLayoutParams(cparams);

    FrameLayout.LayoutParams navParams = new FrameLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    navParams.gravity = Gravity.BOTTOM;
    slideNavigator.setLayoutParams(navParams);
    FrameLayout.LayoutParams olParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);
    overlayLayer.setLayoutParams(olParams);
    // Controls start shown, so the navigator's progress updates start too.
    slideNavigator.startProgress();
    controlsColumn = new LinearLayout(getContext());
    controlsColumn.setOrientation(LinearLayout.VERTICAL);
    controlsColumn.addView(controlBar);
    // The column takes the bar's full-width, top-gravity params.
    controlsColumn.setLayoutParams(controlBar.getLayoutParams());

    if (captionView != null)
    {
      controlsColumn.addView(captionView);
    }

    // Children added later draw on top: the video first, then the controls column, the overlay
    // with its spinner, and the navigator container last.
    addView(controlsColumn);
    addView(overlayLayer);
    navigatorContainer.addView(slideNavigator);
    addView(navigatorContainer);

    progressBar = new ProgressBar(getContext());
    FrameLayout.LayoutParams progParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.WRAP_CONTENT,
        FrameLayout.LayoutParams.WRAP_CONTENT);
    progParams.gravity = Gravity.CENTER;
    progressBar.setLayoutParams(progParams);
    overlayLayer.addView(progressBar);

    gestureDetector = new GestureDetectorCompat(getContext(), new GestureHandler
        (this));
  }

  /**
   * Flips controlsShown and runs a 500 ms alpha animation on the bar and the navigator; the event
   * is not used and the result is always true. Running animations are cancelled first, so a quick
   * second tap starts from the current alpha. Captions are hidden during either animation, and
   * ShowEndListener or HideReparentListener decides where they reappear when it ends.
   */
  public static boolean toggleControls(VideoPlayerView viewer, MotionEvent event)
  {
    viewer.controlsShown = !viewer.controlsShown;

    {
      viewer.controlBar.animate().cancel();
      viewer.slideNavigator.animate().cancel();
      ViewPropertyAnimator animator;
      AnimatorListenerAdapter listener;
      if (viewer.controlsShown)
      {
        // The views are made visible before fading in, because HideEndListener and
        // HideReparentListener leave them GONE.
        viewer.controlBar.setVisibility(View.VISIBLE);
        viewer.slideNavigator.setVisibility(View.VISIBLE);
        if (viewer.captionView != null)
        {
          viewer.captionView.setVisibility(View.GONE);
        }

        viewer.controlBar.animate().alpha(1).setDuration(500).setListener(new
                                                                              FadeInStartListener(
            viewer));
        viewer.slideNavigator.startProgress();
        listener = new ShowEndListener(viewer);
        animator = viewer.slideNavigator.animate().alpha(1).setDuration(500);
      }
      else
      {
        if (viewer.captionView != null)
        {
          viewer.captionView.setVisibility(View.GONE);
        }

        viewer.controlBar.animate().alpha(0).setDuration(500).setListener(new HideEndListener(viewer));
        viewer.slideNavigator.stopProgress();
        listener = new HideReparentListener(viewer);
        animator = viewer.slideNavigator.animate().alpha(0).setDuration(500);
      }

      animator.setListener(listener);
    }
    return true;
  }

  /**
   * Tears down in order: it detaches the navigator and clears player listeners so no callbacks
   * arrive. It then stops ExoPlayer, frees each track's native parser and range fetcher, and
   * releases ExoPlayer. Last, it drops one shared extractor reference and stops caption polling.
   * The player can't be used afterwards, since player.player is null.
   */
  public void release()
  {
    slideNavigator.setViewerPlayer(null);
    slideNavigator.release();

    PlaylistPlayer player = this.player;
    player.listeners.clear();
    player.player.stop();
    ArrayList<TrackLoadState> tracks = player.sources;
    if (tracks != null && tracks.size() > 0)
    {
      for (TrackLoadState track : player.sources)
      {
        MediaEvents loader = track.player;
        if (loader != null)
        {
          // Every non-null track loader is treated as an Mp4Loader.
          Mp4Loader mp4Loader = (Mp4Loader) loader;
          Mp4Jni jni = mp4Loader.parser;
          if (jni != null)
          {
            jni.release();
          }

          RangeFetcher fetcher = mp4Loader.fetcher;
          if (fetcher != null)
          {
            fetcher.release();
          }

          mp4Loader.fetcher = null;
          mp4Loader.parser = null;
          track.player = null;
        }
      }
    }

    player.sources.clear();
    ExoPlayer exoPlayer = player.player;
    exoPlayer.removeListener(player);
    exoPlayer.release();
    player.player = null;

    // Drop one reference to the shared extractor; the last one frees each source it no longer needs
    MultiSampleExtractor sampleExtractor = player.loadManager;
    // The reference counts are read and changed under the extractor's lock.
    sampleExtractor.lock.lock();
    int refCount = sampleExtractor.refCount;
    if (refCount != 0)
    {
      refCount--;
      sampleExtractor.refCount = refCount;
      if (sampleExtractor.refCount == 0)
      {
        for (Mp4SampleSource source : sampleExtractor.segments)
        {
          int sourceRefCount = source.referenceCount;
          // Sources already at zero are skipped, so their counts never go below zero.
          if (sourceRefCount == 0)
          {
            continue;
          }

          sourceRefCount--;
          source.referenceCount = sourceRefCount;
          // Only the release that brings a source to zero frees its native extractor and shuts
          // down its downloader.
          if (source.referenceCount == 0)
          {
            Extractor extractor = source.jniExtractor;
            if (extractor != null)
            {
              ((Mp4ExtractorJni) extractor).release();
              source.jniExtractor = null;
            }

            Downloader downloader = source.reader;
            if (downloader != null)
            {
              downloader.shutdown();
            }
          }
        }
      }
    }
    sampleExtractor.lock.unlock();

    if (captionView != null)
    {
      captionView.stopUpdates();
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    // Returning true claims the whole gesture; Android delivers the later events of a touch only
    // if the down event was consumed.
    gestureDetector.onTouchEvent(event);
    return true;
  }

  @Override
  public void onPlayerReady()
  {
    // With no viewing history slideCount is 0, and no seek happens.
    if (slideCount > 0)
    {
      player.seekToItem(slideCount - 1);
    }

    // The navigator gets the item list only after the player is ready.
    slideNavigator.setGallerySlides(player.items);
  }

  /**
   * These static accessors are how the helper listeners and VideoSurface reach this view's fields.
   */
  public static float getAspectRatio(VideoPlayerView viewer)
  {
    return viewer.aspectRatio;
  }

  public static ViewerListener getViewerListener(VideoPlayerView viewer)
  {
    return viewer.viewerListener;
  }

  public static CaptionView getCaptionView(VideoPlayerView viewer)
  {
    return viewer.captionView;
  }

  public static PlaylistPlayer getPlayer(VideoPlayerView viewer)
  {
    return viewer.player;
  }

  public static LinearLayout getControlsColumn(VideoPlayerView viewer)
  {
    return viewer.controlsColumn;
  }

  public static LinearLayout getNavigatorContainer(VideoPlayerView viewer)
  {
    return viewer.navigatorContainer;
  }

  public static ControlBar getControlBar(VideoPlayerView viewer)
  {
    return viewer.controlBar;
  }

  public static PlayerView getSlideNavigator(VideoPlayerView viewer)
  {
    return viewer.slideNavigator;
  }

  public void onEvent(ExoPlaybackException event) {}

  @Override
  public void surfaceCreated(SurfaceHolder holder)
  {
    // Hands the player the surface now that it exists.
    if (player != null)
    {
      player.setSurface(holder.getSurface(), false);
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width,
                             int height)
  {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder)
  {
    if (player != null)
    {
      // The surface is gone, so the player drops it and pauses.
      player.setSurface(null, true);
      player.setPlayWhenReady(false);
    }
  }
}
